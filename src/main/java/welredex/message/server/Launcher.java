/*
 * Starts the QA server process by gathering settings, preparing the database, starting connectors
 * and then loading transmission rules. Each constructor runs the same chain: parseArgs (only for
 * command-line input), then extractArgs, then launchServer, which calls initServer, adjustSchema,
 * the connector loop and initTransmissionRules in that order. Settings are resolved in priority
 * order: command line, then system properties, then the server properties file, with each later
 * source only filling values still unset. One data source is created lazily and shared by every
 * connector, the schema step and the rules manager. Connector addresses are collected while the
 * connectors start and are then handed to the rules manager, so connectors must be launched first.
 */
package welredex.message.server;

import welredex.common.Logger;
import welredex.common.sql.MADataSource;
import welredex.message.MessageResources;
import welredex.message.connector.GatewayParameterNames;
import welredex.message.connector.QAConnectorsLauncher;
import welredex.message.repository.DataSourceHelper;
import welredex.message.repository.RepositoryConfigProperties;
import welredex.message.rules.ExecutionManager;
import welredex.message.rules.RuleProcessingException;
import welredex.ml.script.ServerContext;
import welredex.objrepos.ObjectRepositoryException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.varia.LevelRangeFilter;

/*
 * The launcher class for the Message Anywhere QA Server.
 *
 */
