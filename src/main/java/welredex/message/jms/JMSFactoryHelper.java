package welredex.message.jms;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;

/**
 * <code>JMSFactoryHelper</code> provides methods to help the creation of
 * <code>JMSConnection</code>s.
 * 
 */
public interface JMSFactoryHelper {
    /**
     * Returns null when no queue factory is configured. JMSFactoryHelperImpl then returns null
     * from both createQueueConnection methods instead of throwing.
     */
    QueueConnectionFactory getQueueConnectionFactory();
    
    TopicConnectionFactory getTopicConnectionFactory();

    // create the QueueConnection
    QueueConnection createQueueConnection(String userName, String password)
        throws JMSException;
    
    // create the QueueConnection
    QueueConnection createQueueConnection()
        throws JMSException;
    
    // create the TopicConnection
    TopicConnection createTopicConnection()
        throws JMSException;
    
    /**
     * The credential variant. JMSSessionHelperImpl calls it only when the topic auth name is
     * non-null and non-empty.
     */
    TopicConnection createTopicConnection(String userName, String password)
        throws JMSException;
}
