package welredex.message.jms;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.QueueSession;
import javax.jms.TopicSession;

/**
 * <code>JMSSessionHelper</code> gets the Topic Session and Queue Session for
 * a JMS server
 * 
 */
public interface JMSSessionHelper {
    /**
     * 
     * @param isTransacted
     * @param acknowledgeMode
     * @return
     * @throws JMSException
     */
    QueueSession createQueueSession(boolean isTransacted, int acknowledgeMode)
      throws JMSException;
    
    /**
     * 
     * @param isTransacted
     * @param acknowledgeMode
     * @return
     * @throws JMSException
     */
    TopicSession createTopicSession(boolean isTransacted, int acknowledgeMode)
      throws JMSException;
    
    /**
     * Set the ExceptionListener of the queue and topic connections that exist.
     * @param listener
     * @throws JMSException
     */
    void setExceptionListener(ExceptionListener listener)
        throws JMSException;
}
