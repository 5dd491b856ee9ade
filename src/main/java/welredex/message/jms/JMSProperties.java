package welredex.message.jms;

/**
 * <code>JMSProperties</code> lists the JMS property names.
 * 
 */
public interface JMSProperties {
    /**
     * Every key is built from this prefix, e.g. PARAM_TOPIC_FACTORY is "jms.topicFactory".
     * Changing it renames every key, so configurations written with the old names stop matching.
     * The password keys end in ".e", e.g. "jms.jndi.password.e".
     */
    public static final String JMS_PREFIX = "jms.";
    
    /** Topic connection factory name */
    public static final String PARAM_TOPIC_FACTORY = JMS_PREFIX + "topicFactory";
    
    /** user based messaging: access to this topic */
    public static final String PARAM_JMS_TOPIC_UID = JMS_PREFIX + "topicConnectionAuthName";
    
    /** user based messaging: user password for the topic */
    public static final String PARAM_JMS_TOPIC_PWD = JMS_PREFIX + "topicConnectionPassword.e";
    
    /** Queue connection factory name */
    public static final String PARAM_QUEUE_FACTORY = JMS_PREFIX+"queueFactory";
    
    /** user based messaging: access to this queue */
    public static final String PARAM_JMS_QUEUE_UID = JMS_PREFIX + "queueConnectionAuthName";
    
    /** user based messaging: user password for the queue */
    public static final String PARAM_JMS_QUEUE_PWD = JMS_PREFIX + "queueConnectionPassword.e";
    
    /**
     * Value is "jms.jndi.factory".
     */
    public static final String PARAM_JNDI_FACTORY = JMS_PREFIX + "jndi.factory";
    
    /**
     * Value is "jms.jndi.url".
     */
    public static final String PARAM_JNDI_URL = JMS_PREFIX + "jndi.url";
    
    /** user based messaging: access to the JNDI server */
    public static final String PARAM_JNDI_UID = JMS_PREFIX + "jndi.authName";
    
    /** user based messaging: user password for JNDI server */
    public static final String PARAM_JNDI_PWD = JMS_PREFIX + "jndi.password.e";
}
