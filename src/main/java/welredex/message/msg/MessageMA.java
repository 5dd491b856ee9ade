/*
 * Holds the header fields and a property table that the text and byte messages share. Headers are
 * plain fields with no checks. Properties keep the object given and are converted only when a
 * typed getter asks, by parsing the value's string form, so a value stored as one type can be read
 * as another when its text fits.
 */
package welredex.message.msg;

import welredex.message.qa.QAMessage;
import welredex.message.qa.QAMessageException;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Headers and properties shared by TextMessageMA and BytesMessageMA. Properties are kept as the
 * objects given; the typed getters convert them where a string form allows.
 */
public abstract class MessageMA implements QAMessage
{
    /**
     * Defaults are null, 0 and false; no setter checks its value, so any priority or a negative
     * expiration is kept as given.
     */
    private String messageID;
    private String inReplyToID;
    private String address;
    private String replyToAddress;
    private int priority;
    private long expiration;
    private boolean redelivered;
    /**
     * Never holds a null value, because setObjectProperty removes the name instead; Hashtable also
     * rejects null names, so each method here that takes a null name throws NullPointerException.
     */
    private Hashtable props = new Hashtable();

    public String getMessageID()
    {
        return messageID;
    }

    public void setMessageID(String id)
    {
        messageID = id;
    }

    public String getInReplyToID()
    {
        return inReplyToID;
    }

    public void setInReplyToID(String id)
    {
        inReplyToID = id;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getReplyToAddress()
    {
        return replyToAddress;
    }

    public void setReplyToAddress(String address)
    {
        replyToAddress = address;
    }

    public int getPriority()
    {
        return priority;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public long getExpiration()
    {
        return expiration;
    }

    public void setExpiration(long expiration)
    {
        this.expiration = expiration;
    }

    public boolean getRedelivered()
    {
        return redelivered;
    }

    /**
     * Not declared in QAMessage, so a caller needs a MessageMA reference to mark a message as
     * redelivered.
     */
    public void setRedelivered(boolean redelivered)
    {
        this.redelivered = redelivered;
    }

    public String getStringProperty(String name)
    {
        Object value = props.get(name);
        // Any stored type is converted through toString, so an Integer 42 reads as "42".
        return value == null ? null : value.toString();
    }

    public void setStringProperty(String name, String value)
    {
        setObjectProperty(name, value);
    }

    /**
     * An absent or non-numeric value throws MessageException.
     */
    public int getIntProperty(String name) throws QAMessageException
    {
        Object value = props.get(name);
        try
        {
            // String.valueOf turns an absent property into "null", which fails to parse and throws
            // MessageException("null"); an Integer 42 or a String "42" both give 42, while "42 "
            // or a Long 3000000000 throws.
            return Integer.parseInt(String.valueOf(value));
        }
        catch (NumberFormatException e)
        {
            throw new MessageException(String.valueOf(value));
        }
    }

    public void setIntProperty(String name, int value)
    {
        // Stored as an Integer, so getObjectProperty returns an Integer and the stored form tags
        // it as an int.
        props.put(name, new Integer(value));
    }

    public long getLongProperty(String name) throws QAMessageException
    {
        Object value = props.get(name);
        try
        {
            // An Integer 7 reads back as 7L; an absent property throws in the same way as
            // getIntProperty.
            return Long.parseLong(String.valueOf(value));
        }
        catch (NumberFormatException e)
        {
            throw new MessageException(String.valueOf(value));
        }
    }

    /**
     * Reads a Boolean or a String ("true" in any case is true); anything else throws
     * MessageException.
     */
    public boolean getBooleanProperty(String name) throws QAMessageException
    {
        Object value = props.get(name);
        // An absent property or a number throws, but a String other than "true" in some case, such
        // as "yes", gives false rather than throwing.
        if (!(value instanceof Boolean) && !(value instanceof String))
            throw new MessageException(String.valueOf(value));
        return Boolean.valueOf(value.toString()).booleanValue();
    }

    public Object getObjectProperty(String name)
    {
        return props.get(name);
    }

    public void setObjectProperty(String name, Object value)
    {
        // Removing on null makes propertyExists false afterwards, in line with getObjectProperty
        // returning null.
        if (value == null)
            props.remove(name);
        else
            props.put(name, value);
    }

    public boolean propertyExists(String name)
    {
        return props.containsKey(name);
    }

    public Enumeration getPropertyNames()
    {
        // The order follows the hash table, not the order in which properties were set.
        return props.keys();
    }
}
