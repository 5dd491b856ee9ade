/*
 * Starts one or more message gateways from properties files. main loads a shared file, layers each
 * gateway file on top of it and builds one launcher per gateway. The constructor sets up console
 * logging and then calls initGateway. initGateway logs the parameters, builds the component
 * factory with a JNDI context from createContext, creates the outbound gateway and starts the
 * receiving and status pollers. The properties, logger and factory are kept in fields that these
 * steps share.
 */
package welredex.message.connector;

import welredex.common.Environment;
import welredex.common.ExecutionEnvironment;
import welredex.common.Logger;
import welredex.message.MessageResources;
import welredex.message.connector.base.GatewayComponentFactoryImpl;
import welredex.message.repository.DataSourceHelper;

import java.io.FileInputStream;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.varia.LevelRangeFilter;

public class QAConnectorsLauncher implements GatewayParameterNames, MessageResources.Keys {

    /**
     * Held without copying; initGateway writes welredex.qa.compressionLevel into it, so the
     * caller's Properties object changes too.
     */
    private Properties              props;          // caller parameter props
    private Logger                  logger;

    private GatewayComponentFactory     gwFactory;
    private ExecutionEnvironment        env;

    // our agents
    private OutboundGateway             outbound;
    /**
     * Both pollers are started in initGateway; in this class only its failure path closes the
     * receiving poller.
     */
    private PollingAgent                receivingPoller;
    private PollingAgent                statusPoller;

 

    public QAConnectorsLauncher(Properties gwFactoryProps,  DataSource dataSource)   {
    	this.props = gwFactoryProps;

    	// The logger is named after the connector id, and its level is read from the
    	// welredex.connector.logLevel property.
    	logger = Logger.getLocalizedLogger(
                    props.getProperty("welredex.connector.id"),
                    props,
                    "welredex.connector.logLevel");
	// send WARN and below to System.out
        PrintWriter stdout = new PrintWriter(System.out);
        // The two filtered appenders split console output by level, so a WARN line is printed by
        // these appenders only to standard output and an ERROR line only to standard error.
        Appender stdapp = new WriterAppender(new PatternLayout("[%c] %m%n"), stdout);
        LevelRangeFilter lr = new LevelRangeFilter();
        lr.setLevelMax(Level.WARN);
        stdapp.addFilter(lr);
        stdapp.setName("stdout");
        logger.addAppender(stdapp);
        // send ERROR and up to System.err
        PrintWriter stderr = new PrintWriter(System.err);
        Appender serrapp = new WriterAppender(new PatternLayout("[%c] %m%n"), stderr);
        lr = new LevelRangeFilter();
        lr.setLevelMin(Level.ERROR);
        serrapp.addFilter(lr);
        serrapp.setName("stderr");
        logger.addAppender(serrapp);
        
       
        // Gateway start-up runs inside the constructor, and failures are logged rather than
        // thrown, so a launcher is returned even when its gateway did not start.
        initGateway(dataSource); 
    }


    public void initGateway(DataSource dataSource) {
        String gwname = props.getProperty("welredex.connector.id");
        try {

            logger.info(GATEWAY_PARAMS_TITLE, gwname);
            Iterator iter = props.entrySet().iterator();
            while (iter.hasNext())  {
                Map.Entry e = (Map.Entry) iter.next();
                String key = e.getKey().toString();
                String l;
                // Keys ending in .e hold values to hide, such as
                // welredex.connector.repository.jndi.password.e, which createContext reads as the
                // JNDI credentials; only the value is masked, and the key is still logged.
                if (key.endsWith(".e")) {
                    // mask this one a bit...
                    l = "****";
                } else {
                    l = e.getValue().toString();
                }
                logger.info(GATEWAY_PARAM , key, l);
            }

            logger.info(STARTING_GATEWAY, gwname);

            this.env = Environment.getEnvironment();

            logger.info(GW_CONSTRUCTING_MSG_STORES);
           
            logger.info(GW_CONSTRUCTING_AGENTS);

            // Copies the connector compression level to the welredex.qa key before the factory is
            // built from props; when no level is set, the value is 0.
            props.setProperty(
                    "welredex.qa.compressionLevel",
                    props.getProperty("welredex.connector.compressionLevel", "0"));

            // instantiate the gateway
            this.gwFactory =
                new GatewayComponentFactoryImpl(props, env, logger
                    , dataSource, createContext());

            // create all the agents for the gateway
            this.outbound  = gwFactory.createOutboundGateway();

            // The receiving poller is already running when the status poller is created, so a
            // failure there reaches the catch below, which stops the parts already started.
            this.receivingPoller = gwFactory.createReceiveMessagePollingAgent();
            this.receivingPoller.start();
            this.statusPoller = gwFactory.createStatusPollingAgent();
            this.statusPoller.start();

            logger.info(STARTED_GATEWAY.toString(gwname));
        }
        catch (Exception e) {
            // Both the localized summary and the exception itself are logged before the parts
            // already created are closed.
            logger.error(GW_INIT_PROB.toString(e.getMessage()));
            logger.error(e);
            try {
                // Each field is still null until its creation succeeds, so only created parts are
                // closed; a GatewayException from outbound.close skips closing the receiving
                // poller.
                if (this.outbound != null)
                    this.outbound.close();
                if (this.receivingPoller != null)
                    this.receivingPoller.close();
            } catch (GatewayException ge) {
                logger.error(ge);
            }
        }
    }
    
