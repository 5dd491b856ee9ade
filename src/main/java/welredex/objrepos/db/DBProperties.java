package welredex.objrepos.db;

/**
 * This interface contains all of the properties used by the
 * ObjReposDB plugins
 * <P><B>Connection Properties</B>
 * <P>The following properties should be used as a means of identifying the
 * connection to be used:<UL>
 * <LI>{@link #DRIVER_CLASS db.driver}
 * <LI>{@link #CONN_URL db.url}
 * <LI>{@link #CONN_UID db.uid}
 * <LI>{@link #CONN_PWD db.pwd.e}
 * <LI>{@link #CONN_CACHE db.connectionCache}
 * <LI>{@link #ON_CONNECTION_SCRIPT db.onConnectScript}
 * <LI>{@link #PSTMT_POOL_SIZE db.preparedStatementPoolSize}
 * </UL><P>If {@link #CONN_CACHE db.connectionCache} is the name of a
 * JNDI connection cache reference, then the other properties are not necessary
 * when connecting. If it isn't, then the protocol used will be JDBC, and the
 * driver class must be identified. (If the driver class is omitted, it may be
 * possible it is on the <CODE>classpath</CODE> already and the plugin will
 * find it without loading it.) The connection URL is also necessary for
 * getting a connection using JDBC, as well as the user ID and possibly a
 * password. (The password is necessary if the user ID requires one.)
 * <P>For {@link #ON_CONNECTION_SCRIPT db.onConnectScript}, it is recommended
 * that the file be used, or else there can be problems with different OSes and
 * file encodings. This script will be executed once when the connection is
 * first acquired. The script should one or more statements terminated with ';'
 * characters, or consist of a single file start with <CODE>'file:'</CODE>.
 * <P><B>Object Repository Properties</B>
 * <P>There is one property that is always required:<UL>
 * <LI>{@link #REPOS_TABNAME db.tabname}
 * </UL><P>The rest of the properties are used for the generation of SQL queries.
 * The database-specific plugins may require additional propeties to create or
 * relogate the tables. If the table is supposed to use nested objects,
 * {@link #CHILD_REPOS_TABNAME db.childTabname} must be identified as well.
 * The table name should include the schema, if necessary. To make this
 * connection to a related table, the two table must be joined on a
 * common column. If the column name is identified,
 * {@link #REPOS_KEY_COL db.keyColumn}, then the join condition will be
 * <CODE>db.tabname.column = db.childTabname.column</CODE>. Otherwise, the
 * {@link #JOIN_CLAUSE db.joinClause} should be provided explicitly.<UL>
 * <LI>{@link #REPOS_TABNAME db.tabname}
 * <LI>{@link #CHILD_REPOS_TABNAME db.childTabname}
 * <LI>{@link #REPOS_KEY_COL db.keyColumn}
 * <LI>{@link #JOIN_CLAUSE db.joinClause}
 * <LI>{@link #REPOS_CREATED_COL db.createdColumn}
 * <LI>{@link #REPOS_EXPIRES_COL db.expiresColumn}
 * <LI>{@link #REPOS_HANDLES_EXPIRY db.handlesOwnExpiry}
 * <LI>{@link #REPOS_SUPPORTS_KEY db.supportsKey}
 * <LI>{@link #REPOS_BIN_STRM_THRESHOLD db.binStreamThreshold}
 * <LI>{@link #REPOS_BLOB_THRESHOLD db.blobThreshold}
 * <LI>{@link #REPOS_CHAR_STRM_THRESHOLD db.charStreamThreshold}
 * <LI>{@link #REPOS_CLOB_THRESHOLD db.clobThreshold}
 * <LI>{@link #REPOS_COLUMN_CASE db.columnCase}
 * <LI>{@link #DELETE_CORRNAME_VARIATION db.deleteCorrNameVariation}
 * </UL>
 */
public interface DBProperties
{

    /** Prefix for all of the DB properties */
    String DB_PREFIX = "db.";

    /** JNDI connection cache name */
    String CONN_CACHE = DB_PREFIX + "connectionCache";

    /** Native JNDI connection cache name */
    String NATIVE_CONN_CACHE = DB_PREFIX + "nativeConnectionCache";

    /** JDBC driver class name */
    String DRIVER_CLASS = DB_PREFIX + "driver";

    /** Connection URL */
    String CONN_URL = DB_PREFIX + "url";

    /** Connection User ID */
    String CONN_UID = DB_PREFIX + "uid";

    /** Connection password, encrypted */
    String CONN_PWD = DB_PREFIX + "pwd.e";

    /** Object repository table name */
    String REPOS_TABNAME = DB_PREFIX + "tabname";

    /** Object repository child table name */
    String CHILD_REPOS_TABNAME = DB_PREFIX + "childTabname";

    /** Object repository key column name */
    String REPOS_KEY_COL = DB_PREFIX + "keyColumn";

    /** Object repository join clause.
      * If provided, the clause must be enclosed within parenthesis, and
      * include the table and child-table names if desired. */
    String JOIN_CLAUSE = DB_PREFIX + "joinClause";

    /** Object repository created date column name */
    String REPOS_CREATED_COL = DB_PREFIX + "createdColumn";

    /** Object repository expiration date column name */
    String REPOS_EXPIRES_COL = DB_PREFIX + "expiresColumn";

