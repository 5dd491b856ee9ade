package welredex.message.jms;

import java.util.Properties;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;

/**
 * <code>JMSSessionHelperImpl</code> opens and starts the queue and topic
 * connections and creates sessions on them.
 * 
 */
public class JMSSessionHelperImpl implements JMSSessionHelper, JMSProperties {
    
    // queue connection: note, it's fine to use the same connection for both
    // publish and deliver in the same application
    private QueueConnection qConn;
    
    // topic connection
    private TopicConnection tConn;
    
    // create the connections with authentication. use null if no authentication
    // needed
    public JMSSessionHelperImpl(JMSFactoryHelper connectionFactory, 
                                Properties jmsProps) 
            throws JMSException {
        // Reads the keys "jms.queueConnectionAuthName", "jms.queueConnectionPassword.e",
        // "jms.topicConnectionAuthName" and "jms.topicConnectionPassword.e". A missing name gives
        // null, which means no credentials for that side. jmsProps must not be null.
        this(connectionFactory,
             jmsProps.getProperty(PARAM_JMS_QUEUE_UID), 
             jmsProps.getProperty(PARAM_JMS_QUEUE_PWD), 
             jmsProps.getProperty(PARAM_JMS_TOPIC_UID),
             jmsProps.getProperty(PARAM_JMS_TOPIC_PWD));
    }
    
    /**
     * A null or empty auth name selects the connection without credentials, and the matching
     * password is then ignored. Queue and topic credentials are chosen independently.
     */
    public JMSSessionHelperImpl(JMSFactoryHelper connectionFactory, 
                                String queueConnectionAuthName,   // Queue
                                String queueConnectionPassword,   //
                                String topicConnectionAuthName,   // Topic
                                String topicConnectionPassword)   //
            throws JMSException {
        
        // create the Queue Connection
        if (queueConnectionAuthName != null && 
            queueConnectionAuthName.length() != 0) {
            qConn = 
                connectionFactory.createQueueConnection(queueConnectionAuthName,
                                                        queueConnectionPassword);
        } else {
            qConn = connectionFactory.createQueueConnection();
        }
        
        // start the Queue Connection
        if (qConn != null) {
            // Started here so that consumers made from its sessions receive messages at once. JMS
            // delivers nothing on a connection that is not started.
            qConn.start();
        }
        
        
        // create the Topic Connection
        if (topicConnectionAuthName != null &&
            topicConnectionAuthName.length() != 0) {
            tConn = 
                connectionFactory.createTopicConnection(topicConnectionAuthName,
                                                        topicConnectionPassword);
        } else {
            tConn = connectionFactory.createTopicConnection();
        }
        
        // start the Topic Connection
        if (tConn != null) {
            // A null connection, meaning that factory is not configured, is left null.
            // createTopicSession then returns null.
            tConn.start();
        }
    }
    
    public QueueSession createQueueSession(boolean isTransacted,
                                           int acknowledgeMode)
            throws JMSException {
        
        if (qConn == null) {
            // A null here is what makes JMSSenderReceiver skip the queue side.
            return null;
        }
        return qConn.createQueueSession(isTransacted, acknowledgeMode);
    }
    
    // create a Session for Topic QoS with modified settings
    public TopicSession createTopicSession(boolean isTransacted,
                                           int acknowledgeMode)
            throws JMSException {
        
        if (tConn == null) {
            return null;
        }
        return tConn.createTopicSession(isTransacted, acknowledgeMode); 
    }
    
    public void setExceptionListener(ExceptionListener el)
        throws JMSException {
        // Set on each connection that exists, so a topic-only setup reports its failures too.
        if (qConn != null) {
            qConn.setExceptionListener(el);
        }
        if (tConn != null) {
            tConn.setExceptionListener(el);
        }
    }
}
