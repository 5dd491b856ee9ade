package welredex.message.connector.base;

import welredex.common.Logger;
import welredex.message.connector.GatewayComponentFactory;
import welredex.message.connector.GatewayInitializationException;
import welredex.message.connector.MessageStore;
import welredex.message.qa.QAAddress;
import welredex.message.qa.QAManager;
import welredex.message.qa.QAMessage;
import welredex.message.qa.QAMessageException;

import java.util.Properties;

/**
 * Puts every message added to it into the repository at one fixed address; the factory uses it
 * as the dead message store. A failed put is logged.
 */
public class QAAddressMessageStore implements MessageStore {

    private QAManager msgRepos;
    private Logger logger;
    private String address;

    public QAAddressMessageStore(GatewayComponentFactory gwFactory, Properties props, QAAddress address)
        throws GatewayInitializationException {
        this.msgRepos = gwFactory.createMessageRepository();
        this.logger = gwFactory.createLogger();
        this.address = address.toString();
    }

    public void add(QAMessage msg) {
        try {
            msgRepos.putMessage(address, msg);
        } catch (QAMessageException e) {
            logger.error(e);
        }
    }

    public void close() {
    }
}
