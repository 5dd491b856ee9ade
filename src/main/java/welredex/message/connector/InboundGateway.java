package welredex.message.connector;

/**
 * The Gateway that communicates with the Native Service
 *
 * <p><code>InboundGateway</code> communicates with your Native Service to
 * retrieve messages and perform any message transformations as defined in
 * <i>mag.properties</i>.</p>
 */

public interface InboundGateway extends Gateway
{
  /**
   * Retrieve a message.
   * <p>Read messages from the Native Service and transform the native
   * messages to welreDex messages for processing by welreDex M-Business.</p>
   */
	public MessageInfo receive(ReceivedMessage m);
}
