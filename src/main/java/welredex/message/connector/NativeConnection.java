/*
 * Declares a native connection that is initialized from a gateway component factory and
 * properties, hands out sending, status and receiving agents, and is closed.
 */
package welredex.message.connector;

import java.util.Properties;

public interface NativeConnection {
    void initialize(GatewayComponentFactory gwFactory, Properties props)
        throws GatewayInitializationException;

    void close()
        throws GatewayException;

    SendingAgent createSendingAgent();

    StatusAgent createStatusAgent();

    ReceivingAgent createReceivingAgent();
}
