package welredex.objrepos.db;

/**
 * The <CODE>SchemaHelper</CODE> interface
 * provides a set of methods that are used to obtain the SQL statements
 * for particular operations.
 */

public interface SchemaHelper
{

    /**
     * get an insert statement with all the necessary parameters as defined by
     * this schema.
     * @returns string with insert statement
     */
    public String getInsertStatement();

    /**
     * get a query for setting up a result set based on a where clause.
     * @param cond where clause
     * @param orderBy array of column names
     * @returns string with query statement
     */
    public String getSelectByConditionStatement(String cond, String[] orderBy);

    /**
     * get a query to get a count based on a where clause.  count will be returned
     * in first column.
     * @param cond where clause
     * @returns string with query statement
     */
    public String getCountByConditionStatement(String cond);

    /**
     * get an update statement with all the necessary parameters as defined by
     * this schema.
     * @param cond where clause
     * @returns string with update statement
     */
    public String getUpdateByConditionStatement(String cond);

    /**
     * get an update statement with all the necessary parameters as defined by
     * this schema.
     * @param cond where clause
     * @param updFields array of update fields
     * @returns string with update statement
     */
    public String getUpdateFieldsByConditionStatement(String cond,
						      String[] updFields);

    /**
     * get a delete statement based on a where condition.
     * @param cond where clause
     * @returns string with delete statement
     */
    public String getDeleteByConditionStatement(String cond);

    /**
     * get a query for setting up a result set based on a key set.  This set up what is needed
     * to perform query by example.
     * @param key array of column names to set up condition
     * @param orderBy array of column names
     * @returns string with query statement
     */

    public String getSelectByKeysStatement(String[] key, String[] orderBy);

    /**
     * get a query to get a count based on a key set.  This set up what is needed
     * to perform query by example.
     * @param key array of column names to set up condition
     * @returns string with query statement
     */

    public String getCountByKeysStatement(String[] key);

    /**
     * get a delete statement based on a key set.  This set up what is needed
     * to perform query by example.
     * @param key array of column names to set up condition
     * @returns string with delete statement
     */

    public String getDeleteByKeysStatement(String[] key);

    /**
     * get an update statement with all the necessary parameters as defined by
     * this schema.
     * @param key array of column names to set up condition
     * @returns string with update statement
     */
    public String getUpdateByKeysStatement(String[] key);

    /**
     * get an update statement with all the necessary parameters as defined by
     * this schema.
     * @param key array of column names to set up condition
     * @param updFields array of update fields
     * @returns string with update statement
     */
    public String getUpdateFieldsByKeysStatement(String[] key, String[] updFields);


}
