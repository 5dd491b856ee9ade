package welredex.message.connector.base;

import welredex.message.connector.GatewayComponentFactory;
import welredex.message.connector.StatusRequest;
import welredex.message.connector.StatusStore;

/**
 * The status request store used when welredex.connector.status.requestPersistence is off: it keeps
 * nothing, so a request is answered only when it arrives.
 */
public class PassiveStatusStore implements StatusStore {

    public PassiveStatusStore(GatewayComponentFactory gwFactory) {
    }

    public void add(StatusRequest request) {
    }

    public StatusRequestIterator iterator() {
        return new StatusRequestIterator() {
            public StatusRequest next() {
                return null;
            }
        };
    }

    public void close() {
    }
}
