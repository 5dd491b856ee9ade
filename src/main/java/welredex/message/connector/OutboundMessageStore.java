package welredex.message.connector;

/**
 * Store that takes the outbound messages of a connector and delivers them.
 */
public interface OutboundMessageStore extends MessageStore
{
    public void start();
}
