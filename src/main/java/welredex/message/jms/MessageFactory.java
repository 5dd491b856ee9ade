package welredex.message.jms;

import java.io.Serializable;
import java.net.URL;
import java.util.Date;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

/**
 * <code>MessageFactory</code> creates the JMS messages used by the
 * application.
 * 
 */
public interface MessageFactory {
    
    /**
     * Message type codes, contiguous from 0 to 5, for createMessage(int) and createReply(Message,
     * int). Interface fields are implicitly final, so these cannot be reassigned despite the
     * missing keyword.
     */
    public static int GENERIC_MESSAGE  = 0;
    public static int BYTES_MESSAGE    = 1;
    public static int MAP_MESSAGE      = 2;
    public static int OBJECT_MESSAGE   = 3;
    public static int STREAM_MESSAGE   = 4; 
    public static int TEXT_MESSAGE     = 5;
    
    /**
     * Key strings. Look for the values rather than the constant names: INFO_CLASS is "class" and
     * HAS_INFO is "hasInfo".
     */
    public static String HREF        = "href";
    public static String ACTION      = "action";
    public static String CONTENT     = "content";
    
    /**
     * ID is "id", matching the ID property that the create methods describe.
     */
    public static String ID          = "id";
    public static String CREATED     = "created";
    public static String INFO_CLASS  = "class";
    public static String PREFIX      = "prefix";
    
    public static String HAS_INFO    = "hasInfo";
    
    public static String CHOICE        = "choice";
    
    /**
     * Load modes. DEFAULT is -1, which keeps it outside the range 0 to 2 used by the real modes.
     * Renumbering changes what every caller passes as a plain int.
     */
    public static int SVC_LOAD_DEFAULT        = -1;
    public static int SVC_LOAD_EXECUTE_LOW    =  0;
    public static int SVC_LOAD_EXECUTE_HIGH   =  1;
    public static int SVC_LOAD_CACHE          =  2;
    
    /**
     * Indication levels. NONE to HIGH rise from 0 to 3, and each level covers more views than the
     * one below. DELETE (4) is a separate action, not a stronger signal, so a test such as "level
     * >= SVC_IND_SIGNAL_HIGH" also matches DELETE.
     */
    public static int SVC_IND_DEFAULT         = -1;
    /**
     * DEFAULT (-1) stays outside the range 0 to 4, so it cannot be mistaken for a real level.
     */
    public static int SVC_IND_SIGNAL_NONE     =  0;  // no signalling, do nothing
    public static int SVC_IND_SIGNAL_LOW      =  1;  // low: only change current view
    public static int SVC_IND_SIGNAL_MEDIUM   =  2;  // medium: current view, low priority view
    public static int SVC_IND_SIGNAL_HIGH     =  3;  // high: current view, med priority view,
                                                     //       current cache
    public static int SVC_IND_DELETE          =  4;  // delete from menu
    
    /**
     * Returns the message type based on message content. 
     * @param message
     * @return
     */
    public int getMessageKind(Message message);
    
    /**
     * Creates a <code>BytesMessage</code>, with anonymous <code>ID</code>
     * property and undetermined body.
     * @return the <code>BytesMessage</code> created
     * @throws JMSException
     */
    public BytesMessage createBytesMessage()
            throws JMSException;
    
    /**
     * Creates a <code>MapMessage</code>, with anonymous <code>ID</code>
     * property and its map contents as the desired operation and the
     * corresponding URL.
     * @return the <code>MapMessage</code> created
     * @throws JMSException
     */
    public MapMessage createMapMessage()
            throws JMSException;
    
    /**
     * Creates a <code>Message</code> for an operation, with anonymous
     * <code>ID</code> property and no payload.
     * @return the <code>Message</code> created
     * @throws JMSException
     */
    public Message createMessage()
            throws JMSException;
    
    /**
     * Creates a <code>ObjectMessage</code>, with anonymous 
     * <code>ID</code> property and supplied as the supplied payload.
     * @param payload the object to be supplied as the payload in the message
     * @return the <code>ObjectMessage</code> created
     * @throws JMSException
     */
    public ObjectMessage createObjectMessage(Serializable payload)
            throws JMSException;
    
    /**
     * Creates a <code>ObjectMessage</code>, with anonymous 
     * <code>ID</code> property and undetermined body.
     * @return the <code>ObjectMessage</code> created
     * @throws JMSException
     */
    public ObjectMessage createObjectMessage()
            throws JMSException;
    
    /**
     * Creates a <code>StreamMessage</code>, with anonymous 
     * <code>ID</code> property and undetermined body.
     * @return the <code>StreamMessage</code> created
     * @throws JMSException
     */
    public StreamMessage createStreamMessage()
            throws JMSException;
    
    /**
     * Creates a <code>TextMessage</code>, with anonymous <code>ID</code>
     * property and containing the supplied string as the body.
     * @param body the string contained in the message
     * @return the <code>TextMessage</code> created
     * @throws JMSException
     */
    public TextMessage createTextMessage(String body)
            throws JMSException;
    
    /**
     * Creates a <code>TextMessage</code>, with anonymous <code>ID</code>
     * property and undetermined body.
     * @return the <code>TextMessage</code> created
     * @throws JMSException
     */
    public TextMessage createTextMessage()
            throws JMSException;
    
