/*
 * Stand-in for the sync server that hosts this code: the context the host hands to the code it
 * loads. Only what the code calls: a new JDBC connection to the host's consolidated database.
 */
package welredex.ml.script;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ServerContext
{
    private String url;
    private String user;
    private String pwd;
    
    public ServerContext(String url, String user, String pwd)
    {
        this.url = url;
        this.user = user;
        this.pwd = pwd;
    }
    
    public Connection makeConnection() throws FatalException
    {
        try
        {
            return DriverManager.getConnection(url, user, pwd);
        }
        catch (SQLException e)
        {
            throw new FatalException(e.getMessage());
        }
    }
}
