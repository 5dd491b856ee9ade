/*
 * Answers status queries with no backing connection: initialize and close keep nothing, and each
 * result is just the status the request already carries, so nothing new is looked up.
 */
package welredex.message.connector.base;

import welredex.message.StatusResult;
import welredex.message.connector.GatewayComponentFactory;
import welredex.message.connector.NativeConnection;
import welredex.message.connector.StatusAgent;
import welredex.message.connector.StatusRequest;

import java.util.Properties;

public class StatusAgentImpl implements StatusAgent {
	public void initialize(GatewayComponentFactory gwFactory, Properties gwProps, NativeConnection connection) {}
	public void close() {}
    public StatusResult getResult(StatusRequest request) {
        return request.getLastKnownStatus();
    }
}
