package welredex.message.connector;

import welredex.message.StatusResult;
import welredex.message.qa.QAMessageException;

//
// look up the current status of a message that was sent.
//
public interface StatusAgent extends Agent  {
    //
    // return the current status for the request's message, or null if
    // it cannot be determined.
    //
    public StatusResult getResult(StatusRequest request)
        throws GatewayException, QAMessageException;
}