public class Launcher
	implements MessageResources.Keys, GatewayParameterNames,
			   ServerConfigProperties, RepositoryConfigProperties
{
	/**
	 * Null until createDataSource first runs, then reused by every later caller.
	 */
	private MADataSource	datasource;
	/**
	 * Set only by the ServerContext constructor; when it is non-null, createDataSource builds an
	 * MLDataSource instead of reading repository settings.
	 */
	private ServerContext	serverContext;
	/**
	 * Null until initServer runs, so the error logging in adjustSchema depends on initServer
	 * having been called first.
	 */
	private Logger            logger;

	/**
	 * Null means no rules file was found in any source, and the rules manager is then fed empty
	 * text.
	 */
	private String    transmissionRulesFile;
	private String    serverPropsFile;

	/**
	 * Holds file paths as Strings, in the order they were given.
	 */
	private Vector    connectorPropsFiles  = new Vector();
	/**
	 * Filled from each connector file's welredex.connector.address, in file order, and passed to
	 * ExecutionManager.
	 */
	private Vector    connectorAddresses   = new Vector();
	/**
	 * Stays empty when no server properties file is given, so every lookup falls back to its
	 * default.
	 */
	private Properties serverProps         = new Properties();

	/**
	 * Wraps each startup failure; the message forms carry localized text built from
	 * MessageResources keys.
	 */
	static public class LauncherException extends Exception
	{
		public LauncherException()
		{
			super();
		}

		public LauncherException(String detailMessage)
		{
			super(detailMessage);
		}

		public LauncherException(Throwable cause)
		{
			super(cause);
		}

		public LauncherException(String message, Throwable cause)
		{
			super(message, cause);
		}
	}

	/**
	 * For embedded use: nothing is parsed from a command line, and the context supplies the
	 * database connection.
	 */
	public Launcher(ServerContext ctx)
		throws LauncherException
	{
		super();

		this.serverContext = ctx;
		extractArgs();
		launchServer();
	}

	/**
	 * Takes all settings from system properties. Without a server context, the data source is
	 * built from the server properties.
	 */
	public Launcher()
		throws LauncherException
	{
		super();

		extractArgs();
		launchServer();
	}

	public Launcher(String [] args)
		throws LauncherException
	{
		super();

		// Must run before extractArgs, which only fills values still null or empty, so
		// command-line values are never overwritten.
		parseArgs(args);
		extractArgs();
		launchServer();
	}

	/**
	 * The main program for the Message Anywhere server process.
	 */
	public static void main (String args[])
		throws LauncherException
	{
		// The instance is not kept, because all startup work happens inside the constructor.
		new Launcher(args);
	}

	private void launchServer()
		throws LauncherException
	{
		// Loads serverProps and creates the logger, and every later step reads one or both of
		// them.
		initServer();
		// Swallows and logs its own errors, so a schema problem does not stop startup.
		adjustSchema();

		for (Enumeration e = connectorPropsFiles.elements(); e.hasMoreElements();)
		{
			String file = (String)e.nextElement();

			try
			{
				FileInputStream is           = new FileInputStream(file);
				Properties      moreprops    = new Properties();

				// Server properties go in first and the connector file loads over them, so a key
				// found in both takes the connector's value: server X=1 and connector X=2 gives 2.
				moreprops.putAll(serverProps);
				try
				{
					moreprops.load(is);
				}
				finally
				{
					// Closed in finally so the stream is released even when load throws; the
					// IOException still reaches the catch below.
					is.close();
				}

				String address = moreprops.getProperty("welredex.connector.address");
				if (address != null)
					connectorAddresses.add(address);

				// Every connector gets the same cached data source.
				new QAConnectorsLauncher(moreprops, createDataSource());
			}
			catch (FileNotFoundException ex)
			{
				// The first unreadable file ends startup; connectors already started from earlier
				// files are not stopped here.
				throw new LauncherException(CONNECTOR_PROPS_FILE_NOT_FOUND.toString(file));
			}
			catch (IOException ex)
			{
				throw new LauncherException(PROBLEM_LOADING_CONNECTOR_PROPS_FILE.toString(file, ex.getMessage()));
			}
		}

		// Runs after the loop so connectorAddresses holds every connector's address.
		initTransmissionRules();
	}

	private void initTransmissionRules()
		throws LauncherException
	{
		if (transmissionRulesFile != null)
		{
			try
			{
				Reader rdr = new FileReader(transmissionRulesFile);
				try
				{
					new ExecutionManager(serverProps, createDataSource(), logger, rdr, connectorAddresses);
				}
				finally
				{
					// The reader is closed once the ExecutionManager constructor returns or
					// throws.
					rdr.close();
				}
			}
			catch (FileNotFoundException ex)
			{
				throw new LauncherException(XMIT_RULES_FILE_NOT_FOUND.toString(transmissionRulesFile));
			}
			catch (IOException ex)
			{
				throw new LauncherException(PROBLEM_LOADING_XMIT_RULES_FILE.toString(transmissionRulesFile, ex.getMessage()));
			}
			catch (ObjectRepositoryException ex)
			{
				throw new LauncherException(NOTIFIER_MGR_INIT_PROB.toString(ex.toString()), ex);
			}
			catch (RuleProcessingException ex)
			{
				throw new LauncherException(NOTIFIER_MGR_INIT_PROB.toString(ex.toString()), ex);
			}
		}
		else
		{
			// Without a rules file, the manager reads an empty reader, and load errors report an
			// empty file name.
			logger.info(MessageResources.Keys.USING_DEFAULT_XMIT_RULES.toString()); //$NON-NLS-1$
			Reader rdr = null;

			try
			{
				rdr = new StringReader("");
				new ExecutionManager(serverProps, createDataSource(), logger, rdr, connectorAddresses);
			}
			catch (ObjectRepositoryException ex)
			{
				throw new LauncherException(PROBLEM_LOADING_XMIT_RULES_FILE.toString("", ex.getMessage()));
			}
			catch (IOException ex)
			{
				throw new LauncherException(PROBLEM_LOADING_XMIT_RULES_FILE.toString("", ex.getMessage()));
			}
			catch (RuleProcessingException ex)
			{
				throw new LauncherException(NOTIFIER_MGR_INIT_PROB.toString(ex.toString()), ex);
			}
		}
	}

	/**
	 * Loads the server properties file, if any, and sets up logging.
	 */
	private void initServer() throws LauncherException
	{
		// Without a server file, the connector list and rules file come only from arguments or
		// system properties.
		if (serverPropsFile != null)
		{
			try
			{
				FileInputStream fis = new FileInputStream(serverPropsFile);
				try
				{
					serverProps.load(fis);
				}
				finally
				{
					fis.close();
				}
			}
			catch (FileNotFoundException ex)
			{
				throw new LauncherException(SERVER_PROPS_FILE_NOT_FOUND.toString(serverPropsFile));
			}
			catch (IOException ex)
			{
				throw new LauncherException(PROBLEM_LOADING_SERVER_PROPS_FILE.toString(serverPropsFile, ex.getMessage()));
			}

			// Used only when neither -cf nor the system property gave any file; otherwise this
			// list is ignored, not merged.
			if (connectorPropsFiles.size() == 0)
			{
				String cpf = serverProps.getProperty("welredex.qa.server.connectorPropertiesFiles");
				if (cpf != null)
				{
					// Splits on commas and trims each entry: "a.props, b.props" yields "a.props"
					// and "b.props".
					StringTokenizer toker = new StringTokenizer(cpf, ","); //$NON-NLS-1$
					while(toker.hasMoreTokens())
					{
						String cfile = toker.nextToken().trim();
						connectorPropsFiles.add(cfile);
					}
				}
			}

			if (transmissionRulesFile == null)
			{
				transmissionRulesFile = serverProps.getProperty("welredex.qa.server.transmissionRulesFile");
			}
		}

		// The level is read from welredex.qa.server.logLevel in serverProps, which may be empty.
		logger = Logger.getLocalizedLogger("QA", serverProps, "welredex.qa.server.logLevel");

		// Add an appender to stdout, for messages up to warning level
		PrintWriter pw1 = new PrintWriter(System.out);
		Appender app1 = new WriterAppender(new PatternLayout("[%c] %m%n"), pw1);
		LevelRangeFilter lrf1 = new LevelRangeFilter();
		// With only a maximum set, every level up to WARN reaches stdout; the stderr filter below
		// takes ERROR and above, so each message goes to exactly one stream.
		lrf1.setLevelMax(Level.WARN);
		app1.addFilter(lrf1);
		app1.setName("stdout");
		logger.addAppender(app1);

		// Add an appender to stderr, for error messages
		PrintWriter pw2 = new PrintWriter(System.err);
		Appender app2 = new WriterAppender(new PatternLayout("[%c] %m%n"), pw2);
		LevelRangeFilter lrf2 = new LevelRangeFilter();
		lrf2.setLevelMin(Level.ERROR);
		app2.addFilter(lrf2);
		app2.setName("stderr");
		logger.addAppender(app2);
	}

	/**
	 * Builds the same logger and stdout/stderr split as initServer and replaces the logger field.
	 */
	private void initLogging()
	{
		logger = Logger.getLocalizedLogger("QA", serverProps, "welredex.qa.server.logLevel");

		// Add an appender to stdout, for messages up to warning level
		PrintWriter pw1 = new PrintWriter(System.out);
		Appender app1 = new WriterAppender(new PatternLayout("[%c] %m%n"), pw1);
		LevelRangeFilter lrf1 = new LevelRangeFilter();
		lrf1.setLevelMax(Level.WARN);
		app1.addFilter(lrf1);
		app1.setName("stdout");
		logger.addAppender(app1);

		// Add an appender to stderr, for error messages
		PrintWriter pw2 = new PrintWriter(System.err);
		Appender app2 = new WriterAppender(new PatternLayout("[%c] %m%n"), pw2);
		LevelRangeFilter lrf2 = new LevelRangeFilter();
		lrf2.setLevelMin(Level.ERROR);
		app2.addFilter(lrf2);
		app2.setName("stderr");
		logger.addAppender(app2);
	}

	/**
	 * Runs the same per-file connector startup as the loop in launchServer, with the same override
	 * and error rules.
	 */
	private void launchConnectors()
		throws LauncherException
	{
		for (Enumeration e = connectorPropsFiles.elements(); e.hasMoreElements();)
		{
			String file = (String)e.nextElement();

			try
			{
				FileInputStream is           = new FileInputStream(file);
				Properties      moreprops    = new Properties();

				moreprops.putAll(serverProps);
				try
				{
					moreprops.load(is);
				}
				finally
				{
					is.close();
				}

				String address = moreprops.getProperty("welredex.connector.address");
				if (address != null)
					connectorAddresses.add(address);

				new QAConnectorsLauncher(moreprops, createDataSource());
			}
			catch (FileNotFoundException ex)
			{
				throw new LauncherException(CONNECTOR_PROPS_FILE_NOT_FOUND.toString(file));
			}
			catch (IOException ex)
			{
				throw new LauncherException(PROBLEM_LOADING_CONNECTOR_PROPS_FILE.toString(file, ex.getMessage()));
			}
		}
	}

	/**
	 * Returns the shared data source, creating it on first use.
	 */
	private MADataSource createDataSource()
		throws LauncherException
	{
		// The cache makes every caller share one data source.
		if (datasource != null)
			return datasource;

		int psCacheSize = 0;
		try
		{
			// Defaults to 20 when unset; a non-numeric value fails startup. The value is passed on
			// only in the server-context branch.
			psCacheSize = Integer.parseInt(serverProps.getProperty("welredex.qa.db.pstmtCacheSize", "20"));
		}
		catch (NumberFormatException ex)
		{
			throw new LauncherException(INVALID_PROPERTY.toString("welredex.qa.db.pstmtCacheSize"));
		}

		// Fixed pool size, used only for the server-context data source.
		int maxConnPoolSize = 20;

		if (serverContext == null)
		{
			// Started on its own: the repository settings in the server properties name the database.
			try
			{
				// Builds the data source from the repository settings in serverProps; a
				// SQLException is wrapped as the cause.
				datasource = new DataSourceHelper().createDataSource(serverProps);
			}
			catch (SQLException ex)
			{
				throw new LauncherException(ex);
			}
		}
		else
			datasource = new MLDataSource(serverContext, psCacheSize, null, maxConnPoolSize);
		return datasource;
	}

	/**
	 * Fills in settings not given on the command line from system properties.
	 */
	private void extractArgs()
	{
		// Fills only the values that parseArgs left unset.
		if (serverPropsFile == null)
		{
			serverPropsFile = System.getProperty("welredex.qa.server.propertiesFile");
		}

		if (connectorPropsFiles.size() == 0)
		{
			String cpf = System.getProperty("welredex.qa.server.connectorPropertiesFiles");
			if (cpf != null)
			{
				StringTokenizer toker = new StringTokenizer(cpf, ","); //$NON-NLS-1$
				while(toker.hasMoreTokens())
				{
					String cfile = toker.nextToken().trim();
					connectorPropsFiles.add(cfile);
				}
			}
		}

		if (transmissionRulesFile == null)
		{
			transmissionRulesFile = System.getProperty("welredex.qa.server.transmissionRulesFile");
		}
	}

	private void parseArgs(String[] args)
	{
		for (int i = 0; i < args.length; i++)
		{
			// "@qa.props" sets the file to "qa.props". This form and -sf write the same field, so
			// the last one given wins.
			if (args[i].startsWith("@"))
			{
				serverPropsFile = args[i].substring(1);
			}
			else if (args[i].equals("-cf") && i + 1 < args.length)
			{
				// The pre-increment consumes the file name, so it is not examined again as an
				// option.
				connectorPropsFiles.add(args[++i]);
			}
			else if (args[i].equals("-sf") && i + 1 < args.length)
			{
				serverPropsFile = args[++i];
			}
			else if (args[i].equals("-xf") && i + 1 < args.length)
			{
				transmissionRulesFile = args[++i];
			}
			else
			{
				// Any unrecognized argument, or an option without its file name, prints the usage
				// text and ends the process with status 0.
				usage();
			}
		}
	}

	/**
	 * Performs schema adjustments needed to support QA.
	 */
	private void adjustSchema()
	{
		Connection conn = null;

		try
		{
			// Uses the shared data source, creating it if needed; failures are logged below.
			conn = createDataSource().getConnection();

			// Examine the product type
			DatabaseMetaData dmd = conn.getMetaData();
			String prod = dmd.getDatabaseProductName();

			// The adjustments run only for products whose name contains "Anywhere"; other
			// databases are left unchanged.
			if (prod.indexOf("Anywhere") != -1) //$NON-NLS-1$
			{
				// Each statement has its own try, so one failure, such as an index that already
				// exists, does not skip the rest; the message prints only when execute returns
				// normally.
				try
				{
					Statement stmt = conn.createStatement();
					stmt.execute("alter table ml_qa_repository_staging  drop unique( seqno )"); //$NON-NLS-1$
					System.out.println("Dropping unique index on ml_qa_repository_staging"); //$NON-NLS-1$
				}
				catch(SQLException ignored) {}

				try
				{
					Statement stmt = conn.createStatement();
					stmt.execute("create index ml_qa_repository_destination on dbo.ml_qa_repository ( destination )"); //$NON-NLS-1$
					System.out.println("Adding index on ml_qa_repository destination column"); //$NON-NLS-1$
				}
				catch(SQLException ignored) {}
				
				try
				{
					Statement stmt = conn.createStatement();
					stmt.execute("create index ml_qa_repository_originator on dbo.ml_qa_repository ( originator )"); //$NON-NLS-1$
					System.out.println("Adding index on ml_qa_repository originator column"); //$NON-NLS-1$
				}
				catch(SQLException ignored) {}

				try
				{
					Statement stmt = conn.createStatement();
					stmt.execute("create index ml_qa_repository_order on dbo.ml_qa_repository ( priority desc, seqo )"); //$NON-NLS-1$
					System.out.println("Adding index on ml_qa_repository priority and seqno columns"); //$NON-NLS-1$
				}
				catch(SQLException ignored) {}
			}
		}
		catch(LauncherException le)
		{
			// Logged, not rethrown, so launchServer goes on to start the connectors.
			logger.error(le);
		}
		catch (SQLException sqle)
		{
			logger.error(sqle);
		}
		finally
		{
			// The connection is closed whether or not the statements succeeded; a close failure is
			// logged.
			if (conn != null)
			{
				try
				{
					conn.close();
				}
				catch(SQLException ex)
				{
					logger.error(ex);
				}
			}
		}
	}

	/**
	 * Prints the command line usage and exits.
	 */
	private void usage()
	{
		System.out.println("java welredex.message.server.Launcher [options]");
		System.out.println("\t@<filename>         Server properties file name");
		System.out.println("\t-cf <filename>      Connector properties file name (maybe specified multiple times)");
		System.out.println("\t-sf <filename>      Server properties file name");
		System.out.println("\t-xf <filename>      Message transmission rules file name");
		// The exit status is 0, even when usage was triggered by a bad argument.
		System.exit(0);
	}
}