    private void initLogger(Properties props){
    	logger = Logger.getLocalizedLogger(
                props.getProperty("welredex.connector.id"),
                props,
                "welredex.connector.logLevel");
	// send WARN and below to System.out
        PrintWriter stdout = new PrintWriter(System.out);
        Appender stdapp = new WriterAppender(new PatternLayout("[%c] %m%n"), stdout);
        LevelRangeFilter lr = new LevelRangeFilter();
        lr.setLevelMax(Level.WARN);
        stdapp.addFilter(lr);
        stdapp.setName("stdout");
        logger.addAppender(stdapp);
        // send ERROR and up to System.err
        PrintWriter stderr = new PrintWriter(System.err);
        Appender serrapp = new WriterAppender(new PatternLayout("[%c] %m%n"), stderr);
        lr = new LevelRangeFilter();
        lr.setLevelMin(Level.ERROR);
        serrapp.addFilter(lr);
        serrapp.setName("stderr");
        logger.addAppender(serrapp);
    }

    // first argument: shared properties file; each further argument: a
    // gateway properties file that is layered on top of the shared one.
    public static void main(String[] args) throws Exception{
    	// With no arguments nothing is read; with only the shared file, no gateway is started
    	// because the loop below begins at index 1.
    	if (args.length == 0) {
          // nothing to start, just quit...
          return;
      }
      
       Properties props = new Properties();
   		// The stream is closed in the finally block even when load throws, and that exception then
   		// propagates out of main.
   		FileInputStream propsStream = new FileInputStream(args[0]);
        try {
            props.load(propsStream);
        } finally {
            propsStream.close();
        }
        
        for (int inx=1; inx < args.length; inx++) {
            propsStream = new FileInputStream(args[inx]);
            Properties gwsProps = new Properties();
            // Shared values are copied first and the gateway file is loaded over them, so a key in
            // both takes the gateway value: shared a=1 and gateway a=2 gives a=2. Each gateway
            // gets its own copy, so keys added by initGateway never reach the shared props.
            gwsProps.putAll(props);
            try {
                gwsProps.load(propsStream);
            } finally {
                propsStream.close();
            }
            // Each launcher starts its gateway inside the constructor and gets the DataSource
            // built from its properties; the reference is not kept.
            new QAConnectorsLauncher(gwsProps,
                new DataSourceHelper().createDataSource(gwsProps));
           
        }
    }
    private void dumpParameters(String gwname)   {
        logger.info(GATEWAY_PARAMS_TITLE, gwname);
        Iterator iter = props.entrySet().iterator();
        while (iter.hasNext())  {
            Map.Entry e = (Map.Entry) iter.next();
            String key = e.getKey().toString();
            String l;
            if (key.endsWith(".e")) {
                // mask this one a bit...
                l = "****";
            } else {
                l = e.getValue().toString();
            }
            logger.info(GATEWAY_PARAM , key, l);
        }
    }
    
	/**
	 * Builds the JNDI context handed to the component factory. With no URL property, the default
	 * InitialContext is used. Otherwise every gateway property is copied into the environment, and
	 * the standard factory, URL, principal and credentials keys are set from the welredex
	 * properties: factory and URL only when non-empty, principal and credentials whenever present,
	 * even if empty.
	 */
	private Context createContext() throws NamingException {
        try {
		    String factory = this.props.getProperty(
            "welredex.connector.repository.jndi.factory");
		    String url = this.props.getProperty(
		            "welredex.connector.repository.jndi.url");
		    String authName = this.props.getProperty(
		            "welredex.connector.repository.jndi.authName");
		    String password = this.props.getProperty(
		            "welredex.connector.repository.jndi.password.e");
		    InitialContext context;

		    if (url == null) {
		        context = new InitialContext();
		    }
		    else {
		        Hashtable env = new Hashtable();
		        env.putAll(props);
		        
		        boolean needInitialContext = false;
		        if (factory != null && factory.length() > 0) {
		            needInitialContext = true;
		            env.put(Context.INITIAL_CONTEXT_FACTORY, factory);
		        }
		        if (url != null && url.length() > 0) {
		            needInitialContext = true;
		            env.put(Context.PROVIDER_URL, url);
		        }
		        if (authName != null) {
		            needInitialContext = true;
		            env.put(Context.SECURITY_PRINCIPAL, authName);
		        }

		        if (password != null) {
		            needInitialContext = true;
		            env.put(Context.SECURITY_CREDENTIALS, password);
		        }
		        // If the URL is set but empty and no other JNDI setting is given,
		        // needInitialContext stays false and the default InitialContext is built, ignoring
		        // the env table.
		        context = (needInitialContext)
		                  ? new InitialContext(env)
		                  : new InitialContext();
		    
            }
        return context;
        }
        catch (NamingException e) {
        	// A naming failure is logged only at debug level and null is returned, so the
        	// component factory then receives a null context.
        	logger.debug(e);
            return null;
        }
    }

}
