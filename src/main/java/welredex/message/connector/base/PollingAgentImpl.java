package welredex.message.connector.base;

import welredex.common.Logger;
import welredex.message.MessageResources;
import welredex.message.connector.GatewayComponentFactory;
import welredex.message.connector.GatewayException;
import welredex.message.connector.GatewayInitializationException;
import welredex.message.connector.GatewayParameterNames;
import welredex.message.connector.PollingAgent;
import welredex.message.qa.QAMessageException;

import java.util.Properties;

/**
 * Calls poll every welredex.connector.pollingFrequency milliseconds on a thread of its own. The
 * thread is not a daemon, so a started agent keeps the process alive until it is closed. A failed
 * poll is logged and the next one runs as usual.
 */
public abstract class PollingAgentImpl
    implements PollingAgent, Runnable, BaseDefaults, GatewayParameterNames, MessageResources.Keys {

    protected Logger logger;
    protected long interval;
    private volatile Thread thread;

    public void initialize(GatewayComponentFactory gwFactory, Properties gwProps) throws GatewayInitializationException {
        logger = gwFactory.createLogger();
        interval = ConnectorPropertiesHelper.getLong(gwProps, POLLING_INTERVAL, DEFAULT_POLLING_INTERVAL);
    }

    public void start() {
        logger.info(STARTING_POLLING_AGENT);
        thread = new Thread(this, getClass().getName());
        thread.start();
    }

    public void close() throws GatewayException {
        logger.info(STOPPING_POLLING_AGENT);
        Thread t = thread;
        thread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    public void run() {
        while (thread == Thread.currentThread()) {
            try {
                poll();
            } catch (QAMessageException e) {
                logger.error(e);
            } catch (GatewayException e) {
                logger.error(e);
            }
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public abstract void poll() throws QAMessageException, GatewayException;
}
