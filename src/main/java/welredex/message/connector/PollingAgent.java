package welredex.message.connector;

/**
 * An agent that does its work periodically on a thread of its own once started.
 */
public interface PollingAgent extends BaseAgent
{
    public void start();
}
