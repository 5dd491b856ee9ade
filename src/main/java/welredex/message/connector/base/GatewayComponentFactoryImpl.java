package welredex.message.connector.base;

import welredex.common.ExecutionEnvironment;
import welredex.common.Logger;
import welredex.common.sql.MADataSource;
import welredex.message.MessageResources;
import welredex.message.StatusCodes;
import welredex.message.StatusResult;
import welredex.message.connector.GatewayComponentFactory;
import welredex.message.connector.GatewayHelper;
import welredex.message.connector.GatewayInitializationException;
import welredex.message.connector.GatewayParameterNames;
import welredex.message.connector.IDInfo;
import welredex.message.connector.InboundGateway;
import welredex.message.connector.MessageInfo;
import welredex.message.connector.MessageInfoStore;
import welredex.message.connector.MessageStore;
import welredex.message.connector.NativeConnection;
import welredex.message.connector.OutboundGateway;
import welredex.message.connector.OutboundMessageStore;
import welredex.message.connector.PollingAgent;
import welredex.message.connector.ReceivingAgent;
import welredex.message.connector.SendingAgent;
import welredex.message.connector.StatusAgent;
import welredex.message.connector.StatusStore;
import welredex.message.msg.MAMessageFactory;
import welredex.message.qa.QAAddress;
import welredex.message.qa.QAMessage;
import welredex.message.qa.QAMessageException;
import welredex.message.qa.QAMessageFactory;
import welredex.message.qarepository.QANonTransactionalManagerRepository;
import welredex.message.repository.MessageRepository;
import welredex.message.repository.NonTransactedMessageRepositoryImpl;
import welredex.objrepos.ObjectRepositoryException;

import java.sql.SQLException;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

