package welredex.message.connector;

/**
 * A store used by a connector; it is released with close.
 */
public interface DataStore
{
    public void close() throws GatewayException;
}
