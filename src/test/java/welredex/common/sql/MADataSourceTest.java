/*
 * Checks the pooling rules of MADataSource over an in-memory H2 database with room for at most two
 * connections.
 */
package welredex.common.sql;

import java.sql.Connection;

import org.junit.Test;

import static org.junit.Assert.*;

public class MADataSourceTest
{
    /**
     * Reaches the physical connection behind a pooled wrapper, to see whether it is really closed.
     */
    private static Connection physical(Connection c)
    {
        return ((MADataSource.MAConnection)c).conn;
    }
    
    @Test
    public void poolHandsOutClosedConnectionsAgainAndReallyClosesOnReset() throws Exception
    {
        MADataSource ds = MADataSource.createDataSource("jdbc:h2:mem:pool", "sa", "", 1, 2, "select 1", 1);
        Connection a = ds.getConnection();
        Connection b = ds.getConnection();
        try
        {
            ds.getConnection();
            fail("a third connection beyond the maximum");
        }
        catch (java.sql.SQLException e)
        {
            // expected: the pool is full
        }
        // Closing a pooled connection only hands it back: it stays open and the same wrapper is
        // returned on the next request.
        a.close();
        assertFalse(a.isClosed());
        assertSame(a, ds.getConnection());
        
        ((MADataSource.MAConnection)b).forceClose();
        assertTrue(physical(b).isClosed());
        
        Connection held = physical(a);
        a.close();
        // reset really closes the physical connection of a returned wrapper, and later requests
        // get a new wrapper.
        ds.reset();
        assertTrue(held.isClosed());
        assertNotSame(a, ds.getConnection());
    }
}
