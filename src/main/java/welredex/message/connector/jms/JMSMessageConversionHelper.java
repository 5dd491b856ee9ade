package welredex.message.connector.jms;

import welredex.message.MessageProperties;
import welredex.message.MessageResources;
import welredex.message.StatusCodes;
import welredex.message.StatusResult;
import welredex.message.connector.GatewayHelper;
import welredex.message.jms.MessageFactory;
import welredex.message.qa.QAAddress;
import welredex.message.qa.QABinaryMessage;
import welredex.message.qa.QAMessage;
import welredex.message.qa.QAMessageException;
import welredex.message.qa.QAMessageFactory;
import welredex.message.qa.QAMessageHelper;
import welredex.message.qa.QATextMessage;

import java.util.Enumeration;
import java.util.HashSet;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.TextMessage;
import javax.jms.Topic;

/**
  *
  * QAMessage <--> JMS Message conversion helper
  *
  */
public class JMSMessageConversionHelper implements StatusCodes,
MessageResources.Keys, MessageProperties {

	/**
	 * Property names the property loops never copy, in either direction. ias_ToAddress is read
	 * only for addressing. JMSType travels in the JMS type header, so copying it would duplicate
	 * it as an ordinary property.
	 */
	private static HashSet cloneExceptList = new HashSet();

	static {
		cloneExceptList.add("ias_ToAddress");
		cloneExceptList.add("JMSType");
	}

	//
	// default constructor
	//
	public JMSMessageConversionHelper() {
	}

	/**
	  * Set the appropriate addressing fields (address, replyToAddress)
	  * onto the specified QAMessage, given a JMS message.
	  * @param message the source JMS message
	  * @param qmsg the QAMessage to set the values for
	  * @param helper the gateway helper supplying the originator name
	  * @exception StatusResult if the message had no destination
	  * @exception JMSException thrown if JMS internal failure occurred
	  * @exception QAMessageException for QAMessage specific failures
	  */
	public static void setMessageAddressing(Message message,
		QAMessage qmsg, GatewayHelper helper)
		throws JMSException, QAMessageException, StatusResult {

		// The destination is mandatory: a JMS message without ias_ToAddress fails with
		// ADDRESS_ERROR before any field of qmsg is set.
		String addr = message.getStringProperty("ias_ToAddress");
		if (addr == null) {
			throw new StatusResult(ADDRESS_ERROR, 0,
			    MISSING_DEST_NAME.toLocalizable());
		}
		QAAddress qaddr = null;
		if (addr != null) {
			/*
			 * A single '\' separates the two address parts; a doubled
			 * "\\" is an escaped backslash.
			 */
			int firstSlash = addr.indexOf('\\');
			if (firstSlash == -1) {
				qaddr = new QAAddress(addr);
			} else {
				// Doubled backslashes at the start are skipped pair by pair, so the first lone
				// backslash becomes the separator. E.g. a\\b\c gives the parts a\b and c, while
				// a\\b alone gives the single address a\b. Only the part before the separator is
				// unescaped; the part after it is passed as is.
				boolean doublePrecedingFound = false;
				int doublePos = addr.indexOf("\\\\");
				if ((doublePos != -1) && (doublePos == firstSlash)) {
					doublePrecedingFound = true;
					do {
						if (doublePos + 2 >= addr.length()) {
							doublePos = -1;
							firstSlash = -1;
						} else {
							doublePos = addr.indexOf("\\\\", doublePos + 2);
							firstSlash = addr.indexOf('\\', firstSlash + 2);
						}
					} while ((doublePos != -1) && (firstSlash != -1) &&
					    (doublePos == firstSlash));
				}

				if (firstSlash == -1) {
					if (doublePrecedingFound) {
						qaddr = new QAAddress(addr.replaceAll("\\\\\\\\", "\\\\"));
					} else {
						qaddr = new QAAddress(addr);
					}
				} else if (firstSlash == 0) {
					// A leading separator leaves the first part empty.
					qaddr = new QAAddress("", addr.substring(1));
				} else {
					qaddr = new QAAddress
					    (addr.substring(0, firstSlash).replaceAll("\\\\\\\\", "\\\\"),
					    addr.substring(firstSlash + 1, addr.length()));
				}
			}
		}
		QAMessageHelper.setAddressing(qmsg, "ias_ToAddress", qaddr);

		String rtaddr = message.getStringProperty("ias_ReplyToAddress");
		// A JMS reply-to destination takes precedence. Its name is qualified with this gateway's
		// originator, and any ias_ReplyToAddress is nested beneath that address rather than
		// replacing it.
		if (message.getJMSReplyTo() != null) {
			Destination jds = message.getJMSReplyTo();
			String rtdest;
			if (jds instanceof Queue) {
				rtdest = ((Queue) jds).getQueueName();
			}

			else if (jds instanceof Topic) {
				rtdest = ((Topic) jds).getTopicName();
			}

			else {
				rtdest = jds.toString();
			}
			// set the jms name with the gateway name prepended
			QAAddress jms_rtaddr = new QAAddress(helper.getOriginator(), rtdest);
			if (rtaddr != null) {
				QAAddress from_jms_rtaddr = new QAAddress
				    (jms_rtaddr.toString(), rtaddr);
				qmsg.setReplyToAddress(from_jms_rtaddr.toString());
			} else {
				qmsg.setReplyToAddress(jms_rtaddr.toString());
			}
		}

		else if (rtaddr != null) {
			// Without a JMS reply-to, ias_ReplyToAddress is split with the same escape rules as
			// the destination.
			QAAddress qraddr = null;
			/*
			 * A single '\' separates the two address parts; a doubled
			 * "\\" is an escaped backslash.
			 */
			int firstSlash = rtaddr.indexOf('\\');
			if (firstSlash == -1) {
				qraddr = new QAAddress(rtaddr);
			} else {
				boolean doublePrecedingFound = false;
				int doublePos = rtaddr.indexOf("\\\\");
				if ((doublePos != -1) && (doublePos == firstSlash)) {
					doublePrecedingFound = true;
					do {
						if (doublePos + 2 >= rtaddr.length()) {
							doublePos = -1;
							firstSlash = -1;
						} else {
							doublePos = rtaddr.indexOf("\\\\", doublePos + 2);
							firstSlash = rtaddr.indexOf('\\', firstSlash + 2);
						}
					} while ((doublePos != -1) && (firstSlash != -1) &&
					    (doublePos == firstSlash));
				}

				if (firstSlash == -1) {
					if (doublePrecedingFound) {
						qraddr = new QAAddress(rtaddr.replaceAll("\\\\\\\\", "\\\\"));
					} else {
						qraddr = new QAAddress(rtaddr);
					}
				} else if (firstSlash == 0) {
					qraddr = new QAAddress("", rtaddr.substring(1));
				} else {
					qraddr = new QAAddress
					    (rtaddr.substring(0, firstSlash).replaceAll("\\\\\\\\", "\\\\"),
					    rtaddr.substring(firstSlash + 1, rtaddr.length()));
				}
			}
			QAMessageHelper.setAddressing(qmsg, "ias_ReplyToAddress", qraddr);
		}
	}

	/**
	  * Cloning a QAMessage to form a JMS Message.

	  * Since there is no "standard" JMS Message type, the QAMessage is cloned
	  * in terms of the MessageFactory passed.
	  *
	  * @param qaMsg The message to clone into a new JMS Message
	  * @param factory JMS Message Factory
	  * @return A new JMS Message cloned from this QAMessage
	  * @exception QAMessageException on QAMessage access failures
	  * @see #fromJMSMessage
	  */
	public static Message toJMSMessage(QAMessage qaMsg, MessageFactory factory)
		throws QAMessageException, JMSException {

		Message jmsMsg;
		if (qaMsg instanceof QABinaryMessage) {

			QABinaryMessage qbm = (QABinaryMessage) qaMsg;
			BytesMessage jbm = factory.createBytesMessage();

			// copy the message in chunks instead of writing
			// the complete message
			{
				//Wont read more than 256 bytes at a time
				final int COPY_BUF_SIZE = 256;

				//Iterate through the message, reading in COPY_BUF_SIZE chunks
				//if there's enough data left in the message
				byte copyBuf[] = new byte[COPY_BUF_SIZE];
				while (true) {

					// readBytes returns -1 once the source is exhausted. Each pass writes only the
					// bytesRead bytes actually filled, so a short last chunk adds no stale buffer
					// bytes.
					int bytesRead = qbm.readBytes(copyBuf, COPY_BUF_SIZE);

					//Nothing left to read leave
					if (bytesRead == -1) {
						break;
					}

					//Write out what was read
					jbm.writeBytes(copyBuf, 0, bytesRead);
				}
			}

			// Reset the source stream so it can be read again.
			qbm.reset();

			jmsMsg = jbm;
		} else if (qaMsg instanceof QATextMessage) {
			QATextMessage qtm = (QATextMessage) qaMsg;
			TextMessage jtm = factory.createTextMessage();
			jtm.setText(qtm.getText());
			jmsMsg = jtm;
		} else
			jmsMsg = factory.createMessage();

		// set header properties...
		jmsMsg.setJMSPriority(qaMsg.getPriority());
		jmsMsg.setJMSExpiration(qaMsg.getExpiration());
		String cid = qaMsg.getInReplyToID();

		// An ID starting with "JMS" loses that prefix; any other gets "ias_", which fromJMSMessage
		// strips again. E.g. abc becomes ias_abc and comes back as abc.
		if (cid != null) {
			// handle reply to...
			if (cid.startsWith("JMS"))
				jmsMsg.setJMSCorrelationID(cid.substring("JMS".length()));
			else
				jmsMsg.setJMSCorrelationID(new StringBuffer("ias_").append(cid).
				    toString());
		}
		String mid = qaMsg.getMessageID();
		// The QA message ID has no JMS header to go into, so it rides along as a property.
		if (mid != null) {
			// set the left over message id onto the message.
			jmsMsg.setStringProperty("ias_MessageID", mid);
		}
		//
		// handle jms message type by stripping it & storing the rest of the
		// properties.
		//
		String jmsTypeProp = qaMsg.getStringProperty("JMSType");
		// JMSType goes into the header here; the loop below skips it through cloneExceptList.
		if (jmsTypeProp != null) {
			jmsMsg.setJMSType(jmsTypeProp);
		}
		Enumeration propnames = qaMsg.getPropertyNames();
		while (propnames.hasMoreElements()) {
			String pname = (String) propnames.nextElement();
			Object pval = qaMsg.getObjectProperty(pname);

			if (cloneExceptList != null && cloneExceptList.contains(pname))
				continue;

			jmsMsg.setObjectProperty(pname, pval);
		}

		return jmsMsg;
	}

	/**
	  * Cloning a JMS Message to form a QAMessage.

	  * This method will NOT convert all message formats to a QAMessage.
	  * If the message is an abstract JMS Message, it will fail.
	  *
	  * @param jmsMsg The message to clone into a new QAMessage
	  * @param factory QAMessage factory
	  * @return A new QAMessage cloned from the JMS Message
	  *
	  * @exception welredex.message.qa.QAMessageException on QAMessage access
	  * failures.
	  * @exception javax.jms.JMSException on JMS access failures,
	  * @exception welredex.message.StatusResult if the JMS message type
	  *     is not supported.
	  *
	  * @see #toJMSMessage
	  */
	public static QAMessage fromJMSMessage(Message jmsMsg,
		QAMessageFactory factory)
		throws QAMessageException, JMSException, StatusResult {

		QAMessage qaMsg = null;

		if (jmsMsg instanceof BytesMessage) {
			BytesMessage jbm = (BytesMessage) jmsMsg;
			QABinaryMessage qbm = factory.createBinaryMessage();

			// copy the message in chunks instead of writing
			// the complete message
			{
				//Wont read more than 256 bytes at a time
				final int COPY_BUF_SIZE = 256;

				//Iterate through the message, reading in COPY_BUF_SIZE chunks
				//if there's enough data left in the message
				byte copyBuf[] = new byte[COPY_BUF_SIZE];
				int bytesRead = 0;
				do {

					// A NullPointerException from readBytes is treated as end of data. So is a
					// read of 0, so the loop cannot spin on an empty read.
					try {
						bytesRead = jbm.readBytes(copyBuf, COPY_BUF_SIZE);
					} catch (NullPointerException npe) {
						bytesRead = -1;
					}

					if (bytesRead < 1) {
						break;
					}

					//Write out what was read
					qbm.writeBytes(copyBuf, 0, bytesRead);
				} while (true);
			}

			// Rewinds the new message so its reader starts at the first byte.
			qbm.reset();
			qaMsg = qbm;

		} else if (jmsMsg instanceof TextMessage) {
			TextMessage jtm = (TextMessage) jmsMsg;
			QATextMessage qtm = factory.createTextMessage();
			qtm.setText(jtm.getText());
			qaMsg = qtm;
		} else {
			// A plain JMS Message, or any type other than bytes or text, is rejected as
			// MALFORMED_MESSAGE.
			throw new StatusResult
			    (MALFORMED_MESSAGE, 0L,
			    JMS_UNSUPPORTED_JMS_TYPE
			    .toLocalizable(jmsMsg.getClass().getName()));
		}

		// set header properties...
		qaMsg.setPriority(jmsMsg.getJMSPriority());
		qaMsg.setExpiration(jmsMsg.getJMSExpiration());
		String cid = jmsMsg.getJMSCorrelationID();
		if (cid != null) {
			if (cid.startsWith("ias_"))
				qaMsg.setInReplyToID(cid.substring("ias_".length()));
			else
				qaMsg.setInReplyToID(cid);
		}

		// set the jms message id as the native id
		String mid = jmsMsg.getJMSMessageID();
		// The JMS message ID is kept as ias_NativeID, not as the QA message ID.
		if (mid != null) {
			// set the left over message id onto the message.
			qaMsg.setStringProperty("ias_NativeID", mid);
		}
		String jmsTypeProp = jmsMsg.getJMSType();
		if (jmsTypeProp != null) {
			qaMsg.setStringProperty("JMSType", jmsTypeProp);
		}

		Enumeration propnames = jmsMsg.getPropertyNames();
		while (propnames.hasMoreElements()) {
			String pname = (String) propnames.nextElement();
			// Null and "." names are skipped. The excluded names are checked before the value is
			// fetched, so those values are never read.
			if (pname == null)
				continue;
			if (pname.equals("."))
				continue;

			if (cloneExceptList != null && cloneExceptList.contains(pname))
				continue;

			Object pval = jmsMsg.getObjectProperty(pname);

			qaMsg.setObjectProperty(pname, pval);
		}

		return qaMsg;
	}

	/**
	 * Gets the name of the destination.
	 *
	 * @param destination The destination object for which a name will be
	 *     returned.
	 *
	 * @return The name of the destination.
	 */
	public static String getDestinationName(Destination destination)
		throws JMSException {

		// A null destination fails both instanceof tests and throws NullPointerException at
		// toString.
		if (destination instanceof Queue) {
			return ((Queue) destination).getQueueName();
		}

		if (destination instanceof Topic) {
			return ((Topic) destination).getTopicName();
		}

		return destination.toString();
	}
}
