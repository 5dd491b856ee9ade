package welredex.message.jms;

import java.util.Enumeration;
import java.util.HashMap;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

/**
 * <code>JMSSenderReceiver</code> is a convenience layer to the actual JMS
 * connection API.
 * 
 */
public class JMSSenderReceiver {
    // owner of the QueueSession and TopicSession
    private JMSSessionHelper jmsSessionHelper;
    
	// session for the sending side
    private QueueSession qSession;
    /**
     * Either session may be null, but the constructors reject the case where both are null.
     * Methods that reach a session without a null check need that side to exist.
     */
    private TopicSession tSession;
    
    // sender for this session
    private QueueSender sender;
    private TopicPublisher publisher;
    
    /**
     * Consumer cache keyed only by the name that the DestinationSource reports. The first consumer
     * created for a name is returned for every later lookup of that name, whether the destination
     * is a queue or a topic.
     */
    private HashMap receivers = new HashMap();
    
    // the message factory
    private MessageFactory msgFactory;
    
    // get destinations
    private DestinationSource destSrc;
    
    /**
     * Create a <code>JMSSenderReceiver</code>.
     * @param jmsSessionHelper The JMSSessionHelper to use to create this session
     * @param transacted whether the sessions are transacted
     * @param acknowledgeMode the acknowledge mode of the sessions
     */
    public JMSSenderReceiver(JMSSessionHelper jmsSessionHelper,
                             boolean transacted, int acknowledgeMode)
            throws JMSException {
    	
        this.jmsSessionHelper = jmsSessionHelper;
        
    	// queue session
    	qSession = 
            this.jmsSessionHelper.createQueueSession(transacted, acknowledgeMode);
    	if (qSession != null) {
    		// Created with no destination, so every send must name its queue. One sender serves
    		// all queues on this session.
    		sender = qSession.createSender(null);
            // The queue session is preferred as the message factory. The topic session is used
            // only when there is no queue session.
            msgFactory = new SessionMessageFactory(qSession);
    	}
		
    	// topic session
        tSession = 
            this.jmsSessionHelper.createTopicSession(transacted, acknowledgeMode);
    	if (tSession != null) {
    		// Created with no destination, so each publish names its topic.
    		publisher = tSession.createPublisher(null);
            if (msgFactory == null) {
                msgFactory = new SessionMessageFactory(tSession);
            }
    	}
    	
    	// Checked only after both helper calls, so an IllegalArgumentException here, not a
    	// JMSException, signals that neither side is configured.
    	if (qSession == null && tSession == null) {
    		throw new IllegalArgumentException("At least one of queue or topic " +
    				                           "must be specified");
    	}
        
        // set up the destination source, default to SessionDestinationSource
        destSrc = new SessionDestinationSource(qSession, tSession);
    }

    /**
     * Create a <code>JMSSenderReceiver</code>.
     * Defaults transacted is false and messages are
     * acknowledged by the client.
     * @param jmsSessionHelper The JMSSessionHelper to use to create this session
     */
    public JMSSenderReceiver(JMSSessionHelper jmsSessionHelper)
            throws JMSException {
        // With CLIENT_ACKNOWLEDGE, received messages stay unacknowledged until the caller calls
        // acknowledge() on a message. Nothing in this class acknowledges them.
        this(jmsSessionHelper, false, Session.CLIENT_ACKNOWLEDGE);
    }
    
    /**
     * Create a <code>JMSSenderReceiver</code>.
     * @param destSrc the explicit <code>DestinationSource</code> to use 
     *               to retrieve destinations  
     * @param jmsSessionHelper The JMSSessionHelper to use to create this session
     * @param transacted whether the sessions are transacted
     * @param acknowledgeMode the acknowledge mode of the sessions
     */
    public JMSSenderReceiver(DestinationSource destSrc,
                             JMSSessionHelper jmsSessionHelper,
                             boolean transacted, int acknowledgeMode)
            throws JMSException {
        this.jmsSessionHelper = jmsSessionHelper;
        
        // queue session
        qSession =
            this.jmsSessionHelper.createQueueSession(transacted, acknowledgeMode);
        if (qSession != null) {
            sender = qSession.createSender(null);
            msgFactory = new SessionMessageFactory(qSession);
        }
        
        // topic session
        tSession =
            this.jmsSessionHelper.createTopicSession(transacted, acknowledgeMode);
        if (tSession != null) {
            publisher = tSession.createPublisher(null);
            if (msgFactory == null) {
                msgFactory = new SessionMessageFactory(tSession);
            }
        }
        
        // Same rule as the first constructor: at least one session must exist. Without it the
        // object could neither send nor receive.
        if (qSession == null && tSession == null) {
            throw new IllegalArgumentException("At least one of queue " +
                                               "or topic must be specified");
        }
        
        // set up the destination source, default to SessionDestinationSource
        this.destSrc = (destSrc == null)
                       ? new SessionDestinationSource(qSession)
                       : destSrc;
    }

