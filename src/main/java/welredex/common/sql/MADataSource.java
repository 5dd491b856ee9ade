/*
 * Hands out pooled JDBC connections wrapped as MAConnection objects, whose close returns them to
 * the pool instead of closing them. Both createDataSource forms build a PooledDataSource, which
 * takes physical connections either from a wrapped DataSource or from DriverManager with a URL,
 * user and password. getConnection and the close of each handed-out wrapper share one monitor on
 * the pool, which guards the idle stack, the open count and a generation number. A waiting
 * getConnection is woken when a wrapper is closed or the pool is reset. reset closes idle
 * connections and advances the generation, so wrappers handed out earlier are closed for good when
 * given back.
 */
package welredex.common.sql;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.concurrent.Executor;

import javax.sql.DataSource;

/**
 * The base of the message agent data sources. Connections are handed out as <CODE>MAConnection</CODE>
 * wrappers, whose <CODE>close</CODE> gives the connection back instead of closing it.
 */
public abstract class MADataSource implements DataSource
{
    /**
     * Subclasses read it directly; the pool passes -1.
     */
    protected int dbid;
    /**
     * For the pool this is the JDBC URL given to DriverManager, and null when a DataSource is
     * wrapped.
     */
    protected String name;
    
    public MADataSource(int dbid, String name)
    {
        this.dbid = dbid;
        this.name = name;
    }
    
    /**
     * Drops the connections this data source keeps, after an error on one of them.
     */
    public void reset()
    {
    }
    
    /**
     * Prepares a new physical connection before it is first handed out.
     */
    protected void initConnection(Connection conn) throws SQLException
    {
    }
    
    /**
     * Wraps a data source, taking connections from it and giving them back to a pool.
     *
     * @param   ds                  The data source to wrap.
     * @param   connPolicy          1 to use a single connection, 0 to pool connections.
     * @param   psCacheSize         The size of the prepared statement cache (not used).
     * @param   onConnectScript     Statements, separated by ';', run on each new connection; or null.
     */
    public static MADataSource createDataSource(DataSource ds, int connPolicy, int psCacheSize, String onConnectScript)
        throws SQLException
    {
        // A policy of 1 caps the pool at one connection, so callers take turns; any other value
        // leaves it unbounded. No validation query is set and the wait timeout is 0, so a caller
        // blocked at the cap waits without limit.
        return new PooledDataSource(ds, null, null, null, connPolicy == 1 ? 1 : Integer.MAX_VALUE, null, 0, onConnectScript);
    }
    
    /**
     * Creates a pool of connections to a database URL.
     *
     * @param   validationQuery         A query run on an idle connection before it is handed out again; or null.
     * @param   denyConnectionTimeout   The seconds to wait for a free connection; 0 waits without limit.
     */
    public static MADataSource createDataSource(String url, String user, String pwd, int minConnections, int maxConnections, String validationQuery, int denyConnectionTimeout)
        throws SQLException
    {
        // Nothing is wrapped, so each new physical connection comes from DriverManager with this
        // URL and these credentials, and no on-connect script is run.
        return new PooledDataSource(null, url, user, pwd, maxConnections, validationQuery, denyConnectionTimeout, null);
    }
    
    /**
     * No java.util.logging parent is exposed; the call always throws
     * SQLFeatureNotSupportedException.
     */
    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
    
    /**
     * Only this object itself can be unwrapped; if it is not an instance of iface, the
     * SQLException carries the interface name as its message.
     */
    public Object unwrap(Class iface) throws SQLException
    {
        if (iface.isInstance(this)) return this;
        throw new SQLException(iface.getName());
    }
    
    public boolean isWrapperFor(Class iface) throws SQLException
    {
        return iface.isInstance(this);
    }
    
    /**
     * The pool behind both <CODE>createDataSource</CODE> forms.
     */
    private static class PooledDataSource extends MADataSource
    {
        /**
         * When set, physical connections come from it and the URL and credentials go unused.
         */
        private DataSource ds;
        private String user;
        private String pwd;
        private int maxConnections;
        private String validationQuery;
        private int denyConnectionTimeout;
        private String onConnectScript;
        /**
         * Physical connections counted against maxConnections in the current generation, whether
         * handed out or idle; it drops when an idle connection fails its check, and reset sets it
         * to 0.
         */
        private int open;
        /**
         * Advanced by reset; each wrapper remembers the value it was created under, and a mismatch
         * on close means the connection is closed rather than pooled.
         */
        private int generation;
        /**
         * Idle wrappers; as a stack, it hands out the most recently returned one first.
         */
        private Stack idle = new Stack();
        
