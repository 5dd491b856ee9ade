package welredex.message.connector.jms;

import welredex.common.Logger;
import welredex.message.connector.Agent;
import welredex.message.connector.GatewayComponentFactory;
import welredex.message.connector.GatewayHelper;
import welredex.message.connector.GatewayInitializationException;
import welredex.message.connector.NativeConnection;
import welredex.message.qa.QAAddress;

import java.util.Properties;

/**
 * Base of the JMS agents: holds the JMS native connection and the gateway
 * pieces the agents share.
 * 
 */
public abstract class AgentJMS implements Agent {

	protected NativeConnectionJMS nativeConn;

	protected GatewayHelper gwHelper;

	protected Logger logger;

	protected GatewayComponentFactory gwFactory;

	// /////////////////////////////////////////////////////////////////
	//
	// GatewayInitializationListener interface methods
	//
	// /////////////////////////////////////////////////////////////////

	public void initialize(GatewayComponentFactory factory, Properties props,
			NativeConnection nativeConn) throws GatewayInitializationException {
		this.gwFactory = factory;
		this.nativeConn = (NativeConnectionJMS) nativeConn;
		this.logger = factory.createLogger();
		this.gwHelper = factory.createGatewayHelper();
	}

	public void close() {
	}

	/**
	 * Splits a native address into the JNDI destination name and the
	 * remainder, at the first single backslash.
	 */
	protected QAAddress createJMSAddress(String nativeAddr) {
		return QAAddress.unflatten(nativeAddr);
	}
}
