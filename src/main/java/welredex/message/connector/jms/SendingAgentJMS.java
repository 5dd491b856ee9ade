package welredex.message.connector.jms;

import welredex.message.MessageResources;
import welredex.message.StatusCodes;
import welredex.message.StatusResult;
import welredex.message.connector.IDInfo;
import welredex.message.connector.MessageInfo;
import welredex.message.connector.SendingAgent;
import welredex.message.jms.MessageFactory;
import welredex.message.qa.QAAddress;
import welredex.message.qa.QAMessage;
import welredex.message.qa.QAMessageException;
import welredex.message.qa.QAMessageHelper;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageFormatException;

/**
 * Sends messages directly over the native JMS connection. It does not
 * implement a queue.
 * 
 */
public class SendingAgentJMS extends AgentJMS implements SendingAgent,
		MessageResources.Keys {

	// /////////////////////////////////////////////////////////////////
	//
	// GatewayInitializationListener interface methods
	//
	// /////////////////////////////////////////////////////////////////

	public void close() {
	}

	// /////////////////////////////////////////////////////////////////
	//
	// Implementation of agents
	//
	// /////////////////////////////////////////////////////////////////
	/**
	 * Call <i>sAgt.send(QAMessage)</i> to send the QAMessage through the
	 * service. For successful deliveries it returns the message info with a
	 * MESSAGE_SENT status. If the message couldn't be sent for some reason a
	 * <i>StatusResult</i> describing the delivery failure is thrown.
	 * 
	 * @param qaMsg
	 *            A properly addressed QAMessage.
	 * @return MessageInfo for the sent message.
	 * @throws QAMessageException
	 * @throws StatusResult
	 */
	public MessageInfo send(QAMessage qaMsg) throws QAMessageException,
			StatusResult {
		Message jmsMsg;
		QAAddress gwtAddr;

		// make sure the JMS connection is up before sending
		nativeConn.checkConnected();

		// getMessageFactory checks the connection again, so a drop between the two calls is
		// reconnected here.
		MessageFactory jmsMsgFactory = nativeConn.getMessageFactory();

		// convert the QA message to a JMS message
		try {
			jmsMsg = JMSMessageConversionHelper.toJMSMessage(qaMsg,
					jmsMsgFactory);

			// note: the addressing should have already been extracted into the
			// "current addressing" object in the qaMsg, so just retrieve it here
			// and create an appropriate native address
			QAAddress ias_ToAddress = QAMessageHelper.getAddressing(qaMsg,
					"ias_ToAddress");
			// The to-address must carry a native address; a missing to-address or a null or empty
			// native address fails with ADDRESS_ERROR before anything is sent.
			String nativeFullAddr = (ias_ToAddress == null ? null : ias_ToAddress.getNativeAddress());
			if (nativeFullAddr == null || nativeFullAddr.length() == 0) {
				throw new StatusResult(StatusCodes.ADDRESS_ERROR, 0,
						NATIVE_ADDR_NOT_SPECIFIED.toLocalizable());
			}
			gwtAddr = createJMSAddress(nativeFullAddr);
			// set the message native address property only when the address
			// has one
			if (gwtAddr.getNativeAddress() != null)
				jmsMsg.setStringProperty("ias_ToAddress", gwtAddr
						.getNativeAddress());

			// optional reply-to address
			Destination replyTo = nativeConn.getReplyToDest();
			// The configured receive destination is the JMS reply-to, so replies arrive where
			// ReceivingAgentJMS polls.
			if (replyTo != null)
				jmsMsg.setJMSReplyTo(replyTo);

			// The variable is reused for the reply-to addressing, copied as a string property only
			// when present.
			ias_ToAddress = QAMessageHelper.getAddressing(qaMsg,
					"ias_ReplyToAddress");
			if (ias_ToAddress != null) {
				jmsMsg.setStringProperty("ias_ReplyToAddress", ias_ToAddress
						.toString());
			}

		} catch (MessageFormatException mfe) {
			// MessageFormatException extends JMSException and is caught first; a malformed message
			// keeps the connection, other JMS errors drop it.
			throw new StatusResult(StatusCodes.MALFORMED_MESSAGE, 0,
					MALFORMED_MSG.toLocalizable(), mfe);
		} catch (JMSException jmse) {
			nativeConn.disconnect();
			throw new StatusResult(StatusCodes.SERVICE_UNAVAILABLE, 0, SEND_PROB
					.toLocalizable(jmse.getMessage()), jmse);
		}

		// NB: If not able to extract the native address, an exception is thrown
		logger.debug(JMS_SEND, gwtAddr.toString());
		// The address string is looked up as a destination name inside send; lookup and transport
		// errors arrive as StatusResult.
		nativeConn.send(gwtAddr.getAddress(), jmsMsg);

		String jmsMsgId;
		try {
			// Read after send because the provider assigns the message ID during send.
			jmsMsgId = jmsMsg.getJMSMessageID();
		} catch (JMSException e) {
			throw new StatusResult(StatusCodes.INTERNAL_SERVER_ERROR, 0, e);
		}

		return gwFactory.createMessageInfo(qaMsg,
				new IDInfo(jmsMsgId), new StatusResult(StatusCodes.MESSAGE_SENT, 0));
	}
}