        PooledDataSource(DataSource ds, String url, String user, String pwd, int maxConnections, String validationQuery, int denyConnectionTimeout, String onConnectScript)
        {
            super(-1, url);
            this.ds = ds;
            this.user = user;
            this.pwd = pwd;
            // A limit of 0 or less means no limit.
            this.maxConnections = maxConnections <= 0 ? Integer.MAX_VALUE : maxConnections;
            this.validationQuery = validationQuery;
            this.denyConnectionTimeout = denyConnectionTimeout;
            this.onConnectScript = onConnectScript;
        }
        
        /**
         * Works in three steps under the pool's monitor: it waits while nothing is idle and the
         * limit is reached, then reuses the newest idle connection that passes isUsable, and only
         * if none is left opens a new physical connection.
         */
        public synchronized Connection getConnection() throws SQLException
        {
            // The 1000L keeps the product in long arithmetic, so a large timeout cannot overflow
            // int; with a timeout of 5 the deadline is 5000 ms from now.
            long deadline = System.currentTimeMillis() + denyConnectionTimeout * 1000L;
            // Loops rather than waiting once, because a woken thread may find that another caller
            // has already taken the freed connection.
            while (idle.empty() && open >= maxConnections)
            {
                // wait(0) means no time limit; otherwise the wait is the time left, e.g. 3200 ms
                // if 1800 ms of a 5 s timeout have passed.
                long wait = denyConnectionTimeout <= 0 ? 0 : deadline - System.currentTimeMillis();
                // Reached once the deadline has passed and still no connection is free.
                if (denyConnectionTimeout > 0 && wait <= 0) throw new SQLException("All connections in use");
                try
                {
                    // Releases the monitor while waiting, which lets a wrapper's close or reset
                    // take it and wake this thread.
                    wait(wait);
                }
                catch (InterruptedException e)
                {
                    // The interrupt is reported as an SQLException that holds only the message of
                    // the InterruptedException.
                    throw new SQLException(e.getMessage());
                }
            }
            while (!idle.empty())
            {
                MAConnection conn = (MAConnection)idle.pop();
                // A usable idle wrapper is returned as it is and keeps its place in the open
                // count.
                if (isUsable(conn)) return conn;
                // A dead connection no longer counts, which frees room for the new one opened
                // below.
                open--;
                try
                {
                    // Closing a connection that has already failed may throw; that is ignored so
                    // the loop can try the next idle one.
                    conn.forceClose();
                }
                catch (SQLException e)
                {
                    // already unusable
                }
            }
            // With no DataSource wrapped, name holds the URL given at construction.
            Connection c = ds != null ? ds.getConnection() : DriverManager.getConnection(name, user, pwd);
            // Runs the on-connect script first; if it throws, open is not incremented and the
            // caller gets the SQLException.
            initConnection(c);
            open++;
            // Captured so the wrapper can tell on close whether reset ran while it was handed out.
            final int gen = generation;
            // Type 0 is passed for every pooled wrapper.
            return new MAConnection(c, 0)
            {
                public void close() throws SQLException
                {
                    // The base close does nothing, so the physical connection stays open.
                    super.close();
                    synchronized (PooledDataSource.this)
                    {
                        // A wrapper from an older generation is closed rather than pooled, since
                        // reset already dropped it from the count; the contains check keeps a
                        // second close of the same wrapper from pushing it twice.
                        if (gen != generation) forceClose();
                        else if (!idle.contains(this)) idle.push(this);
                        // Wakes one caller waiting in getConnection for a free connection.
                        PooledDataSource.this.notify();
                    }
                }
            };
        }
        
