package welredex.message.repository;

import welredex.common.sql.MADataSource;
import welredex.message.connector.GatewayParameterNames;

import java.sql.SQLException;
import java.util.Properties;

/**
 * Makes the data source of the repository from the welredex.connector.repository.db.* keys.
 */
public class DataSourceHelper
{
    /**
     * Loads the driver class (REPOS_DRIVER, if set) and makes a connection pool on REPOS_URL
     * with the user REPOS_UID and the password REPOS_PWD.
     */
    public MADataSource createDataSource(Properties p) throws SQLException
    {
        String driver = p.getProperty(GatewayParameterNames.REPOS_DRIVER);
        if (driver != null)
        {
            try
            {
                Class.forName(driver);
            }
            catch (ClassNotFoundException e)
            {
                throw new SQLException(e.toString());
            }
        }
        return MADataSource.createDataSource(p.getProperty(GatewayParameterNames.REPOS_URL),
          p.getProperty(GatewayParameterNames.REPOS_UID),
          p.getProperty(GatewayParameterNames.REPOS_PWD), 1, 10, null, 0);
    }
}
