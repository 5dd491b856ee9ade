/*
 * Forwards queued repository messages to the outbound message store on whatever thread runs it.
 * initialize must come first, since it builds the repository, store, address and interval and
 * starts the store. Each pass drains every waiting message, then sleeps; close only sets a flag,
 * so the loop ends at its next check.
 */
package welredex.message.connector.base;

import welredex.common.Logger;
import welredex.message.connector.GatewayComponentFactory;
import welredex.message.connector.GatewayInitializationException;
import welredex.message.connector.GatewayParameterNames;
import welredex.message.connector.OutboundGateway;
import welredex.message.connector.OutboundMessageStore;
import welredex.message.qarepository.QANonTransactionalManagerRepository;
import welredex.message.qa.QAMessage;
import welredex.message.qa.QAMessageException;

import java.util.Properties;

/**
 * Takes each message for the connector's address (welredex.connector.address, with or without a
 * native part) from the repository, hands it to the outbound message store and acknowledges it.
 * When none is waiting it sleeps welredex.connector.pollingFrequency milliseconds. It runs until
 * closed.
 */
public class OutboundGatewayImpl implements OutboundGateway, Runnable, BaseDefaults, GatewayParameterNames {

    private Logger logger;
    private QANonTransactionalManagerRepository msgRepos;
    private OutboundMessageStore msgStore;
    private String address;
    private long interval;
    /**
     * Volatile so a close from another thread is seen by the running loop.
     */
    private volatile boolean closed;

    public void initialize(GatewayComponentFactory gwFactory, Properties gwProps) throws GatewayInitializationException {
        logger = gwFactory.createLogger();
        msgRepos = gwFactory.createMessageRepository();
        msgStore = gwFactory.createOutboundMessageStore();
        address = gwProps.getProperty(ENV_QUEUE);
        interval = ConnectorPropertiesHelper.getLong(gwProps, POLLING_INTERVAL, DEFAULT_POLLING_INTERVAL);
        msgStore.start();
    }

    public void close() {
        closed = true;
    }

    public void run() {
        while (!closed) {
            try {
                QAMessage msg = msgRepos.getMessageNoWait(address);
                while (msg != null) {
                    msgStore.add(msg);
                    // Acknowledged only after the store accepts it; if add throws, the message
                    // stays unacknowledged.
                    msgRepos.acknowledge(msg);
                    msg = msgRepos.getMessageNoWait(address);
                }
            } catch (QAMessageException e) {
                // A failure ends this drain but not the loop; remaining messages are tried again
                // after the sleep.
                logger.error(e);
            }
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                // An interrupt ends the loop at once, without waiting for close.
                return;
            }
        }
    }
}