        /**
         * A connection is usable when it is not closed and, if a validation query is set, that
         * query runs without error; any SQLException along the way counts as unusable.
         */
        private boolean isUsable(MAConnection conn)
        {
            try
            {
                if (conn.isClosed()) return false;
                if (validationQuery != null)
                {
                    Statement stmt = conn.createStatement();
                    try
                    {
                        stmt.execute(validationQuery);
                    }
                    finally
                    {
                        // Closed in finally so that a failing validation query does not leave the
                        // statement open.
                        stmt.close();
                    }
                }
                return true;
            }
            catch (SQLException e)
            {
                return false;
            }
        }
        
        /**
         * Runs each piece of the script between semicolons, trimmed and in order, on one
         * statement; e.g. "a; ;b" runs a then b and skips the empty piece. A failing piece stops
         * the rest and its exception propagates.
         */
        protected void initConnection(Connection conn) throws SQLException
        {
            if (onConnectScript == null) return;
            Statement stmt = conn.createStatement();
            try
            {
                StringTokenizer st = new StringTokenizer(onConnectScript, ";");
                while (st.hasMoreTokens())
                {
                    String sql = st.nextToken().trim();
                    if (sql.length() > 0) stmt.execute(sql);
                }
            }
            finally
            {
                stmt.close();
            }
        }
        
        /**
         * Closes the idle connections. Connections handed out are closed when they are given back
         * after the reset, as they no longer count.
         */
        public synchronized void reset()
        {
            // Only idle connections are closed here; ones currently handed out are closed when
            // given back, because their generation no longer matches.
            while (!idle.empty())
            {
                try
                {
                    ((MAConnection)idle.pop()).forceClose();
                }
                catch (SQLException e)
                {
                    // ignore
                }
            }
            // Outstanding connections stop counting, so new ones may be opened up to the limit
            // straight away.
            open = 0;
            generation++;
            // All waiters are woken, because open is now 0 and each of them may now open a
            // connection.
            notifyAll();
        }
        
        /**
         * Credentials are fixed at construction; this form throws UnsupportedOperationException.
         */
        public Connection getConnection(String user, String pwd) throws SQLException
        {
            throw new UnsupportedOperationException();
        }
        
        /**
         * No log writer or login timeout is kept: the setters discard their argument, and the
         * getters return null and 0.
         */
        public java.io.PrintWriter getLogWriter() throws SQLException
        {
            return null;
        }
        
        public void setLogWriter(java.io.PrintWriter out) throws SQLException
        {
        }
        
        public void setLoginTimeout(int seconds) throws SQLException
        {
        }
        
        public int getLoginTimeout() throws SQLException
        {
            return 0;
        }
    }
    
    /**
     * A connection handed out by a message agent data source. Each call goes to the physical
     * connection, but <CODE>close</CODE> leaves it open for the data source to hand out again;
     * <CODE>forceClose</CODE> closes it.
     */
    public static class MAConnection implements Connection
    {
        /**
         * The physical connection; every JDBC call below is passed straight to it.
         */
        protected Connection conn;
        protected int type;
        
        public MAConnection(Connection conn, int type)
        {
            this.conn = conn;
            this.type = type;
        }
        
        /**
         * Gives the connection back; the physical connection stays open. Data sources that pool
         * their connections override this and call it.
         */
        public void close() throws SQLException
        {
        }
        
        /**
         * Closes the physical connection, unlike close; the pool calls it for dead, reset or
         * outdated connections.
         */
        public void forceClose() throws SQLException
        {
            conn.close();
        }
        
