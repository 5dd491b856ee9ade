package welredex.message.connector;

import java.util.Properties;

/**
 * An agent that works over a native connection. Callers hand in the factory, configuration and
 * connection before using it, and release it with close.
 */
public interface Agent
{
    public void initialize(GatewayComponentFactory gwFactory, Properties props, NativeConnection nativeConn)
        throws GatewayInitializationException;

    public void close() throws GatewayException;
}
