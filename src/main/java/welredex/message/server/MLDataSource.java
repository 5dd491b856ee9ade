package welredex.message.server;

import welredex.common.sql.MADataSource;
import welredex.ml.script.FatalException;
import welredex.ml.script.ServerContext;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Stack;

/**
 * Connection pool with at most maxConnPoolSize open connections. Closing a handed-out connection
 * returns it to availableConn for reuse.
 */
public class MLDataSource extends MADataSource {

    protected ServerContext sc;

    // this is the number specifying current count of connection
    // objects in use
    private int connPoolSize;

    // this is the number specifying maximum count of connection
    // objects
    private int maxConnPoolSize;

    /**
     * Idle connections returned by close(). The most recently returned one is reused first.
     */
    Stack availableConn = new Stack();

    public MLDataSource(ServerContext sc, int dbid, String dbuser, int maxConnPoolSize) {
        super(dbid, dbuser);
        this.sc = sc;
        this.maxConnPoolSize = maxConnPoolSize;
    }

    public synchronized Connection getConnection() throws SQLException {
        // With nothing idle and the limit reached, this waits once for a close() to notify. An
        // interrupt keeps the thread's interrupt status and fails the call.
        if (availableConn.empty() && connPoolSize == maxConnPoolSize) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new SQLException(e.getMessage());
            }
        }

        // Still nothing idle after the single wait, so fail rather than go over the limit.
        if (availableConn.empty() && connPoolSize == maxConnPoolSize) {
            throw new IllegalStateException("All connections in use");
        }

        // reuse previously allocated connection if its valid
        if (!availableConn.empty()) {
            Connection mc = (Connection) availableConn.pop();
            // A pooled connection found closed is dropped from the count, and a new one is made in
            // its place.
            if (!mc.isClosed()) {
                return mc;
            } else {
                // remove the connection from pool
                connPoolSize--;
            }
        }

        Connection c = null;

        // retry 10 times
        for (int i = 0; i < 10; i++) {
            try {
                c = sc.makeConnection();
                break;
            } catch (FatalException e) {
                // we continue try
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    // An interrupt during the backoff ends all retries at once.
                    throw new SQLException(e1.getMessage());
                }
                if (i == 9) {
                    // we exhausted all chances
                    throw new SQLException(e.getMessage());
                }
            }
        }

        c.setAutoCommit(true);
        initConnection(c);
        // The wrapper's close() puts the wrapper back in the pool, once however often it is
        // closed, and wakes one waiter before the base close runs.
        MADataSource.MAConnection conn = new MADataSource.MAConnection(c, 1) {
            public final void close() throws SQLException {
                // 
                // return the connection to the pool for the reuse
                //
                synchronized (MLDataSource.this) {
                    // Lock the pool itself, since getConnection reads and waits on this monitor.
                    if (!availableConn.contains(this))
                        availableConn.push(this);
                    // there is atleast one connection available
                    // awake any possible thread waiting for
                    // the connection
                    MLDataSource.this.notify();
                }
                super.close();
            }
        };

        // increment the pool size to indicate that we have allocated
        // this connection
        connPoolSize++;

        return conn;
    }

    /**
     * Zeroes the count and force-closes only idle connections. Connections currently handed out
     * are left open.
     */
    public synchronized void reset() {
        connPoolSize = 0;
        while (!availableConn.empty()) {
            MAConnection c = (MAConnection) availableConn.pop();
            try {
                c.forceClose();
            } catch (SQLException e) {
                // ignore
            }
        }
    }

    /**
     * Only the no-argument getConnection is supported. These DataSource methods always throw.
     */
    public Connection getConnection(String username, String password) throws SQLException {
        throw new UnsupportedOperationException();
    }

    public PrintWriter getLogWriter() throws SQLException {
        throw new UnsupportedOperationException();
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
        throw new UnsupportedOperationException();
    }

    public void setLoginTimeout(int seconds) throws SQLException {
        throw new UnsupportedOperationException();
    }

    public int getLoginTimeout() throws SQLException {
        throw new UnsupportedOperationException();
    }

}