    /**
     * Create a <code>JMSSenderReceiver</code>.
     * Defaults transacted is false and messages are
     * acknowledged by the client.
     * @param destSrc the explicit <code>DestinationSource</code> to use 
     *               to retrieve destinations  
     * @param jmsSessionHelper The JMSSessionHelper to use to create this session
     */
    public JMSSenderReceiver(DestinationSource destSrc, 
                             JMSSessionHelper jmsSessionHelper)
            throws JMSException {
        this(destSrc, jmsSessionHelper, false, Session.CLIENT_ACKNOWLEDGE);
    }
    
    /**
     * This method returns the number of messages currently waiting to be read.
     * It makes use of the QueueBrowser class to find out how many messages
     * are waiting.  This is useful to test whether a JMS server is up or not.
     * It first creates a QueueBrowser to scan the contents of the Queue and
     * then it counts how many messages it finds there.  
     *   
     */
    public int countWaitingMessages(Queue queue)
        throws JMSException{

        // Browsing does not remove messages. Messages arriving or leaving during the walk may or
        // may not be counted, so the result is a snapshot. Needs a queue session.
        int count = 0;

        QueueBrowser myQueueBrowser =
            qSession.createBrowser(queue);
 
            //An enumeration to find all the Queue messages
            Enumeration msgs = myQueueBrowser.getEnumeration();

            // Visits every message once, so the cost grows with queue depth. For example, 500
            // waiting messages means 500 nextElement calls.
            while( msgs.hasMoreElements())   {

                //This method returns the next
                //Queue message in the enumeration
                msgs.nextElement();
                count++;
       }

       return count;
    }
    
    /** 
     * Frees the resources held by this JMS connection 
     */
    public void close() throws JMSException {
        // Closes only the sessions. The connections belong to the JMSSessionHelper and stay open.
        // Closing a session also closes its sender, publisher and cached consumers, so this object
        // cannot be reused afterwards.
        if (qSession != null) {
            qSession.close();
        }
        if (tSession != null) {
            tSession.close();
        }
    }
    