    /**
     * Generic method for creating a <code>Message</code> of the specified type.
     * @param type one of the message type constants defined in this interface
     * @return the message returned
     * @throws JMSException
     */
    public Message createMessage(int type)
            throws JMSException;
    
    /**
     * Creates a <code>StatusRequest</code> <code>Message</code>, which is a
     * signal to determine the current soft state of the target destination.
     * This is an indicator to the current GAS consumer to determine the
     * operation to be undertaken for the given object state.
     * @param dst the message the status request refers to
     * @return The <code>Message</code> created
     * @throws JMSException
     */
    public Message createStatusRequest(Message dst)
            throws JMSException;
    
    /**
     * Creates a <code>StatusRequest</code> <code>Message</code>, which is a
     * signal to determine the current soft state of the target destination.
     * This is an indicator to the current GAS consumer to determine the
     * operation to be undertaken for the given object state.
     * @param src the message the status request refers to
     * @param reportFrequency the status report frequency
     * @return the <code>Message</code> Created
     * @throws JMSException
     */
    public Message createStatusRequest(Message src, int reportFrequency)
            throws JMSException;
    
    /**
     * Generic method for creating a 
     * <code>Reply</code> <code>Message</code>.
     * @param dst the message being replied to
     * @return the message created
     * @throws JMSException
     */
    public Message createReply(Message dst) 
            throws JMSException;
    
    /**
     * Generic method for creating a 
     * <code>Reply</code> <code>Message</code>.
     * @param dst the message being replied to
     * @param type the message type of the reply
     * @return the message created
     * @throws JMSException
     */
    public Message createReply(Message dst, int type)
            throws JMSException;
    
    /**
     * Message sent to enqueue a GAS item for loading by the GAS consumer,
     * with the given url.
     * @param url the url for loading
     * @return the Message created
     * @throws JMSException
     */
    public Message createServiceLoading(URL url, int load) 
            throws JMSException;
    
    /**
     * Message sent to enqueue a GAS item for loading by the GAS consumer,
     * with the given url.
     * @param url the url for loading
     * @return the Message created
     * @throws JMSException
     */
    public Message createServiceLoading(URL url)
            throws JMSException;
    
    /**
     * Message sent from a GAS consumer to indicate its availability to a
     * listener, e.g., a broadcast to a mobile client.
     * @param url the url for loading
     * @return the Message created
     * @throws JMSException
     */
    public Message createServiceIndication(URL url, String userDescription,
                                           int signalLevel, Date validDate,
                                           String prefix,
                                           Map.Entry[] suffix)
            throws JMSException;
    
    /**
     * Message sent from a GAS consumer to indicate its availability to a
     * listener, e.g., a broadcast to a mobile client.
     * @param url the url to display in the menu
     * @param validDate the date the item should be displayed in the menu
     * @return the Message created
     * @throws JMSException
     */
    public Message createServiceIndication(URL url, String userDescription,
                                           int signalLevel, Date validDate)
            throws JMSException;
    
    /**
     * Message sent from a GAS consumer to indicate its availability to a
     * listener, e.g., a broadcast to a mobile client.
     * @param url the url to display in the menu
     * @return the Message created
     * @throws JMSException
     */
    public Message createServiceIndication(URL url, String userDescription)
            throws JMSException;
    
    /**
     * Message that requests that the cache of a MobileClient be invalidated
     * @param cacheUrl the url of the cache
     * @return the Message created
     * @throws JMSException
     */
    public Message createInvalidateCacheOperation(URL cacheUrl, boolean isPrefix) 
            throws JMSException;
    
    /**
     * <code>CancelMessage</code> sent from a <code>MobileClient</code>, 
     * <code>ClientServer</code> or <code>Deliverer</code> to request that 
     * an item currently in progress be cancelled.
     * when service loading is in effect.
     * @param src 
     *        A <code>Message</code> representing the request to be cancelled
     * @return a <code>Message</code> representing a cancellation for src.
     * @throws JMSException
     */
    public Message createCancelMessage(Message src)
            throws JMSException;
    
    /**
     * <code>CancelMessage</code> sent from a <code>MobileClient</code>, 
     * <code>ClientServer</code> or <code>Deliverer</code> to request that 
     * an item currently in progress be cancelled.
     * when service loading is in effect.
     * @param cancelId 
     *        the unique id corresponding to the original cancel request
     * @return a <code>Message</code> representing a cancellation for src.
     * @throws JMSException
     */
    public Message createCancelMessage(String cancelId)
            throws JMSException;

    /**
     * <code>CCQ</code> <code>Message</code> sent from a <code>MobileClient</code> 
     * requests that a call center queue be selected for that user.  Normally
     * at the beginning of the session.
     *
     * @param bindQueueName the name of the Queue to bind this user to
     * @return a <code>Message</code> that represents this control information
     * @throws JMSException
     */
    public Message createCCQMessage(String bindQueueName)
            throws JMSException;

    /**
     * <code>17Way</code> <code>Message</code> sent from a <code>MobileClient</code> 
     * requests information when user selects a 17way function on his phone.
     *
     * @param function is the name of the function.  
     * @param args are the arguments to the function.
     * @return a <code>Message</code> that represents this control information
     * @throws JMSException
     */
    public Message create17WayMessage(String function, String[] args)
            throws JMSException;

    /**
     * Unlike getMessageKind, this declares JMSException, so callers must handle a failure to read
     * the message.
     */
    public int getMessageType(Message m)
        throws JMSException;
}
