/*
 * Holds the string keys for JMS queue and topic connection parameters and JNDI lookup parameters,
 * followed by default values for several of those keys; an implementing class can use the
 * constants unqualified.
 */
package welredex.message.connector.jms;

/**
  * Collection of property fields for jms.
  * @suppress
  */
public interface JMSProperties {
	// property names...
	public static final String PARAM_JMS_QUEUE_CONN_PWD =
	    "xjms.queueConnectionPassword.e";
	public static final String PARAM_JMS_QUEUE_CONN_UID =
	    "xjms.queueConnectionAuthName";
	public static final String PARAM_JMS_QUEUE_FACTORY = "xjms.queueFactory";
	public static final String PARAM_JMS_QUEUE_MQ_MGR = "xjms.queueMQManager";
	public static final String PARAM_JMS_REPLY_DEST = "xjms.receiveDestination";
	/**
	 * The topic connection credentials mirror the queue pair above, with separate keys so queue
	 * and topic connections can carry different credentials.
	 */
	public static final String PARAM_JMS_TOPIC_CONN_PWD =
	    "xjms.topicConnectionPassword.e";
	public static final String PARAM_JMS_TOPIC_CONN_UID =
	    "xjms.topicConnectionAuthName";
	public static final String PARAM_JMS_TOPIC_FACTORY = "xjms.topicFactory";
	/**
	 * The JNDI keys name the initial context factory, its credentials and its provider URL.
	 */
	public static final String PARAM_JNDI_FACTORY = "xjms.jndi.factory";
	public static final String PARAM_JNDI_PWD = "xjms.jndi.password.e";
	public static final String PARAM_JNDI_UID = "xjms.jndi.authName";
	public static final String PARAM_JNDI_URL = "xjms.jndi.url";

	// default property values...
	public static final String PARAM_JMS_QUEUE_FACTORY_DEFAULT =
	    "javax.jms.QueueConnectionFactory";
	/**
	 * Each default pairs with the key of the same name minus the _DEFAULT suffix; no credential
	 * key and no MQ manager key has a default here.
	 */
	public static final String PARAM_JMS_REPLY_DEST_DEFAULT =
	    "welredex.connector.jms_receive";
	public static final String PARAM_JMS_TOPIC_FACTORY_DEFAULT =
	    "javax.jms.TopicConnectionFactory";
	public static final String PARAM_JNDI_FACTORY_DEFAULT =
	    "com.sybase.jms.InitialContextFactory";
	public static final String PARAM_JNDI_URL_DEFAULT = "iiop://0:0";

}
