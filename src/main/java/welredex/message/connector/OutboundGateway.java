package welredex.message.connector;

//
// QA to Native gateway.
//
public interface OutboundGateway extends Gateway  {
    //
    // Nothing here!  The stuff that lives in the general Gateway interface
    // is adequate to control an outbound gateway.
    //
}
