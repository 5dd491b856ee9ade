package welredex.message.connector.base;

import welredex.message.MessageResources;
import welredex.message.StatusCodes;
import welredex.message.StatusResult;
import welredex.message.qa.QAMessage;
import welredex.message.qa.QAMessageException;

import java.util.Properties;

/**
 * Works out the priority of a message made from another. The message property, or else the
 * connector property (or its default), holds a number, or +n / -n relative to the message's own priority.
 */
public class PriorityHelper implements MessageResources.Keys {

    private String defaultPriority;
    private String msgProp;

    public PriorityHelper(Properties props, String propKey, String def, String msgProp) {
        this.defaultPriority = props.getProperty(propKey, def);
        this.msgProp = msgProp;
    }

    /**
     * Returns null when the value is empty, so the message keeps its priority.
     */
    public Integer getPriority(QAMessage msg) throws StatusResult, QAMessageException {
        String value = defaultPriority;
        if (msg.propertyExists(msgProp)) {
            value = msg.getStringProperty(msgProp);
        }
        if (value == null || value.length() == 0) {
            return null;
        }
        try {
            if (value.startsWith("+") || value.startsWith("-")) {
                int delta = Integer.parseInt(value.substring(1));
                return new Integer(msg.getPriority() + (value.startsWith("+") ? delta : -delta));
            }
            return new Integer(value);
        } catch (NumberFormatException e) {
            throw new StatusResult(StatusCodes.MALFORMED_MESSAGE, 0L, MSG_PROP_PROB.toLocalizable(msgProp, value));
        }
    }
}