        /**
         * Each method from here on delegates unchanged, so statements and transactions act on the
         * physical connection, and settings such as auto-commit and isolation carry over to the
         * next borrower.
         */
        public Statement createStatement() throws SQLException { return conn.createStatement(); }
        public PreparedStatement prepareStatement(String sql) throws SQLException { return conn.prepareStatement(sql); }
        public CallableStatement prepareCall(String sql) throws SQLException { return conn.prepareCall(sql); }
        public String nativeSQL(String sql) throws SQLException { return conn.nativeSQL(sql); }
        public void setAutoCommit(boolean b) throws SQLException { conn.setAutoCommit(b); }
        public boolean getAutoCommit() throws SQLException { return conn.getAutoCommit(); }
        public void commit() throws SQLException { conn.commit(); }
        public void rollback() throws SQLException { conn.rollback(); }
        public boolean isClosed() throws SQLException { return conn.isClosed(); }
        public DatabaseMetaData getMetaData() throws SQLException { return conn.getMetaData(); }
        public void setReadOnly(boolean b) throws SQLException { conn.setReadOnly(b); }
        public boolean isReadOnly() throws SQLException { return conn.isReadOnly(); }
        public void setCatalog(String s) throws SQLException { conn.setCatalog(s); }
        public String getCatalog() throws SQLException { return conn.getCatalog(); }
        public void setTransactionIsolation(int i) throws SQLException { conn.setTransactionIsolation(i); }
        public int getTransactionIsolation() throws SQLException { return conn.getTransactionIsolation(); }
        public SQLWarning getWarnings() throws SQLException { return conn.getWarnings(); }
        public void clearWarnings() throws SQLException { conn.clearWarnings(); }
        public Statement createStatement(int a, int b) throws SQLException { return conn.createStatement(a, b); }
        public PreparedStatement prepareStatement(String sql, int a, int b) throws SQLException { return conn.prepareStatement(sql, a, b); }
        public CallableStatement prepareCall(String sql, int a, int b) throws SQLException { return conn.prepareCall(sql, a, b); }
        public Map getTypeMap() throws SQLException { return conn.getTypeMap(); }
        public void setTypeMap(Map map) throws SQLException { conn.setTypeMap(map); }
        public void setHoldability(int i) throws SQLException { conn.setHoldability(i); }
        public int getHoldability() throws SQLException { return conn.getHoldability(); }
        public Savepoint setSavepoint() throws SQLException { return conn.setSavepoint(); }
        public Savepoint setSavepoint(String s) throws SQLException { return conn.setSavepoint(s); }
        public void rollback(Savepoint sp) throws SQLException { conn.rollback(sp); }
        public void releaseSavepoint(Savepoint sp) throws SQLException { conn.releaseSavepoint(sp); }
        public Statement createStatement(int a, int b, int c) throws SQLException { return conn.createStatement(a, b, c); }
        public PreparedStatement prepareStatement(String sql, int a, int b, int c) throws SQLException { return conn.prepareStatement(sql, a, b, c); }
        public CallableStatement prepareCall(String sql, int a, int b, int c) throws SQLException { return conn.prepareCall(sql, a, b, c); }
        public PreparedStatement prepareStatement(String sql, int a) throws SQLException { return conn.prepareStatement(sql, a); }
        public PreparedStatement prepareStatement(String sql, int[] a) throws SQLException { return conn.prepareStatement(sql, a); }
        public PreparedStatement prepareStatement(String sql, String[] a) throws SQLException { return conn.prepareStatement(sql, a); }
        public Clob createClob() throws SQLException { return conn.createClob(); }
        public Blob createBlob() throws SQLException { return conn.createBlob(); }
        public NClob createNClob() throws SQLException { return conn.createNClob(); }
        public SQLXML createSQLXML() throws SQLException { return conn.createSQLXML(); }
        public boolean isValid(int timeout) throws SQLException { return conn.isValid(timeout); }
        public void setClientInfo(String k, String v) throws SQLClientInfoException { conn.setClientInfo(k, v); }
        public void setClientInfo(Properties p) throws SQLClientInfoException { conn.setClientInfo(p); }
        public String getClientInfo(String k) throws SQLException { return conn.getClientInfo(k); }
        public Properties getClientInfo() throws SQLException { return conn.getClientInfo(); }
        public Array createArrayOf(String t, Object[] o) throws SQLException { return conn.createArrayOf(t, o); }
        public Struct createStruct(String t, Object[] o) throws SQLException { return conn.createStruct(t, o); }
        public void setSchema(String s) throws SQLException { conn.setSchema(s); }
        public String getSchema() throws SQLException { return conn.getSchema(); }
        public void abort(Executor e) throws SQLException { conn.abort(e); }
        public void setNetworkTimeout(Executor e, int ms) throws SQLException { conn.setNetworkTimeout(e, ms); }
        public int getNetworkTimeout() throws SQLException { return conn.getNetworkTimeout(); }
        /**
         * Unlike the data source's unwrap, this asks the physical connection, so it unwraps to the
         * driver's types rather than to this wrapper.
         */
        public Object unwrap(Class iface) throws SQLException { return conn.unwrap(iface); }
        public boolean isWrapperFor(Class iface) throws SQLException { return conn.isWrapperFor(iface); }
    }
}
