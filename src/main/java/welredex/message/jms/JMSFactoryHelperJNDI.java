/*
 * Looks up the queue and topic connection factories by name in the given naming context and stores
 * them in the inherited fields, so the base class create methods can open connections from them.
 */
package welredex.message.jms;

import java.util.Properties;

import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.NamingException;

/**
 * <code>JMSFactoryHelperJNDI</code> gets the 
 * <code>TopicConnectionFactory</code> and <code>QueueConnectionFactory</code>
 * from JNDI using the supplied initial context. 
 * 
 */
public class JMSFactoryHelperJNDI 
        extends JMSFactoryHelperImpl 
        implements JMSProperties {
    
    // a factory is only looked up when its name is not null
    public JMSFactoryHelperJNDI(Context env,
                                String queueFactoryName, 
                                String topicFactoryName)
            throws NamingException {
        // A null name skips the lookup and leaves that factory null. An object bound under the
        // name that is not a connection factory makes the cast throw ClassCastException.
        if (queueFactoryName != null) {
            qFactory = 
                    (QueueConnectionFactory) 
                    env.lookup(queueFactoryName);
        }
        if (topicFactoryName != null) {
            tFactory = 
                    (TopicConnectionFactory) 
                    env.lookup(topicFactoryName);
        }
    }
    
    public JMSFactoryHelperJNDI(Context env,
                                Properties jmsProperties)
            throws NamingException {
        // A missing jms.queueFactory or jms.topicFactory key yields null, which disables that
        // side.
        this(env, jmsProperties.getProperty(PARAM_QUEUE_FACTORY), 
             jmsProperties.getProperty(PARAM_TOPIC_FACTORY));
    }
}
