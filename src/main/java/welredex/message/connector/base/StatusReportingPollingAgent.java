/*
 * Periodically re-submits stored status requests: initialize reads the poll interval and gets a
 * status store from the factory, and each poll drains that store's iterator, handing every request
 * back to the same store's add.
 */
package welredex.message.connector.base;

import welredex.message.connector.GatewayComponentFactory;
import welredex.message.connector.GatewayException;
import welredex.message.connector.GatewayInitializationException;
import welredex.message.connector.StatusRequest;
import welredex.message.connector.StatusStore;
import welredex.message.qa.QAMessageException;

import java.util.Properties;

public class StatusReportingPollingAgent extends PollingAgentImpl {

    public void initialize(GatewayComponentFactory gwFactory, Properties gwProps) throws GatewayInitializationException {
        super.initialize(gwFactory, gwProps);
        // The interval comes from the STATUS_POLL_FREQ property, falling back to
        // STATUS_POLL_FREQ_DEFAULT parsed as a long, and is stored in an inherited field.
        interval = ConnectorPropertiesHelper.getLong(gwProps, STATUS_POLL_FREQ, Long.parseLong(STATUS_POLL_FREQ_DEFAULT));
        statusStore = gwFactory.createStatusStore();
    }

    public void close() {
    }

    public void poll() throws QAMessageException, GatewayException {
        StatusStore.StatusRequestIterator iter = statusStore.iterator();

        //loop through the status requests stored.
        // The iterator signals the end with null. Each request read is passed straight back to
        // add.
        StatusRequest statReq = iter.next();
        while (statReq != null) {
            statusStore.add(statReq);
            statReq = iter.next();
        }
    }

    private StatusStore statusStore;
}
