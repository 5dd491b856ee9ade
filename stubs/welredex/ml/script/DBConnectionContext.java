/*
 * Stand-in for the sync server that hosts this code: the context of a synchronization script,
 * which gives the script the connection the synchronization runs on.
 */
package welredex.ml.script;

import java.sql.Connection;

public interface DBConnectionContext
{
    public Connection getConnection();
}
