/*
 * Builds JMS queue and topic connections from two connection factory fields that subclasses fill
 * in; this base class looks nothing up itself. Each create method returns null rather than
 * throwing when its factory is null, so a helper set up only for queues yields null topic
 * connections, and callers must check for null. The credential overloads hand the user name and
 * password straight to the factory.
 */
package welredex.message.jms;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;

/**
 * Base <code>JMSFactoryHelper</code> that creates connections from the
 * queue and topic connection factories held by subclasses.
 * 
 */
public abstract class JMSFactoryHelperImpl implements JMSFactoryHelper {
    /**
     * Stays null unless a subclass sets it; null means the queue side is not configured.
     */
    protected QueueConnectionFactory qFactory;
    protected TopicConnectionFactory tFactory;
    
    public QueueConnectionFactory getQueueConnectionFactory() {
        return qFactory;
    }
    
    public TopicConnectionFactory getTopicConnectionFactory() {
        return tFactory;
    }
    
    // create the QueueConnection
    public QueueConnection createQueueConnection(String userName, 
                                                 String password)
        throws JMSException {
        
        if (qFactory == null) {
            return null;
        }
        return qFactory.createQueueConnection(userName, password);
    }
    
    // create the QueueConnection
    public QueueConnection createQueueConnection()
        throws JMSException {
        
        if (qFactory == null) {
            return null;
        }
        return qFactory.createQueueConnection();
    }
    
    // create the TopicConnection
    public TopicConnection createTopicConnection()
        throws JMSException {
        
        if (tFactory == null) {
            return null;
        }
        return tFactory.createTopicConnection();
    }
    
    public TopicConnection createTopicConnection(String userName, 
                                                 String password)
        throws JMSException {
        
        // Null here leads JMSSessionHelperImpl to leave its topic connection unset, so it creates
        // no topic sessions.
        if (tFactory == null) {
            return null;
        }
        return tFactory.createTopicConnection(userName, password);
    }
}
