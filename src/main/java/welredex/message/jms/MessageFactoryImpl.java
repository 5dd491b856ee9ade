/*
 * Builds JMS messages for a set of control operations by stamping an int "ias_MessageType"
 * property on messages from abstract create methods that a concrete subclass supplies, and reads
 * that property back. A message's body type comes from an integer kind code, from mirroring an
 * existing message, or from the operation itself; the create methods for service loading, service
 * indication and cache invalidation use map messages. Replies, status requests and cancels link to
 * an earlier message by copying its JMS message ID into their correlation ID. Apart from two
 * constant name prefixes the class keeps no fields, so each call depends only on its arguments and
 * the subclass factories.
 */
package welredex.message.jms;

import welredex.message.MessageProperties;
import welredex.message.MessageType;
import welredex.message.StatusFrequency;

import java.io.Serializable;
import java.net.URL;
import java.util.Date;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

public abstract class MessageFactoryImpl
    implements MessageFactory, MessageProperties, MessageType, StatusFrequency
{
    /**
     * Evaluates to "class_"; each provider-info key is appended to it to name that key's map
     * entry.
     */
    private static final String INFO_CLASS_PREFIX  = new StringBuffer("class")  .append('_').toString();
    /**
     * Evaluates to "choice_"; a choice's array index is appended to it, giving "choice_0",
     * "choice_1" and so on.
     */
    private static final String      CHOICE_PREFIX = new StringBuffer("choice").append('_').toString();


    // Message kinds: 0 generic, 1 bytes, 2 map, 3 object, 4 stream, 5 text
    public int getMessageKind(Message msg)
    {
        // The first matching interface wins, so an object that implements several message
        // interfaces is reported as the earliest one in this sequence, and anything matching none
        // is generic.
        if (msg instanceof BytesMessage)
            return BYTES_MESSAGE;
        if (msg instanceof MapMessage)
            return MAP_MESSAGE;
        if (msg instanceof ObjectMessage)
            return OBJECT_MESSAGE;
        if (msg instanceof StreamMessage)
            return STREAM_MESSAGE;
        if (msg instanceof TextMessage)
            return TEXT_MESSAGE;
        return GENERIC_MESSAGE;
    } // getMessageKind


    // JMS MessageFactory methods
    public abstract BytesMessage    createBytesMessage() throws JMSException;

    public abstract MapMessage      createMapMessage() throws JMSException;

    public abstract Message         createMessage() throws JMSException;

    public abstract ObjectMessage   createObjectMessage() throws JMSException;

    public abstract ObjectMessage   createObjectMessage(Serializable payload) throws JMSException;

    public abstract StreamMessage   createStreamMessage() throws JMSException;

    public abstract TextMessage     createTextMessage() throws JMSException;

    public abstract TextMessage     createTextMessage(String body) throws JMSException;


    /**
     * Maps a kind code to the matching abstract factory; a code outside the six known kinds falls
     * out of the switch and raises IllegalArgumentException.
     */
    public Message createMessage(int kind) throws JMSException
    {
        switch (kind)
        {
            case BYTES_MESSAGE: return createBytesMessage();
            case MAP_MESSAGE: return createMapMessage();
            case OBJECT_MESSAGE: return createObjectMessage();
            case STREAM_MESSAGE: return createStreamMessage();
            case TEXT_MESSAGE: return createTextMessage();
            case GENERIC_MESSAGE: return createMessage();
        }
        throw new IllegalArgumentException();
    } // createMessage


    /**
     * Uses a report frequency of 1.
     */
    public Message createStatusRequest(Message msg) throws JMSException
    {
        return createStatusRequest(msg, 1);
    } // createStatusRequest


    /**
     * Creates a generic message marked type 1 that carries the requested frequency and is
     * correlated to msg through msg's JMS message ID.
     */
    public Message createStatusRequest(Message msg, int reportFrequency) throws JMSException
    {
        Message statusRequest = createMessage();
        statusRequest.setIntProperty("ias_MessageType", 1);
        statusRequest.setIntProperty("ias_StatusReportFrequency", reportFrequency);
        statusRequest.setJMSCorrelationID(msg.getJMSMessageID());
        return statusRequest;
    } // createStatusRequest


    /**
     * The reply gets the same body interface as original, tested in the same order as
     * getMessageKind, but no body content is copied; correlation and reply-to come from setReply.
     */
    public Message createReply(Message original) throws JMSException
    {
        Message reply;
        if (original instanceof BytesMessage) reply = createBytesMessage();
        else
        if (original instanceof MapMessage  ) reply = createMapMessage();
        else
        if (original instanceof ObjectMessage) reply = createObjectMessage();
        else
        if (original instanceof StreamMessage) reply = createStreamMessage();
        else
        if (original instanceof TextMessage  ) reply = createTextMessage();
        else                                   reply = createMessage();
        setReply(original, reply);
        return (reply);
    } // createReply


    /**
     * Same as the one-argument form except that kind picks the body type; an unknown kind throws
     * before any linking happens.
     */
    public Message createReply(Message original, int kind) throws JMSException
    {
        Message reply;
        switch (kind)
        {
            case BYTES_MESSAGE: reply = createBytesMessage(); break;
            case MAP_MESSAGE: reply = createMapMessage();   break;
            case OBJECT_MESSAGE: reply = createObjectMessage();break;
            case STREAM_MESSAGE: reply = createStreamMessage();break;
            case TEXT_MESSAGE: reply = createTextMessage();  break;
            case GENERIC_MESSAGE: reply = createMessage();      break;
           default: throw new IllegalArgumentException();
        }
        setReply(original, reply);
        return (reply);
    } // createReply


    public Message createServiceLoading(URL href, int action) throws JMSException
    {
        return (setServiceLoading(createMapMessage(), href, action));
    } // createServiceLoading


    /**
     * Marks the map as type 7 and stores the URL text under "href"; a null href throws
     * IllegalArgumentException. "action" is written only when it differs from SVC_LOAD_DEFAULT, so
     * its absence means the default was passed.
     */
    public MapMessage setServiceLoading(MapMessage message, URL href, int action) throws JMSException
    {
        message.setIntProperty("ias_MessageType", 7);
        if (href == null)
            throw new IllegalArgumentException("Service href must be specified");
        message.setString("href", href.toString());
        if (action != SVC_LOAD_DEFAULT)
            message.setInt("action", action);
        return message;
    } // setServiceLoading


    public Message createServiceLoading(URL href) throws JMSException
    {
        return (setServiceLoading(createMapMessage(), href));
    } // createServiceLoading


    /**
     * Delegates with SVC_LOAD_DEFAULT, which leaves the map without an "action" entry.
     */
    public MapMessage setServiceLoading(MapMessage message, URL href) throws JMSException
    {
        return (setServiceLoading(message, href, SVC_LOAD_DEFAULT));
    } // setServiceLoading


    public Message createServiceIndication(
        URL    href,
        String       content,
        int    action,
        Date         lastModified,
        String       serviceId,
        Map.Entry[] providerInfo)
     throws JMSException
    {
        return (setServiceIndication(
            createMapMessage(), href, content, action, lastModified, serviceId, providerInfo));
    } // createServiceIndication


    /**
     * Marks the map as type 6 and writes each field only when present: href and content as
     * strings, serviceId under "id", lastModified as epoch milliseconds under "created", and
     * action only when it differs from SVC_IND_DEFAULT.
     */
    public MapMessage setServiceIndication(
        MapMessage message,
        URL    href,
        String       content,
        int    action,
        Date         lastModified,
        String       serviceId,
        Map.Entry[] providerInfo)
     throws JMSException
    {
        message.setIntProperty("ias_MessageType", 6);
        if (href         != null) message.setString("href",    href.toString());
        if (action       != SVC_IND_DEFAULT) message.setInt   ("action",  action);
        if (content      != null) message.setString("content", content);
        if (serviceId    != null) message.setString("id",      serviceId);
        if (lastModified != null) message.setLong  ("created", lastModified.getTime());
        // A non-null array sets "hasInfo" even when it is empty or every key is null.
        if (providerInfo != null)
        {
            message.setBoolean("hasInfo", true);
            for (int i = 0; i < providerInfo.length; i++)
            {
                // Entries with a null key are skipped, and each value is cast to String, so a
                // non-String value throws ClassCastException. For key "vendor" with value "x", the
                // map gets "class_vendor" = "x".
                if (providerInfo[i].getKey() != null)
                {
                    message.setString(
                        new StringBuffer(INFO_CLASS_PREFIX)
                            .append(providerInfo[i].getKey()).toString(),
                        (String)providerInfo[i].getValue());
                }
            }
        }
        return message;
    } // setServiceIndication


    public Message createServiceIndication(URL href, String content, int action, Date lastModifiedTime) throws JMSException
    {
        return (setServiceIndication(createMapMessage(), href, content, action, lastModifiedTime));
    } // createServiceIndication


    /**
     * Leaves the service id and provider info unset.
     */
    public MapMessage setServiceIndication(MapMessage message, URL href, String content, int action, Date lastModifiedTime) throws JMSException
    {
        return (setServiceIndication(message, href, content, action, lastModifiedTime, null, null));
    } // setServiceIndication


    public Message createServiceIndication(URL href, String content) throws JMSException
    {
        return (setServiceIndication(createMapMessage(), href, content));
    } // createServiceIndication


    /**
     * Uses the default action and no date, id or provider info, so only the type, href and content
     * can be written.
     */
    public MapMessage setServiceIndication(MapMessage message, URL href, String content) throws JMSException
    {
        return (setServiceIndication(message, href, content, SVC_IND_DEFAULT, null, null, null));
    } // setServiceIndication


    public Message createInvalidateCacheOperation(URL href, boolean isPrefix) throws JMSException
    {
        return setInvalidateCacheOperation(createMapMessage(), href, isPrefix);
    } // createInvalidateCacheOperation


    public MapMessage setInvalidateCacheOperation(MapMessage message, URL href, boolean isPrefix) throws JMSException
    {
        // Marks the map as type 8; href is optional, but the "prefix" flag is always written,
        // false included.
        message.setIntProperty("ias_MessageType", 8);
        if (href != null) message.setString("href", href.toString());
        message.setBoolean("prefix", isPrefix);
        return message;
    } // setInvalidateCacheOperation


    /**
     * Cancels by the message's JMS ID, delegating to the string form.
     */
    public Message createCancelMessage(Message msg) throws JMSException
    {
        return (createCancelMessage(msg.getJMSMessageID()));
    } // createCancelMessage


    public Message createCancelMessage(String identifier) throws JMSException
    {
        // The message is created and marked type 3 before the null check, so a null identifier
        // throws IllegalArgumentException rather than returning a cancel with no correlation ID.
        Message message = createMessage();
        message.setIntProperty("ias_MessageType", 3);
        if (identifier == null)
            throw new IllegalArgumentException("A JMS ID must be specified");
        message.setJMSCorrelationID(identifier);
        return message;
    } // createCancelMessage


    /**
     * A null serviceId yields a generic message with no body; otherwise a map carries the id under
     * "id". Either way the message is marked type 4.
     */
    public Message createCCQMessage(String serviceId) throws JMSException
    {
        Message message;
        if (serviceId == null)
        {
            message = createMessage();
        } else
        {
            MapMessage map = createMapMessage();
            map.setString("id", serviceId);
            message = map;
        }
        message.setIntProperty("ias_MessageType", 4);
        return message;
    } // createCCQMessage


    /**
     * With no choices, the content becomes the body of a text message; otherwise a map holds the
     * content plus one entry per choice, so {"yes","no"} gives choice_0 = "yes" and choice_1 =
     * "no". Both forms are marked type 10.
     */
    public Message create17WayMessage(String content, String[] choices) throws JMSException
    {
        Message message;
        if (choices == null || choices.length == 0)
        {
            message = createTextMessage(content);
        } else
        {
            MapMessage map = createMapMessage();
            map.setString("content", content);
            for (int i = 0; i < choices.length; i++)
            {
                map.setString(new StringBuffer(CHOICE_PREFIX).append(i).toString(), choices[i]);
            }
            message = map;
        }
        message.setIntProperty("ias_MessageType", 10);
        return message;
    } // create17WayMessage


    /**
     * Returns 0 for messages without the property, such as replies from createReply, which never
     * set it.
     */
    public int getMessageType(Message msg) throws JMSException
    {
        if (msg.propertyExists("ias_MessageType"))
            return msg.getIntProperty("ias_MessageType");
        else
            return 0;
    } // getMessageType


    /**
     * Sets the reply's correlation ID to original's message ID and its reply-to to the destination
     * original was sent to, clearing it explicitly when that is null so no earlier reply-to
     * survives; returns original's own reply-to.
     */
    private static Destination setReply(Message original, Message reply) throws JMSException
    {
        reply.setJMSCorrelationID(original.getJMSMessageID());
        Destination dest = original.getJMSDestination();
        if (dest != null)
            reply.setJMSReplyTo(dest);
        else
            reply.setJMSReplyTo(null);
        return original.getJMSReplyTo();
    } // setReply

} // MessageFactoryImpl
