package welredex.objrepos.db;

import welredex.common.sql.SQLHelper;

import java.util.Properties;

/**
 * The <CODE>TableSchemaHelper</CODE> class implements the <CODE>SchemaHelper</CODE> interface
 * using a database table.
 */

public class TableSchemaHelper implements SchemaHelper, DBProperties
{
    protected String tabName;
    protected String corrName;
    protected String [] insertCols;
    protected String [] updateCols;
    protected boolean deleteCorrNameASA;
    protected boolean deleteCorrNameSS;
    /**
     * Shared by every instance as the select list of both count queries, so its single element
     * must not be changed; the count comes back in the first column.
     */
    private static final String [] CNT_AGG = {"count(*)"};

    /**
     * construct table schema from table name and column names.  This is often used for data
     * tables and views.
     * @param prop properties
     * @param tabName name of table
     * @param corrName correlation name of table (or null if none)
     * @param insertCols list of columns for insert statement
     * @param updateCols list of columns for update statement
     */
    public TableSchemaHelper(Properties prop, String tabName, String corrName, String [] insertCols, String[] updateCols)
    {
	this.tabName = tabName;
	// The variation defaults to ASA when the property is absent. At most one of the two flags is
	// true; any other value leaves both false, so deletes take the plain form.
	this.deleteCorrNameASA = prop.getProperty(DELETE_CORRNAME_VARIATION, DELETE_CORRNAME_VARIATION_DEFAULT).equals(DELETE_CORRNAME_VARIATION_ASA);
	this.deleteCorrNameSS = prop.getProperty(DELETE_CORRNAME_VARIATION, DELETE_CORRNAME_VARIATION_DEFAULT).equals(DELETE_CORRNAME_VARIATION_SS);
	this.corrName = corrName;
	this.insertCols = insertCols;
	this.updateCols = updateCols;
    }


    /**
     * construct table schema from table name and column names.  This is often used for data
     * tables and views.  This constructor is used when a correlation name is not needed.
     * @param prop properties
     * @param insertCols list of columns for insert statement
     * @param updateCols list of columns for update statement
     */
    public TableSchemaHelper(Properties prop, String [] insertCols, String[] updateCols)
    {
	// The table name comes from db.tabname here. corrName stays null and deleteCorrNameSS stays
	// false, so deletes by condition always take the last branch.
	this.tabName = prop.getProperty(REPOS_TABNAME);
	this.deleteCorrNameASA = prop.getProperty(DELETE_CORRNAME_VARIATION, DELETE_CORRNAME_VARIATION_DEFAULT).equals(DELETE_CORRNAME_VARIATION_ASA);
	this.insertCols = insertCols;
	this.updateCols = updateCols;
    }

    /**
     * get an insert statement with all the necessary parameters as defined by
     * this schema.
     * @returns string with insert statement
     */
    public String getInsertStatement()
    {
	StringBuffer str = new StringBuffer();
	SQLHelper.insert(str, tabName, insertCols);
	return str.toString();
    }

    /**
     * get a query for setting up a result set based on a where clause.
     * @param cond where clause
     * @param orderBy array of column names
     * @returns string with query statement
     */
    public String getSelectByConditionStatement(String cond, String[] orderBy)
    {
	StringBuffer str = new StringBuffer();
	SQLHelper.select(str, tabName, corrName, null, cond, orderBy);
	return str.toString();
    }

    /**
     * get a query to get a count based on a where clause.  count will be returned
     * in first column.
     * @param cond where clause
     * @returns string with query statement
     */
    public String getCountByConditionStatement(String cond)
    {
	StringBuffer str = new StringBuffer();
	// No order by is passed, since the count query returns a single row.
	SQLHelper.select(str, tabName, corrName, CNT_AGG, cond, null);
	return str.toString();
    }

    /**
     * get an update statement with all the necessary parameters as defined by
     * this schema.
     * @param cond where clause
     * @returns string with update statement
     */
    public String getUpdateByConditionStatement(String cond)
    {
	StringBuffer str = new StringBuffer();
	SQLHelper.update(str, tabName, updateCols, cond);
	return str.toString();
    }


