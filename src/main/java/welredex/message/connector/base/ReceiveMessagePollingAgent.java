package welredex.message.connector.base;

import welredex.message.StatusCodes;
import welredex.message.StatusResult;
import welredex.message.connector.GatewayComponentFactory;
import welredex.message.connector.GatewayException;
import welredex.message.connector.GatewayHelper;
import welredex.message.connector.GatewayInitializationException;
import welredex.message.connector.InboundGateway;
import welredex.message.connector.MessageInfo;
import welredex.message.connector.MessageInfoStore;
import welredex.message.connector.ReceivedMessage;
import welredex.message.connector.ReceivingAgent;
import welredex.message.qa.QAAddress;
import welredex.message.qa.QAManager;
import welredex.message.qa.QAMessage;
import welredex.message.qa.QAMessageException;
import welredex.message.qa.QAMessageHelper;

import java.util.Properties;

/**
 * On each poll, takes every message the receiving agent has, puts it into the repository at its
 * address and acknowledges it. The address is welredex.connector.incoming.address if set, else
 * the message's own, else welredex.connector.incoming.defaultAddress. A connector that does not
 * receive has no receiving agent, and its polls do nothing.
 */
public class ReceiveMessagePollingAgent extends PollingAgentImpl implements InboundGateway {

    private GatewayComponentFactory gwFactory;
    private ReceivingAgent recAgent;
    private GatewayHelper gwHelper;
    private MessageInfoStore msgInfoStore;
    private QAManager msgRepos;

    public void initialize(GatewayComponentFactory gwFactory, Properties gwProps) throws GatewayInitializationException {
        super.initialize(gwFactory, gwProps);
        this.gwFactory = gwFactory;
        recAgent = gwFactory.createReceivingAgent();
        gwHelper = gwFactory.createGatewayHelper();
        msgInfoStore = gwFactory.createMessageInfoStore();
        msgRepos = gwFactory.createMessageRepository();
    }

    public void poll() throws QAMessageException, GatewayException {
        if (recAgent == null) {
            return;
        }
        logger.debug(POLLING_GATEWAY);
        while (true) {
            try {
                ReceivedMessage m = recAgent.receive();
                if (m == null) {
                    return;
                }
                MessageInfo info = receive(m);
                // A message that could not be stored stays unacknowledged.
                if (info != null) {
                    recAgent.acknowledge(info);
                }
            } catch (StatusResult e) {
                logger.error(e);
                // a retry failure (the connection) ends the poll; the next comes after the interval
                if (e.isRetry()) {
                    return;
                }
            }
        }
    }

    /**
     * Returns the stored message's info, or null (after logging why) if it could not be stored.
     * A failure to record the info is only logged.
     */
    public MessageInfo receive(ReceivedMessage m) {
        MessageInfo info = null;
        try {
            gwHelper.prepareMessage(m, msgInfoStore);
            QAMessage msg = m.getMessage();
            QAAddress addr = gwHelper.getIncomingAddress();
            if (addr == null) {
                addr = QAMessageHelper.getAddressing(msg, "ias_ToAddress");
            }
            if (addr == null) {
                addr = gwHelper.getDefaultAddress();
            }
            msgRepos.putMessage(addr.toString(), msg);
            logger.info(RECEIVED_MSG, addr.toString(), msg.getMessageID());
            info = gwFactory.createMessageInfo(msg, m.getNativeID(), new StatusResult(StatusCodes.MESSAGE_DELIVERED, 0L));
            msgInfoStore.add(info, 2); // 2: inbound
        } catch (QAMessageException e) {
            logger.error(e);
        } catch (GatewayException e) {
            logger.error(e);
        } catch (StatusResult e) {
            logger.error(e);
        }
        return info;
    }
}