/** Creates the components a gateway needs. */
public class GatewayComponentFactoryImpl
	implements GatewayComponentFactory, GatewayParameterNames, MessageResources.Keys {

	private Properties props;
	private ExecutionEnvironment env;
	private Logger logger;
	private UserTransaction xact;
	private DataSource msgReposDataSource;
	private DataSource msgInfoDataSource;
	private MessageRepository msgRepos;
	private NativeConnection nativeConn;
	private QAAddress deadMsgAddr;
	private Context context;

	/** Creates a new factory from the given parameters.
	 *  @param logger The logger to record messages in.
	 *  @param env The execution environment in which this gateway runs. 
	 *  @param props A set of properties to work with.
	 *  @param msgReposDataSource The data source to find the message repository in.
	 */
	public GatewayComponentFactoryImpl(Properties props, ExecutionEnvironment env, Logger logger,
		DataSource msgReposDataSource, Context context) 
		throws GatewayInitializationException {

		// Set the fields
		this.props = props;
		this.env = env;
		this.logger = logger;
		this.context = context;
		this.msgReposDataSource = msgReposDataSource;

		// Initialize the message info data source.
		if (this.context != null) {
			// Without a context, or with the property unset or empty, no lookup is made.
			String dsName = this.props.getProperty("welredex.connector.repository.db.dataSourceName");
			if (dsName != null && dsName.length() > 0) {
				Object dsObj;
				try {
					dsObj = this.context.lookup(dsName);
				} catch (NamingException e) {
					// A failed lookup and an object that is not a DataSource both report the same
					// invalid property value.
					throw new GatewayInitializationException(
						INVALID_PROPERTY_VALUE.toLocalizable("welredex.connector.repository.db.dataSourceName", dsName));
				}
				if (!(dsObj instanceof DataSource)) {
					throw new GatewayInitializationException(
						INVALID_PROPERTY_VALUE.toLocalizable("welredex.connector.repository.db.dataSourceName", dsName));
				}

				DataSource msgInfoDS = (DataSource)dsObj;
				// Get the prepared statement cache size.
				int psCacheSize;
				try {
					// Defaults to 20. A value that is not an integer fails initialization.
					psCacheSize = Integer.parseInt(this.props.getProperty("welredex.connector.repository.db.pstmtCacheSize", "20"));
				} catch (NumberFormatException e) {
					throw new GatewayInitializationException(
						INVALID_PROPERTY.toLocalizable("welredex.connector.repository.db.pstmtCacheSize"));
				}

				// Get the connection policy (1 = single, 0 = pool).
				int connPolicy;
				// Only "single", in any letter case, selects 1. Any other value, including a
				// misspelling, selects the pool.
				if (this.props.getProperty("welredex.connector.repository.db.connPolicy", "pool").toLowerCase().equals("single")) {                                                                                       
					connPolicy = 1;
				} else {
					connPolicy = 0;
				}

				// Now wrap the data source we were given with a message agent data source.
				try {
					this.msgInfoDataSource = MADataSource.createDataSource(
						msgInfoDS, 
						connPolicy,
						psCacheSize,
						this.props.getProperty("welredex.connector.repository.db.onConnectScript"));
				} catch (SQLException e) {
					throw new GatewayInitializationException(e);
				}
			}
		}

		if (this.msgInfoDataSource == null) {
			this.msgInfoDataSource = msgReposDataSource;
		}

		// Initialize the user transaction. We may or may not get one. 
		if (this.context != null) {
			// The transaction is optional. Without a context or a non-empty name, xact stays null.
			String uxactName = this.props.getProperty("welredex.connector.repository.userTransaction");
			if (uxactName != null && uxactName.length() != 0) {
				Object uxact;
				try {
					uxact = this.context.lookup(uxactName);
				} catch (NamingException e) {
					throw new GatewayInitializationException(
						INVALID_PROPERTY_VALUE.toLocalizable("welredex.connector.repository.userTransaction", uxactName));
				}
				if (!(uxact instanceof UserTransaction)) {
					throw new GatewayInitializationException(
						INVALID_PROPERTY_VALUE.toLocalizable("welredex.connector.repository.userTransaction", uxactName));
				}
				this.xact = (UserTransaction)uxact;
			}
		}
		// This runs last so that the native connection, which receives this factory, sees the
		// fields and the user transaction already set.
		initializeOther();
	}

	//
	// Create methods
	//

	/** Creates a new OutboundMessageStore and returns it. */
	public OutboundMessageStore createOutboundMessageStore() throws GatewayInitializationException {
		return new OutboundMessageStoreImpl(this, this.props);
	}

	/** Creates a new MessageStore for managing dead messages and returns it. */
	public MessageStore createDeadMessageStore() throws GatewayInitializationException {
		// Returns null when no dead message address is configured, so callers must handle a
		// missing dead message store.
		if (this.deadMsgAddr == null) {
			return null;
		} else {
			return new QAAddressMessageStore(this, this.props, this.deadMsgAddr);
		}
	}

	/** Creates a new StatusStore and returns it. */
	public StatusStore createStatusStore() throws GatewayInitializationException {
		StatusReportingAgent sra = new StatusReportingAgent();
		sra.initialize(this, this.props);
		return sra;
	}

	/** Creates a new SendingAgent and returns it. */
	public SendingAgent createSendingAgent() throws GatewayInitializationException {
		// nativeConn is always set by the constructor, so it is not null here. A null agent means
		// the connection does not send.
		SendingAgent sendAgent = this.nativeConn.createSendingAgent();
		if (sendAgent == null) {
			// This is a valid gateway that only receives. 
			return null;
		}
		sendAgent.initialize(this, this.props, this.nativeConn);
		return sendAgent;
	}

	/** Creates a new PollingAgent for polling for messages and returns it. */
	public PollingAgent createReceiveMessagePollingAgent() throws GatewayInitializationException {
		// Each call builds and initializes a separate agent.
		ReceiveMessagePollingAgent pa = new ReceiveMessagePollingAgent();
		pa.initialize(this, this.props);
		return pa;
	}

	/** Creates a new PollingAgent for polling for outgoing message status and returns it. */
	public PollingAgent createStatusPollingAgent() throws GatewayInitializationException {
		StatusReportingPollingAgent pa = new StatusReportingPollingAgent();
		pa.initialize(this, this.props);
		return pa;
	}

	/** Creates a new ReceivingAgent for receiving the message content and returns it. */
	public ReceivingAgent createReceivingAgent() throws GatewayInitializationException {
		ReceivingAgent recAgent = this.nativeConn.createReceivingAgent();
		if (recAgent == null) {
			// This is a valid gateway that only sends. 
			return null;
		}
		recAgent.initialize(this, this.props, this.nativeConn);
		return recAgent;
	}

	/** Creates a new StatusAgent for receiving the message status and returns it. */
	public StatusAgent createStatusAgent() throws GatewayInitializationException {
		StatusAgent statusAgent = this.nativeConn.createStatusAgent();
		if (statusAgent == null) {
			// The native connection provides no status agent, so each request is answered with
			// its last known status.
			statusAgent = new StatusAgentImpl();
		}
		statusAgent.initialize(this, this.props, this.nativeConn);
		return statusAgent;
	}

	/** Creates a new MessageInfoStore and returns it. */
	public MessageInfoStore createMessageInfoStore() throws GatewayInitializationException {
		return new MessageInfoStoreImpl(this, this.msgInfoDataSource, this.props);
	}

	/** Returns the Logger. */
	public Logger createLogger() throws GatewayInitializationException {
		// This returns the logger passed to the constructor on every call. It never creates a new
		// one.
		return this.logger;
	}

	/** Creates a MessageFactory and returns it. */
	public QAMessageFactory createMessageFactory() throws GatewayInitializationException {
		return new MAMessageFactory();
	}

	/** Creates a message repository and returns it. */
	public QANonTransactionalManagerRepository createMessageRepository() throws GatewayInitializationException {
		try {
			// Each call wraps the same message repository, which is created once in
			// initializeOther.
			return new QANonTransactionalManagerRepository(this.msgRepos, this.props, this.logger, false);
		} catch (QAMessageException e) {
			throw new GatewayInitializationException(e);
		}
	}

	/** Creates a MessageInfo object and returns it.
	 *  @param msg The message.
	 *  @param idinfo The ID info.
	 */
	public MessageInfo createMessageInfo(QAMessage msg, IDInfo idinfo, StatusResult sr) throws StatusResult {
		try {
			return new MessageInfo(msg, idinfo, sr);
		} catch (QAMessageException e) {
			// A failure to build the message info is reported as an internal server error that
			// carries the cause.
			throw new StatusResult(StatusCodes.INTERNAL_SERVER_ERROR, 0L, e);
		}
	}

	/** Creates a GatewayHelper and returns it. */
	public GatewayHelper createGatewayHelper() throws GatewayInitializationException {
		return new GatewayHelper(this, this.props);
	}

	/** Gets the ExecutionEnvironment. */
	public ExecutionEnvironment createExecutionEnvironment() throws GatewayInitializationException {
		// This returns the environment passed to the constructor. It never creates a new one.
		return this.env;
	}
	
	/** Creates an InboundGateway object and returns it. */
	public InboundGateway createInboundGateway() throws GatewayInitializationException {
		// This is the same agent class that createReceiveMessagePollingAgent builds, but each call
		// makes a separate instance.
		ReceiveMessagePollingAgent rmpa = new ReceiveMessagePollingAgent();
		rmpa.initialize(this, this.props);
		return(rmpa);
	}

	/** Creates an OutboundGateway object and returns it. */
	public OutboundGateway createOutboundGateway() throws GatewayInitializationException {
		OutboundGatewayImpl og = new OutboundGatewayImpl();
		og.initialize(this, this.props);
		// Every call starts a new thread named "Connector " followed by the connector id, or
		// followed by nothing if the id is unset. The thread is a daemon, so it does not keep the
		// JVM alive.
		Thread t = new Thread(
			og, 
			new StringBuffer("Connector ").append(this.props.getProperty("welredex.connector.id", "")).toString());
		t.setDaemon(true);
		t.start();
		return(og);
	}

	/** Creates a status request store for retreiving outstanding status requests. */
	public StatusStore createStatusRequestStore() throws GatewayInitializationException {
		// Persistence is on unless the property is set to something other than "on", in any letter
		// case. Every other value selects the passive store.
		if (this.props.getProperty("welredex.connector.status.requestPersistence", "on").toLowerCase()
			.equals("on")) {
			StatusRequestStore srs = new StatusRequestStore();
			srs.initialize(this, this.props);
			return srs;
		} else {
			return new PassiveStatusStore(this);
		}
	}

	//
	// Public properties 
	//

	/** Retrieves this factory's user transaction. */
	public UserTransaction getUserTransaction() {
		// This is null when there is no context or no transaction name is configured.
		return this.xact;
	}

	/** Retreives the context used to look up objects. */
	public Context getContext() {
		return this.context;
	}

	// Creates the native connection. 
	private NativeConnection createNativeConnection() throws GatewayInitializationException {
		// A missing property fails before any class loading is tried.
		if (!this.props.containsKey("welredex.connector.nativeConnection")) {
			throw new GatewayInitializationException(NATIVE_CONN_CLASS_NOT_SPECIFIED.toLocalizable());
		}
		String cn = this.props.getProperty("welredex.connector.nativeConnection");
		try {
			// The named class must have an accessible no-argument constructor.
			return (NativeConnection)Class.forName(cn).newInstance();
		} catch (ClassNotFoundException cnfe) {
			throw new GatewayInitializationException(NATIVE_CONN_CLASS_NOT_FOUND.toLocalizable(cn));
		} catch (InstantiationException ie) {
			throw new GatewayInitializationException(NATIVE_CONN_CLASS_INSTANTIATION_PROBLEM.toLocalizable(cn), ie);
		} catch (IllegalAccessException iae) {
			throw new GatewayInitializationException(NATIVE_CONN_CLASS_INSTANTIATION_PROBLEM.toLocalizable(cn), iae);
		}
	}

	// Initializes the factory by getting all the different things we need 
	private void initializeOther() throws GatewayInitializationException {
		// Initialize the message repository. We only create one. 
		String nad = this.props.getProperty("welredex.connector.nativeAddressDelimiter", "\\\\");
		try {
			// The native address delimiter defaults to a doubled backslash.
			this.msgRepos = new NonTransactedMessageRepositoryImpl(
				this.msgReposDataSource, 
				this.props, 
				this.logger, 
				false,
				null,
				nad);
		} catch (ObjectRepositoryException e) {
			throw new GatewayInitializationException(e);
		}
		// Initialize deadMsgAddr. A single backslash separates the two address parts,
		// a doubled backslash stands for a literal one.
		String addr = this.props.getProperty("welredex.connector.outgoing.deadMessageAddress", null);
		// This is reset so that an unset property leaves no dead message address and
		// createDeadMessageStore returns null.
		this.deadMsgAddr = null;
		if (addr != null) {
			int firstStroke = addr.indexOf('\\');
			if (firstStroke == -1) {
				// Worked examples of the split: a\\b gives the single address a\b; a\\b\c gives
				// the parts a\b and c; \c gives an empty first part and c; a\b\\c splits at the
				// first backslash into a and b\\c.
				deadMsgAddr = new QAAddress(addr);
			} else {
				int firstDoubleStroke = addr.indexOf("\\\\");
				if (firstDoubleStroke != -1 && firstDoubleStroke == firstStroke) {
					// Skips over doubled backslashes from the left until it reaches a single
					// backslash or the end of the text. When the loop ends, firstStroke holds the
					// position of that single backslash, or -1 if there is none.
					while (true) {
						// A doubled backslash at the very end leaves no room for a separator, so
						// the whole text is one address.
						if (firstDoubleStroke + 2 >= addr.length()) {
							firstStroke = -1;
							firstDoubleStroke = -1;
							break;
						}
						firstStroke = addr.indexOf('\\', firstDoubleStroke + 2);
						firstDoubleStroke = addr.indexOf("\\\\", firstDoubleStroke + 2);
						// A single backslash was found when the next backslash does not start a
						// doubled pair.
						if (firstStroke == -1 || firstDoubleStroke == -1 || firstDoubleStroke != firstStroke) {
							break;
						}
					}
				}
				if (firstStroke == -1) {
					// In the regex, the pattern matches two backslashes and the replacement yields
					// one, so each doubled backslash becomes a literal backslash.
					deadMsgAddr = new QAAddress(addr.replaceAll("\\\\\\\\", "\\\\"));
				} else if (firstStroke == 0) {
					// A leading single backslash gives an empty first part, and everything after
					// it is the second part.
					deadMsgAddr = new QAAddress("", addr.substring(1));
				} else {
					// Only the part before the separator has its doubled backslashes collapsed.
					// The part after it is passed on exactly as written.
					deadMsgAddr = new QAAddress(
						addr.substring(0, firstStroke).replaceAll("\\\\\\\\", "\\\\"), 
						addr.substring(firstStroke + 1, addr.length()));
				}
			}
		}
		// A dead message address that yields no native address fails initialization. It is not
		// ignored.
		if (deadMsgAddr != null && deadMsgAddr.getNativeAddress() == null) {
			throw new GatewayInitializationException(INVALID_DEAD_MESSAGE_ADDR.toLocalizable(deadMsgAddr.toString(), "welredex.connector.outgoing.deadMessageAddress"));
		}
		this.nativeConn = createNativeConnection();
		// The connection is initialized with this factory before the constructor returns.
		this.nativeConn.initialize(this, this.props);
	}

	// Initializes the message info data source. 
	private void initializeConnectorRepositoryDataSource() throws GatewayInitializationException {
		if (this.context != null) {
			String dsName = this.props.getProperty("welredex.connector.repository.db.dataSourceName");
			if (dsName != null && dsName.length() > 0) {
				Object dsObj;
				try {
					dsObj = this.context.lookup(dsName);
				} catch (NamingException e) {
					throw new GatewayInitializationException(
						INVALID_PROPERTY_VALUE.toLocalizable("welredex.connector.repository.db.dataSourceName", dsName));
				}
				if (!(dsObj instanceof DataSource)) {
					throw new GatewayInitializationException(
						INVALID_PROPERTY_VALUE.toLocalizable("welredex.connector.repository.db.dataSourceName", dsName));
				}

				DataSource msgInfoDS = (DataSource)dsObj;
				// Get the prepared statement cache size.
				int psCacheSize;
				try {
					psCacheSize = Integer.parseInt(this.props.getProperty("welredex.connector.repository.db.pstmtCacheSize", "20"));
				} catch (NumberFormatException e) {
					throw new GatewayInitializationException(
						INVALID_PROPERTY.toLocalizable("welredex.connector.repository.db.pstmtCacheSize"));
				}

				// Get the connection policy (1 = single, 0 = pool).
				int connPolicy;
				if (this.props.getProperty("welredex.connector.repository.db.connPolicy", "pool").toLowerCase().equals("single")) {                                                                                       
					connPolicy = 1;
				} else {
					connPolicy = 0;
				}

				// Now wrap the data source we were given with a message agent data source.
				try {
					this.msgInfoDataSource = MADataSource.createDataSource(
						msgInfoDS, 
						connPolicy,
						psCacheSize,
						this.props.getProperty("welredex.connector.repository.db.onConnectScript"));
				} catch (SQLException e) {
					throw new GatewayInitializationException(e);
				}
			}
		}

		this.msgInfoDataSource = msgReposDataSource;
	}

	// Initializes the user transaction. 
	private void initializeUserTransaction() throws GatewayInitializationException {
		if (this.context == null) {
			return;
		}

		String uxactName = this.props.getProperty("welredex.connector.repository.userTransaction");
		if (uxactName == null || uxactName.length() == 0) {
			return;
		}

		Object uxact;
		try {
			uxact = this.context.lookup(uxactName);
		} catch (NamingException e) {
			throw new GatewayInitializationException(
				INVALID_PROPERTY_VALUE.toLocalizable("welredex.connector.repository.userTransaction", uxactName));
		}
		if (!(uxact instanceof UserTransaction)) {
			throw new GatewayInitializationException(
				INVALID_PROPERTY_VALUE.toLocalizable("welredex.connector.repository.userTransaction", uxactName));
		}
		this.xact = (UserTransaction)uxact;
	}
}
