package welredex.message.connector;

import java.util.Properties;

/**
 * The Gateway Agent superclass.
 * <p><code>BaseAgent</code> represents all the required behavior
 *    for Gateway Agents.
 */

public interface BaseAgent
{

  /**
   * Callers hand in the factory and configuration here before using an agent, and release it with
   * close.
   */
  public void initialize(GatewayComponentFactory gwFactory, Properties props) throws GatewayInitializationException;

  public void close() throws GatewayException;
}
