package welredex.message.qa;

import java.util.Enumeration;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Addressing and copying of QA messages. An address property holds a flattened QAAddress,
 * "addr\native"; ias_ToAddress and ias_ReplyToAddress are the address and reply-to headers.
 */
public class QAMessageHelper
{
    private QAMessageHelper()
    {
    }

    /**
     * @return the address held in the property, or null when the property is absent
     */
    public static QAAddress getAddressing(QAMessage msg, String prop) throws QAMessageException
    {
        return QAAddress.unflatten(getAddressValue(msg, prop));
    }

    /**
     * @return the comma-separated addresses held in the property; none when it is absent
     */
    public static QAAddress[] getAddressings(QAMessage msg, String prop) throws QAMessageException
    {
        String value = getAddressValue(msg, prop);
        StringTokenizer tok = new StringTokenizer(value == null ? "" : value, ",");
        QAAddress[] addrs = new QAAddress[tok.countTokens()];
        for (int i = 0; i < addrs.length; i++)
            addrs[i] = QAAddress.unflatten(tok.nextToken().trim());
        return addrs;
    }

    public static void setAddressing(QAMessage msg, String prop, QAAddress addr)
      throws QAMessageException
    {
        if ("ias_ToAddress".equals(prop))
            msg.setAddress(addr.toString());
        else if ("ias_ReplyToAddress".equals(prop))
            msg.setReplyToAddress(addr.toString());
        else
            msg.setStringProperty(prop, addr.toString());
    }

    private static String getAddressValue(QAMessage msg, String prop) throws QAMessageException
    {
        if ("ias_ToAddress".equals(prop))
            return msg.getAddress();
        if ("ias_ReplyToAddress".equals(prop))
            return msg.getReplyToAddress();
        return msg.getStringProperty(prop);
    }

    /**
     * Copies body, headers and properties into a new message made by the factory. Both bodies
     * are left rewound.
     * @param except names of properties not to copy; may be null
     */
    public static QAMessage cloneMessage(QAMessage msg, QAMessageFactory factory, Set except)
      throws QAMessageException
    {
        QAMessage copy;
        if (msg instanceof QABinaryMessage)
        {
            QABinaryMessage src = (QABinaryMessage) msg;
            QABinaryMessage dst = factory.createBinaryMessage();
            byte[] buf = new byte[4096];
            int n;
            src.reset();
            while ((n = src.readBytes(buf, buf.length)) != -1)
                dst.writeBytes(buf, 0, n);
            src.reset();
            dst.reset();
            copy = dst;
        }
        else
        {
            QATextMessage dst = factory.createTextMessage();
            dst.setText(((QATextMessage) msg).getText());
            copy = dst;
        }
        copy.setMessageID(msg.getMessageID());
        copy.setInReplyToID(msg.getInReplyToID());
        copy.setAddress(msg.getAddress());
        copy.setReplyToAddress(msg.getReplyToAddress());
        copy.setPriority(msg.getPriority());
        copy.setExpiration(msg.getExpiration());
        Enumeration names = msg.getPropertyNames();
        while (names.hasMoreElements())
        {
            String name = (String) names.nextElement();
            if (except == null || !except.contains(name))
                copy.setObjectProperty(name, msg.getObjectProperty(name));
        }
        return copy;
    }
}
