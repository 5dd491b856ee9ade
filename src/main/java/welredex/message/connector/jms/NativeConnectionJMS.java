package welredex.message.connector.jms;

import welredex.common.Logger;
import welredex.message.MessageResources;
import welredex.message.StatusCodes;
import welredex.message.StatusResult;
import welredex.message.connector.GatewayComponentFactory;
import welredex.message.connector.GatewayInitializationException;
import welredex.message.connector.NativeConnection;
import welredex.message.connector.ReceivingAgent;
import welredex.message.connector.SendingAgent;
import welredex.message.connector.StatusAgent;
import welredex.message.jms.DestinationSource;
import welredex.message.jms.JMSFactoryHelperJNDI;
import welredex.message.jms.JMSSenderReceiver;
import welredex.message.jms.JMSSessionHelper;
import welredex.message.jms.JMSSessionHelperImpl;
import welredex.message.jms.JNDIDestinationSource;
import welredex.message.jms.MessageFactory;

import java.util.Hashtable;
import java.util.Properties;

import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.naming.CannotProceedException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.InvalidNameException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;

/**
 * Creates and manages a JMS connection and message factory.
 * 
 */
public class NativeConnectionJMS implements NativeConnection, JMSProperties,
		MessageResources.Keys {

	// used for the lifecycle of the NativeConnection
	private String jndiFactoryName;

	private String jndiProviderURL;

	private String jndiUserName;

	private String jndiPassword;

	private String jmsTopicFactoryName;

	private String jmsQueueFactoryName;

	private String jmsQueueConnUid;

	private String jmsQueueConnPwd;

	private String jmsTopicConnUid;

	private String jmsTopicConnPwd;

	private String replyToDestName;

	private Properties props;

	// variables that are volatile, maintained by connect/disconnect
	// sync'ed with connected
	private boolean connected;

	private GatewayComponentFactory gwFactory;

	private DestinationSource destSrc;

	private JMSSenderReceiver senderReceiver;

	private MessageFactory msgFactory;

	private Destination replyToDest;

	Logger	logger;

	///////////////////////////////////////////////////////////////////
	//
	// NativeConnection member functions
	//
	///////////////////////////////////////////////////////////////////

	/**
	 * this method is synchronized to prevent sending on the same connection
	 * from several threads at once.
	 * 
	 * JMS does allow sending on the same connection as long as the sessions are
	 * one per thread.
	 */
	public synchronized void send(String destName, Message msg)
			throws StatusResult {
		Destination dest;
		// Reconnects if an earlier failure dropped the connection; a failed reconnect surfaces as
		// SERVICE_UNAVAILABLE.
		checkConnected();
		try {
			dest = destSrc.getDestination(destName);
			Integer priority = new Integer(msg.getJMSPriority());
			long expiration = msg.getJMSExpiration();
			Long timeToLive = null;
			// JMS keeps expiration as an absolute time, but the sender takes a time-to-live, so it
			// is rebuilt from the clock: expiration 5000 at now 2000 gives 3000 ms. An already
			// passed expiration becomes 1 ms so the message still expires. Zero expiration leaves
			// timeToLive null.
			if (expiration > 0) {
				long now = System.currentTimeMillis();
				if (now < expiration)
					timeToLive = new Long(expiration - now);
				else
					timeToLive = new Long(1);// 0 would mean unlimited
			}
			senderReceiver.send(dest, msg, null, priority, timeToLive);
		} catch (CannotProceedException ex) {
			// Failures about the name itself are address errors, and the connection is kept.
			throw new StatusResult(StatusCodes.ADDRESS_ERROR, 0, //localizable
					CANNOT_FIND_RECEIVE_DEST.toLocalizable(destName), ex);
		} catch (InvalidNameException ex) {
			throw new StatusResult(StatusCodes.ADDRESS_ERROR, 0, CANNOT_FIND_RECEIVE_DEST
					.toLocalizable(destName), ex);
		} catch (NameNotFoundException ex) {
			throw new StatusResult(StatusCodes.ADDRESS_ERROR, 0, CANNOT_FIND_RECEIVE_DEST
					.toLocalizable(destName), ex);
		} catch (CommunicationException ex) {
			// Naming service outages drop the connection so the next call reconnects through
			// checkConnected.
			disconnect();
			throw new StatusResult(StatusCodes.SERVICE_UNAVAILABLE, 0, SEND_PROB
					.toLocalizable(ex.getMessage()), ex);
		} catch (ServiceUnavailableException ex) {
			disconnect();
			throw new StatusResult(StatusCodes.SERVICE_UNAVAILABLE, 0, SEND_PROB
					.toLocalizable(ex.getMessage()), ex);
		} catch (NamingException ex) {
			// Must stay after its subclasses above; any other naming failure is treated as a lost
			// connection.
			disconnect();
			throw new StatusResult(StatusCodes.SERVICE_UNAVAILABLE, 0, SEND_PROB
					.toLocalizable(ex.getMessage()), ex);
		} catch (InvalidDestinationException ex) {
			// InvalidDestinationException extends JMSException, so it has to be caught first; a
			// bad destination keeps the connection.
			throw new StatusResult(StatusCodes.ADDRESS_ERROR, 0, CANNOT_FIND_RECEIVE_DEST
					.toLocalizable(destName), ex);
		} catch (JMSException ex) {
			disconnect();
			throw new StatusResult(StatusCodes.SERVICE_UNAVAILABLE, 0, SEND_PROB
					.toLocalizable(ex.getMessage()), ex);
		}
	}

	/**
	 * Get an arrived message if one is ready. If no message is immediately
	 * available, return null.
	 * 
	 * @return the message, if any, that has arrived on the native service or
	 *         null if client has no messages available to be received.
	 */
	public synchronized Message receiveNoWait() throws StatusResult {
		Message jmsMsg;

		checkConnected();

		// Without a configured receive destination nothing can arrive, so the result is null, the
		// same as an empty destination.
		if (replyToDest == null)
			jmsMsg = null;
		else {
			try {
				jmsMsg = senderReceiver.receiveNoWait(replyToDest);
			} catch (InvalidDestinationException ide) {
				throw new StatusResult(StatusCodes.ADDRESS_ERROR, 0, RECEIVE_PROB
						.toLocalizable(ide.getMessage()), ide);
			} catch (JMSException e) {
				disconnect();
				throw new StatusResult(StatusCodes.SERVICE_UNAVAILABLE, 0, RECEIVE_PROB
						.toLocalizable(e.getMessage()), e);
			}
		}
		return jmsMsg;
	}

	/**
	 * Get an arrived message if one is ready within the supplied time out.
	 * 
	 */
	private Message receive(long timeOut) throws StatusResult {
		Message jmsMsg = null;

		checkConnected();

		if (replyToDest == null)
			jmsMsg = null;
		else {
			// Error handling matches receiveNoWait: a bad destination keeps the connection, other
			// JMS failures drop it.
			try {
				// receive the JMS message with specified timeOut in msec;
				// -1 means do not wait
				if (timeOut == -1)
				    jmsMsg = senderReceiver.receiveNoWait(replyToDest);
				else
					jmsMsg = senderReceiver.receive(replyToDest, timeOut);
			} catch (InvalidDestinationException ide) {
				throw new StatusResult(StatusCodes.ADDRESS_ERROR, 0, RECEIVE_PROB
						.toLocalizable(ide.getMessage()), ide);
			} catch (JMSException e) {
				disconnect();
				throw new StatusResult(StatusCodes.SERVICE_UNAVAILABLE, 0, RECEIVE_PROB
						.toLocalizable(e.getMessage()), e);
			}
		}
		return jmsMsg;
	}

	/**
	 * Both getters may reconnect and so may throw; the returned value is replaced on each
	 * reconnect.
	 */
	protected MessageFactory getMessageFactory() throws StatusResult {
		// verify connectivity
		checkConnected();
		return msgFactory;
	}

	protected Destination getReplyToDest() throws StatusResult {
		// verify connectivity
		checkConnected();
		return replyToDest;
	}

	///////////////////////////////////////////////////////////////////
	//
	// GatewayInitializationListener interface methods
	//
	///////////////////////////////////////////////////////////////////

	public void initialize(GatewayComponentFactory factory, Properties props)
			throws GatewayInitializationException {
		// The logger must exist before connect, whose failure is logged below.
		this.logger = factory.createLogger();
		this.gwFactory = factory;
		this.props = props;
		this.jndiFactoryName = props
				.getProperty("xjms.jndi.factory");
		this.jndiProviderURL = props
				.getProperty("xjms.jndi.url");
		this.jndiUserName = props
				.getProperty("xjms.jndi.authName");
		this.jndiPassword = props
				.getProperty("xjms.jndi.password.e");
		this.jmsTopicFactoryName = props
				.getProperty("xjms.topicFactory");
		this.jmsQueueFactoryName = props
				.getProperty("xjms.queueFactory");
		this.jmsQueueConnUid = props
				.getProperty("xjms.queueConnectionAuthName");
		this.jmsQueueConnPwd = props
				.getProperty("xjms.queueConnectionPassword.e");
		this.jmsTopicConnUid = props
				.getProperty("xjms.topicConnectionAuthName");
		this.jmsTopicConnPwd = props
				.getProperty("xjms.topicConnectionPassword.e");

		this.replyToDestName = props
				.getProperty("xjms.receiveDestination");
		// An empty receive destination counts as unset, so no receiving agent is created and
		// receives return null.
		if (replyToDestName != null && replyToDestName.length() == 0)
			replyToDestName = null;
		connected = false;
		try {
			connect();
		}
		catch (GatewayInitializationException e) {
			// don't throw the exception, connect should also try to reconnect when message comes in
			// and at that point throw an exception.
			logger.error(e);
		}
	}

	public void close() {
		// releases the sender/receiver as disconnect does; nothing to release if never connected
		if (senderReceiver != null)
			disconnect();
	}

	///////////////////////////////////////////////////////////////////
	//
	// Factory methods
	//
	///////////////////////////////////////////////////////////////////

	public SendingAgent createSendingAgent() {
		return new SendingAgentJMS();
	}

	public StatusAgent createStatusAgent() {
		// not implemented
		return null;
	}

	public ReceivingAgent createReceivingAgent() {
		// return null if replyToDestName isn't set
		return (replyToDestName == null ? null : new ReceivingAgentJMS());
	}

	///////////////////////////////////////////////////////////////////
	//
	// Implementation of agents
	//
	///////////////////////////////////////////////////////////////////

	/**
	 * Create all the members needed for this type
	 * 
	 */
	synchronized void connect() throws GatewayInitializationException {
		try {
			InitialContext initialContext;
			Context	context;
			// Cleared first so a failure part-way through leaves the object disconnected and
			// checkConnected retries.
			connected = false;
			
			// Inside a JTA container the container's context is used and the xjms.jndi settings
			// are ignored.
			if (gwFactory.getUserTransaction() != null) {	// if we are in a JTA environment		
				context = gwFactory.getContext();		// get the container's context
			}	
			else {
				// first set up the jndi context
		
				// With no provider URL the default context is used, so the factory, user and
				// password settings have no effect.
				if (jndiProviderURL == null)
					initialContext = new InitialContext();
	
				else {
					// All gateway properties are copied first, so the explicit JNDI keys below
					// override same-named entries. If none of those keys is set, as with an empty
					// URL, the default context is used and the copied properties are dropped.
					Hashtable<Object,Object> jndiEnv = new Hashtable<Object,Object>();
					boolean isJndiProps = false;
		
					// Add the properties to the initialContext.
					jndiEnv.putAll(props);
		
					// Add the properties passed in
					if (jndiFactoryName != null && jndiFactoryName.length() > 0) {
						isJndiProps = true;
						jndiEnv.put(Context.INITIAL_CONTEXT_FACTORY, jndiFactoryName);
					}
					if (jndiProviderURL != null && jndiProviderURL.length() > 0) {
						isJndiProps = true;
						jndiEnv.put(Context.PROVIDER_URL, jndiProviderURL);
					}
					// User and password are added whenever non-null, even when empty.
					if (jndiUserName != null) {
						isJndiProps = true;
						jndiEnv.put(Context.SECURITY_PRINCIPAL, jndiUserName);
					}
					if (jndiPassword != null) {
						isJndiProps = true;
						jndiEnv.put(Context.SECURITY_CREDENTIALS, jndiPassword);
					}
		
					// Create the context
					if (isJndiProps)
						initialContext = new InitialContext(jndiEnv);
					else
						initialContext = new InitialContext();
				}
				context = initialContext;
			}
			destSrc = new JNDIDestinationSource(context);
	
			// At least one factory name is required. This exception is caught by the Throwable
			// handler below and rewrapped with only its message.
			if (jmsQueueFactoryName == null && jmsTopicFactoryName == null) {
				throw new GatewayInitializationException(JMS_GW_MISSING_PROPS
						.toLocalizable("xjms.topicFactory", "xjms.queueFactory"));
			}
			JMSFactoryHelperJNDI helper = new JMSFactoryHelperJNDI(context,
					jmsQueueFactoryName, jmsTopicFactoryName);
			JMSSessionHelper sessionHelper = new JMSSessionHelperImpl(helper,
					jmsQueueConnUid, jmsQueueConnPwd, jmsTopicConnUid,
					jmsTopicConnPwd);
			senderReceiver = new JMSSenderReceiver(destSrc, sessionHelper);
			// Later lookups, including the reply-to destination and send, go through the sender's
			// destination source rather than the one built above.
			destSrc = senderReceiver.getDestinationSource();
			msgFactory = senderReceiver.getMessageFactory();
	
			if (replyToDestName != null) {
				replyToDest = destSrc.getDestination(replyToDestName);
			}
	
			connected = true;
			
			// register ExceptionListener to handle connection failure to send
			// and not sit on bad connection while not able to report it.
			sessionHelper.setExceptionListener(new ExceptionListener(){
				// Runs on a provider thread; disconnect is synchronized, so it waits for any send
				// or receive in progress, and the next call reconnects.
				public final void onException(JMSException e){
					logger.error(e);
					disconnect();
			    }
			});
		}
		catch (NamingException e) {
			// Any naming failure in connect, including context creation, is reported against the
			// receive destination name, which may be null.
			throw new GatewayInitializationException(CANNOT_FIND_RECEIVE_DEST.toLocalizable(replyToDestName), e);
		}
		catch (JMSException e) {
			throw new GatewayInitializationException(JMS_INITIALIZATION_PROBLEM.toLocalizable(e.getMessage()), e);
		}
		catch (Throwable t) {
			throw new GatewayInitializationException(JMS_GW_INIT_PROB.toLocalizable(t.getMessage()));
		}
	}

	synchronized void disconnect() {
		try {
			// connected is cleared in finally so a failed close still forces a reconnect on the
			// next call.
			senderReceiver.close();
		} catch (JMSException e2) {
			logger.error(e2);
		}
		finally {
			connected = false;
		}
	}

	/**
	 * Turns an initialization failure into the StatusResult that send and receive callers expect.
	 */
	synchronized void checkConnected() throws StatusResult {
		if (connected)
			return;
		try {
			connect();
		}
		catch(GatewayInitializationException e) {
			// need to throw the StatusResult when trying to send or receive.
			throw new StatusResult(
					StatusCodes.SERVICE_UNAVAILABLE
					, 0
					, JMS_INITIALIZATION_PROBLEM.toLocalizable(e.getMessage())
					, e);
		}
	}
}
