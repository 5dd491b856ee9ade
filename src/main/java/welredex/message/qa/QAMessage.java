package welredex.message.qa;

import java.util.Enumeration;

/**
 * A QA message: headers plus typed properties. Properties whose names start with ias_ (such as
 * ias_ToAddress) are ordinary properties. The body is in QATextMessage or QABinaryMessage.
 */
public interface QAMessage
{
    String getMessageID() throws QAMessageException;

    void setMessageID(String id) throws QAMessageException;

    String getInReplyToID() throws QAMessageException;

    void setInReplyToID(String id) throws QAMessageException;

    String getAddress() throws QAMessageException;

    void setAddress(String address) throws QAMessageException;

    String getReplyToAddress() throws QAMessageException;

    void setReplyToAddress(String address) throws QAMessageException;

    int getPriority() throws QAMessageException;

    void setPriority(int priority) throws QAMessageException;

    /**
     * The time the message expires, in milliseconds since 1970; 0 for never.
     */
    long getExpiration() throws QAMessageException;

    void setExpiration(long expiration) throws QAMessageException;

    boolean getRedelivered() throws QAMessageException;

    /**
     * Any property as a string; null when absent.
     */
    String getStringProperty(String name) throws QAMessageException;

    void setStringProperty(String name, String value) throws QAMessageException;

    int getIntProperty(String name) throws QAMessageException;

    void setIntProperty(String name, int value) throws QAMessageException;

    long getLongProperty(String name) throws QAMessageException;

    boolean getBooleanProperty(String name) throws QAMessageException;

    /**
     * The property as stored (String, Integer, Long, Boolean, ...); null when absent.
     */
    Object getObjectProperty(String name) throws QAMessageException;

    /**
     * A null value removes the property.
     */
    void setObjectProperty(String name, Object value) throws QAMessageException;

    boolean propertyExists(String name) throws QAMessageException;

    /**
     * @return the property names, as Strings
     */
    Enumeration getPropertyNames() throws QAMessageException;
}
