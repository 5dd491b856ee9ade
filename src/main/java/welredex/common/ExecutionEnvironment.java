package welredex.common;

import java.sql.SQLException;
import java.util.Timer;

import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Provides an interface for handling calls which differ across execution
 * environments (i.e. between EAServer, Tomcat, WebLogic, etc.).
 */
public interface ExecutionEnvironment extends ParameterNames
{
    /**
     * Connection handling value indicating that the connection is closed.
     */
    public static final int CLOSE_CONNECTION = 0;
    /**
     * Connection handling value indicating that the connection is kept.
     */
    public static final int KEEP_CONNECTION = 1;

    /**
     * Retrieves an authenticator.
     *
     * @return  The authenticator for this environment.
     */
    Authenticator getAuthenticator();
    /**
     * The installed location of the welreDex Solutions directory on the server.
     */
    String getiAWSDirectory();
    /**
     * The installed location of the Mobile Analytics directory on the server.
     */
    String getMADirectory();
    /**
     * The installed location of the products directory on the server.
     */
    String getInstallDirectory();
    /**
     * Retrieves a configuration parameter.
     *
     * @param   key     The name of the configuration parameter.
     */
    String getInitParameter(String key);
    /**
     * The server directory in which the server configuration is kept or similar.
     */
    String getServerDirectory();
    /**
     * Retrieves an identifying name of the server this is running on. The result is a string suitable for
     * display.
     *
     * @return  An identifying name of the server this is running on.
     */
    String getServerType();
    /**
     * Retrieves a directory where temporary files may be placed.
     */
    String getTemporaryDirectory();
    /**
     * Retrieves a timer object.
     */
    Timer getTimer();
    /**
     * Retrieves a timer object.
     *
     * @param   isDaemon    Does the timer's thread run as a daemon?
     */
    Timer getTimer(boolean isDaemon);
    /**
     * Retrieves a data source by name from the data source cache.
     *
     * @param   dataSourceName  The cache name.
     * @param   minPool The minimum pool size.
     * @param   maxPool The maximum pool size.
     * @param   plugin  The plugin.
     */
    DataSource getDataSourceByCacheName(String dataSourceName, int minPool, int maxPool, String plugin) throws SQLException;
    /**
     * Retrieves a data source by the given name from the JNDI name space.
     *
     * @param   dataSourceName  The lookup name.
     * @param   minPool The minimum pool size.
     * @param   maxPool The maximum pool size.
     * @param   plugin  The plugin.
     */
    DataSource getDataSourceByJNDIName(String dataSourceName, int minPool, int maxPool, String plugin) throws SQLException, NamingException;
    /**
     * Retrieves a data source by the given connection url.
     *
     * @param   url     The connection url.
     * @param   username    The username to authenticate to the database.
     * @param   password    The password to authenticate to the database.
     * @param   minPool The minimum pool size.
     * @param   maxPool The maximum pool size.
     * @param   owner   The owner of the tables on the database.
     * @param   retry   The number of times to retry the initial connection.
     */
    DataSource getDataSourceByConnectionUrl(String url, String username, String password, int minPool, int maxPool, String owner, int retry) throws SQLException;
}