    /**
     * get an update statement with all the necessary parameters as defined by
     * this schema.
     * @param cond where clause
     * @param updFields array of update fields
     * @returns string with update statement
     */
    public String getUpdateFieldsByConditionStatement(String cond,
						      String[] updFields)
    {
	StringBuffer str = new StringBuffer();
	// updFields replaces updateCols. Parameters must then be bound in the order of updFields, not
	// the order of the schema's update columns.
	SQLHelper.update(str, tabName, updFields, cond);
	return str.toString();

    }


    /**
     * get a delete statement based on a where condition.
     * @param cond where clause
     * @returns string with delete statement
     */
     public String getDeleteByConditionStatement(String cond)
     {
	 StringBuffer stmt = new StringBuffer();
	 // The corrName branches apply only when a correlation name was given; with corrName null
	 // every variation builds the same statement.
	 if (deleteCorrNameASA && corrName != null)
	 {
	     //ASA form: delete from table from table corrName where cond
	     stmt.append("delete ");
	     // The first from names the target table alone. The second adds the correlation name so
	     // that cond can refer to it.
	     SQLHelper.from(stmt, tabName, null);
	     SQLHelper.from(stmt, tabName, corrName);
	     SQLHelper.where(stmt, cond);
	 }
	 else if (deleteCorrNameSS && corrName != null)
	 {
	     //SS form: delete corrName from table corrName where cond
	     stmt.append("delete ").append(corrName);
	     SQLHelper.from(stmt, tabName, corrName);
	     SQLHelper.where(stmt, cond);
	 }
	 else
	 {
	     // Reached when corrName is null or when neither variation flag is set.
	     SQLHelper.delete(stmt, tabName, corrName, cond);
	 }
	 return stmt.toString();
     }

    /**
     * get a query for setting up a result set based on a key set.  This set up what is needed
     * to perform query by example.
     * @param key array of column names to set up condition
     * @param orderBy array of column names
     * @returns string with query statement
     */

    public String getSelectByKeysStatement(String[] key, String[] orderBy)
    {
	StringBuffer str = new StringBuffer();
	SQLHelper.select(str, tabName, corrName, null, key, orderBy);
	return str.toString();
    }

    /**
     * get a query to get a count based on a key set.  This set up what is needed
     * to perform query by example.
     * @param key array of column names to set up condition
     * @returns string with query statement
     */

    public String getCountByKeysStatement(String[] key)
    {
	StringBuffer str = new StringBuffer();
	SQLHelper.select(str, tabName, corrName, CNT_AGG, key, null);
	return str.toString();
    }

    /**
     * get a delete statement based on a key set.  This set up what is needed
     * to perform query by example.
     * @param key array of column names to set up condition
     * @returns string with delete statement
     */

    public String getDeleteByKeysStatement(String[] key)
    {
	 StringBuffer str = new StringBuffer();
	 // Unlike the delete by condition, this never uses corrName or the variation flags.
	 SQLHelper.delete(str, tabName, key);
	 return str.toString();
    }

    /**
     * get an update statement with all the necessary parameters as defined by
     * this schema.
     * @param key array of column names to set up condition
     * @returns string with update statement
     */
    public String getUpdateByKeysStatement(String[] key)
    {
	StringBuffer str = new StringBuffer();
	// Uses the update columns fixed at construction, so bound parameters must follow updateCols
	// order.
	SQLHelper.update(str, tabName, updateCols, key);
	return str.toString();

    }

    /**
     * get an update statement with all the necessary parameters as defined by
     * this schema.
     * @param key array of column names to set up condition
     * @param updFields array of update fields
     * @returns string with update statement
     */
    public String getUpdateFieldsByKeysStatement(String[] key, String[] updFields)
    {
	StringBuffer str = new StringBuffer();
	SQLHelper.update(str, tabName, updFields, key);
	return str.toString();
    }
}