    /** Whether the object repository will handle it's own
      * expiration requirements. If false (default) the
      * ObjReposManager will remove expired entries. */
    String REPOS_HANDLES_EXPIRY = DB_PREFIX + "handlesOwnExpiry";

    /** Whether the object repository supports a 'key' column / update */
    String REPOS_SUPPORTS_KEY = DB_PREFIX + "supportsKey";

    /** Object repository prepared statement / connection pool size */
    String PSTMT_POOL_SIZE = DB_PREFIX + "preparedStatementPoolSize";

    /** Object repository on-connect script */
    String ON_CONNECTION_SCRIPT = DB_PREFIX + "onConnectScript";

    /** Object repository connection policy */
    String CONN_POLICY = DB_PREFIX + "connectionPolicy";

    /** Byte[] stream threshold. May be different than
      * <UL><LI>binary stream threshold (for database-specific tweaking),
      * <LI>blob threshold (for SAP), and
      * <LI>LONG VARBINARY threshold (for database-specific tweaking)</UL> */
    String REPOS_BIN_STRM_THRESHOLD = DB_PREFIX + "binStreamThreshold";

    /** Blob threshold. May be different than (if applicable)
      * <UL><LI>object stream threshold (for SAP), and
      * <LI>image threshold (for database-specific tweaking)</UL> */
    String REPOS_BLOB_THRESHOLD = DB_PREFIX + "blobThreshold";

    /** Char[] stream threshold. May be different than
      * <UL><LI>char/Reader stream threshold (for database-specific tweaking),
      * <LI>CLOB threshold (for SAP), and
      * <LI>clob threshold (for database-specific tweaking)</UL> */
    String REPOS_CHAR_STRM_THRESHOLD = DB_PREFIX + "charStreamThreshold";

    /** CLOB threshold. May be different than (if applicable)
      * <UL><LI>text threshold (for SAP), and
      * <LI>LONG CHAR? (for database-specific tweaking)</UL> */
    String REPOS_CLOB_THRESHOLD = DB_PREFIX + "clobThreshold";

    /** Object repository column name case.
      * Becomes important for Nested objects, where values in one table
      * may be passed as parameters to one in a nested table. The value
      * of REPOS_COLUMN_CASE_* values lists either expected name case,
      * or how to transform column names in queries to generic JDBC
      * definitions. */
    String REPOS_COLUMN_CASE = DB_PREFIX + "columnCase";

    /** DELETE ... FROM or DELETE .. FROM tab ... */
    String DELETE_CORRNAME_VARIATION = DB_PREFIX + "deleteCorrNameVariation";

    /** Default JNDI connection cache name */
    String DEFAULT_CONN_CACHE = "jdbc/ConnCache";

    /** Default JDBC driver class name */
    String DEFAULT_DRIVER_CLASS = "com.sybase.jdbc2.jdbc.SybDriver";

    /** Default JDBC connection URL */
    String DEFAULT_CONN_URL = "jdbc:sybase:Tds:localhost:4297";

    /** Default connection user ID */
    String DEFAULT_CONN_UID = "dba";

    /** Default connection password */
    String DEFAULT_CONN_PWD = "sql";

    /** Default prepared statement / connection pool size */
    String DEFAULT_PSTMT_POOL_SIZE = "20";

    /** Single-connection policy */
    String SINGLE_CONN_POLICY = "single";

    /** Pooled-connections policy */
    String POOL_CONN_POLICY = "pool";

    /** Default connection policy */
    String DEFAULT_CONN_POLICY = POOL_CONN_POLICY;

    /** Constant property value to specify the byte[] stream threshold and
      * other related thresholds are to use the buffer/maximum cell size. */
    String REPOS_BIN_STRM_THRESHOLD_DEFAULT = "-1";

    /** Constant property value to specify the blob threshold and
      * other related thresholds are to use the buffer/maximum cell size. */
    String REPOS_BLOB_THRESHOLD_DEFAULT = "-1";

    /** Constant property value to specify the char stream threshold and
      * other related thresholds are to use the buffer/maximum cell size. */
    String REPOS_CHAR_STRM_THRESHOLD_DEFAULT = "-1";

    /** Constant property value to specify the clob threshold and
      * other related thresholds are to use the buffer/maximum cell size. */
    String REPOS_CLOB_THRESHOLD_DEFAULT = "-1";

    /** Table / Column names are lower-case, pass-through. */
    String REPOS_COLUMN_CASE_LOWER = "1";

    /** Table / Column names are upper-case, pass-through. */
    String REPOS_COLUMN_CASE_UPPER = "2";

    /** Table / Column names require mixed-case, pass-through. */
    String REPOS_COLUMN_CASE_MIXED = "3";

    /** Use default handling of identifier case */
    String REPOS_COLUMN_CASE_DEFAULT = REPOS_COLUMN_CASE_LOWER;

    /** Use SQL Anywhere DELETE FROM <table> variation. */
    String DELETE_CORRNAME_VARIATION_ASA = "ASA";

    /** Use SQL Server DELETE <table> FROM <table> variation. */
    String DELETE_CORRNAME_VARIATION_SS = "SS";

    /** Use default DELETE correlation name variation */
    String DELETE_CORRNAME_VARIATION_DEFAULT = DELETE_CORRNAME_VARIATION_ASA;

}

// EOF
