package welredex.message.connector;

/**
 * The common interface of the inbound and outbound gateways.
 */
public interface Gateway extends BaseAgent
{
}