    /**
     * Send a message to the destination to it's particular channel.
     */
    public void send(Destination destination, Message message) 
        throws JMSException {

        // Routes by the destination's JMS type. A destination whose side has no producer, or that
        // is neither Queue nor Topic, throws IllegalArgumentException with no message.
        if (destination instanceof Queue && sender != null) {
            Queue queue = (Queue)destination;
            sender.send(queue, message);
            
        } else if (destination instanceof Topic && publisher != null) {
            Topic topic = (Topic)destination;
            publisher.publish(topic, message);
            
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Send a message to the given destination.
     */
    public void send(Destination destination, Message message, Integer deliveryMode,
    	    Integer priority, Long timeToLive) throws JMSException {
    	
    	// A null argument takes the current setting of the producer that sends it: the publisher
    	// for a topic, else the queue sender. The setters below change sender and publisher
    	// together, so after setPriority(7) a send with a null priority uses 7 on either side.
    	MessageProducer producer = (destination instanceof Topic && publisher != null)
    	                           ? (MessageProducer)publisher : sender;
    	int mode = (deliveryMode != null) ? deliveryMode.intValue() 
    			                          : producer.getDeliveryMode();
    	int prior = (priority != null) ? priority.intValue()
                                       : producer.getPriority();
    
        long time = (timeToLive != null) ? timeToLive.longValue()
                                         : producer.getTimeToLive();
        
        if (destination instanceof Queue && sender != null) {
            Queue queue = (Queue)destination;
            sender.send(queue, message, mode, prior, time);
            
        } else if (destination instanceof Topic && publisher != null) {
            Topic topic = (Topic)destination;
            publisher.publish(topic, message, mode, prior, time);
            
        } else {
            throw new IllegalArgumentException();
        }
    }
    
    /** Get the MessageConsumer for this destination.  If the appropriate consumer
     *  has never been created, then it is created.
     * @param destination - must not be null
     * @return the consumer for the destination
     * @throws JMSException
     */
    public MessageConsumer getConsumer(Destination destination)
        throws JMSException {
        // The cache key comes from getDestinationSource(), so two Destination objects with the
        // same name share one consumer.
        String name = getDestinationSource().getName(destination);
        
        MessageConsumer consumer = (MessageConsumer) receivers.get(name);
        if (consumer == null) {
            if (destination instanceof Queue) {
                Queue queue = (Queue)destination;
                // Needs a queue session. Requests for a queue-only or topic-only side fail here if
                // the other side was not created.
                consumer = qSession.createReceiver(queue);
                
            } else if (destination instanceof Topic) {
                Topic topic = (Topic)destination;
                // A non-durable subscriber, so it receives only messages published after this
                // point. Messages sent earlier to the topic are not delivered to it.
                consumer = tSession.createSubscriber(topic);
                
            } else {
                throw new IllegalArgumentException();
            }
            receivers.put(name, consumer);
        }
        return consumer;
    }
    
    /**
     * Blocking receive.
     * 
     */
    public Message receive(Destination destination) 
        throws JMSException {
        
        MessageConsumer consumer = getConsumer(destination);
        // Blocks with no time limit. Returns null only if the consumer is closed while waiting.
        return consumer.receive();
    }
 
    /**
     * Blocking receive.
     *
     * @param timeout timeout value (in milliseconds)
     * 
     */
    public Message receive(Destination destination, long timeout) 
        throws JMSException {
        
        MessageConsumer consumer = getConsumer(destination);
        // A timeout of 0 waits forever. Returns null when the time runs out with no message.
        return consumer.receive(timeout);
    }
    
    /** 
     * Nonblocking receive.
     * 
     */
    public Message receiveNoWait(Destination destination)
            throws JMSException {
        
        MessageConsumer consumer = getConsumer(destination);
        // Returns null at once when no message is waiting.
        return consumer.receiveNoWait();
    }

    public DestinationSource getDestinationSource() {
        return destSrc;
    }

    public MessageFactory getMessageFactory() {
        return msgFactory;
    }
    
    public QueueSession getQueueSession() {
        return qSession;
    }
    
    public TopicSession getTopicSession() {
        return tSession;
    }
    
    /**
     * Commits the topic side first, then the queue side. The two commits are not atomic together,
     * and if the topic commit throws, the queue commit is not attempted. Each session must be
     * transacted, otherwise JMS throws IllegalStateException.
     */
    public void commit() throws JMSException {
        if (tSession != null) {
            tSession.commit();
        }
        if (qSession != null) {
            qSession.commit();
        }
    }

    /**
     * Reports the queue session only. Needs a queue session; both sessions are created with the
     * same transacted flag.
     */
    public boolean getTransacted() throws JMSException {
        return qSession.getTransacted();
    }

    /**
     * Applies to both sender and publisher, keeping their defaults equal for the null fallbacks in
     * send. Expects DeliveryMode.PERSISTENT or DeliveryMode.NON_PERSISTENT.
     */
    public void setDeliveryMode(int deliveryMode) throws JMSException {
        if (sender != null) {
        	sender.setDeliveryMode(deliveryMode);
        }
        if (publisher != null) {
        	publisher.setDeliveryMode(deliveryMode);
        }
    }

    public void setDisableMessageID(boolean disable) throws JMSException {
        if (sender != null) {
            sender.setDisableMessageID(disable);
        }
        if (publisher != null) {
            publisher.setDisableMessageID(disable);
        }
    }

    public void setDisableMessageTimestamp(boolean disable) throws JMSException {
        if (sender != null) {
            sender.setDisableMessageTimestamp(disable);
        }
        if (publisher != null) {
            publisher.setDisableMessageTimestamp(disable);
        }
    }

    /**
     * JMS priorities run from 0 to 9.
     */
    public void setPriority(int priority) throws JMSException {
        if (sender != null) {
            sender.setPriority(priority);
        }
        if (publisher != null) {
            publisher.setPriority(priority);
        }
    }

    /**
     * Milliseconds, widened to long. 0 means messages never expire.
     */
    public void setTimeToLive(int timeToLive) throws JMSException {
        if (sender != null) {
            sender.setTimeToLive(timeToLive);
        }
        if (publisher != null) {
            publisher.setTimeToLive(timeToLive);
        }
    }

    // =================================================================
    // creates the sessions, sender, publisher and message factory
    // outside of a constructor
    // =================================================================
    private void initialize(boolean transacted, int acknowledgeMode) 
            throws JMSException {
        
        // queue session
        qSession =
            jmsSessionHelper.createQueueSession(transacted, acknowledgeMode);
        // Repeats the constructors' setup in the same order: queue first, so the message factory
        // prefers the queue session.
        if (qSession != null) {
            sender = qSession.createSender(null);
            msgFactory = new SessionMessageFactory(qSession);
        }
        
        // topic session
        tSession =
            jmsSessionHelper.createTopicSession(transacted, acknowledgeMode);
        if (tSession != null) {
            publisher = tSession.createPublisher(null);
            if (msgFactory == null) {
                msgFactory = new SessionMessageFactory(tSession);
            }
        }
        
        // Same rule as the constructors: at least one session must be created.
        if (qSession == null && tSession == null) {
            throw new IllegalArgumentException("At least one of queue " +
                                               "or topic must be specified");
        }
    }
}
