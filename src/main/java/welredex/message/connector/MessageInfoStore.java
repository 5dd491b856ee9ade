package welredex.message.connector;

/**
 * API representation of a message store
 * <p>
 * <code>MessageInfoStore</code> defines a <i>Message Store</i>
 * used by connectors to manage regular outbound messages.
 */

public interface MessageInfoStore extends DataStore
{
	public void add(MessageInfo msgInfo, int direction) throws GatewayException;
	public void update(MessageInfo msgInfo, int direction) throws GatewayException;
	/**
	 * GatewayHelper treats a null result as meaning no record and then adds a new one.
	 */
	public MessageInfo retrieve(String ID) throws GatewayException;
  public MessageInfo retrieve(IDInfo idMI) throws GatewayException; // NATIVE IDINFO

}
