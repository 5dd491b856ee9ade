package welredex.message.connector.jms;

import welredex.message.MessageResources;
import welredex.message.StatusCodes;
import welredex.message.StatusResult;
import welredex.message.connector.GatewayComponentFactory;
import welredex.message.connector.GatewayException;
import welredex.message.connector.GatewayInitializationException;
import welredex.message.connector.IDInfo;
import welredex.message.connector.MessageInfo;
import welredex.message.connector.MessageInfoStore;
import welredex.message.connector.NativeConnection;
import welredex.message.connector.ReceivedMessage;
import welredex.message.connector.ReceivingAgent;
import welredex.message.qa.QAMessage;
import welredex.message.qa.QAMessageException;
import welredex.message.qa.QAMessageFactory;

import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Receives messages from the native JMS connection and converts them to
 * QAMessages.
 * 
 */
public class ReceivingAgentJMS extends AgentJMS implements ReceivingAgent,
		MessageResources.Keys {

	protected QAMessageFactory msgFactory;

	protected MessageInfoStore msgInfoStore;

	/**
	 * The last message handed out and not yet acknowledged; acknowledge clears it so each message
	 * is acknowledged at most once.
	 */
	private javax.jms.Message rcvdMsg;

	// TODO: add property to set this
	private boolean ignoreCrashBeforeInfo;

	// TODO: add property to set this
	// don't acknowledge JMS so that we can process the message again
	private boolean ignoreCrashBeforeAck;

	public ReceivingAgentJMS() {
		super();
		ignoreCrashBeforeInfo = false;
		ignoreCrashBeforeAck = false;
	}

	// /////////////////////////////////////////////////////////////////
	//
	// GatewayInitializationListener interface methods
	//
	// /////////////////////////////////////////////////////////////////

	public void initialize(GatewayComponentFactory factory, Properties props,
			NativeConnection nativeConn) throws GatewayInitializationException {
		super.initialize(factory, props, nativeConn);
		this.msgFactory = factory.createMessageFactory();
		this.msgInfoStore = factory.createMessageInfoStore();
	}

	public void close() {
	}

	public ReceivedMessage receive() throws QAMessageException,
			GatewayException, StatusResult {
		// Loops past redelivered messages the store already records, acknowledging each, since
		// they were handled before a crash prevented the acknowledgement.
		do {
			rcvdMsg = nativeConn.receiveNoWait();
			if (rcvdMsg == null)
				return null;

			// check if message was sent but crashed before acknowledging native
			// message, if so by-pass processing
			try {
				// Only redelivered messages need the lookup; with no store, a redelivered message
				// is processed again.
				if (rcvdMsg.getJMSRedelivered()
						&& msgInfoStore != null) {
					// see
					// if the msg info already exists
					String nativeMsgId = rcvdMsg.getJMSMessageID();
					if (nativeMsgId != null) {
						MessageInfo msgInfo = msgInfoStore
								.retrieve(new IDInfo(nativeMsgId));
						if (msgInfo != null) {
							// acknowledge the message and get the next one
							acknowledge(msgInfo);
							continue;
						}
					}

				}
			} catch (JMSException jmse) {
				throw new StatusResult(StatusCodes.OTHER_MSG_ERROR, 0, RECEIVE_PROB
						.toLocalizable(jmse.getMessage()), jmse);
			}
			break;
		} while (true);

		return convertMessage(rcvdMsg);
	}

	/**
	 * The msgInfo argument is not used; the call acts on the last received message and does
	 * nothing if none is pending.
	 */
	public void acknowledge(MessageInfo msgInfo) throws StatusResult {
		// only allow message info to be set once
		if (rcvdMsg != null) {
			try {
				// rcvdMsg is cleared in finally even when acknowledge fails, so this agent never
				// acknowledges the same message twice.
				rcvdMsg.acknowledge();
			} catch (JMSException jmse) {
				throw new StatusResult(StatusCodes.OTHER_MSG_ERROR, 0, RECEIVE_PROB
						.toLocalizable(jmse.getMessage()), jmse);
			} finally {
				// mark this message as handled
				rcvdMsg = null;
			}
		}
	}

	private ReceivedMessage convertMessage(javax.jms.Message msg)
			throws QAMessageException, GatewayException, StatusResult {
		QAMessage qaMsg;
		try {
			qaMsg = JMSMessageConversionHelper.fromJMSMessage(msg, msgFactory);
			JMSMessageConversionHelper
					.setMessageAddressing(msg, qaMsg, gwHelper);
			// Missing native IDs become null IDInfo values; JMS failures during conversion are
			// reported as a malformed message.
			String nativeMsgId = msg.getJMSMessageID();
			String nativeCorrId = msg.getJMSCorrelationID();
			return new ReceivedMessage(qaMsg, nativeMsgId == null ? null
					: new IDInfo(nativeMsgId),
					nativeCorrId == null ? null : new IDInfo(nativeCorrId));
		} catch (JMSException e) {
			throw new StatusResult(StatusCodes.MALFORMED_MESSAGE, 0, MALFORMED_MSG
					.toLocalizable(), e);
		}
	}
}
