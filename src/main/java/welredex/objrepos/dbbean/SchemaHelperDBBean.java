package welredex.objrepos.dbbean;

import welredex.objrepos.db.DBProperties;
import welredex.objrepos.db.TableSchemaHelper;

import java.util.Properties;

/**
  * The <CODE>SchemaHelperDBBean</CODE> class extends the 
  * <CODE>TableSchemaHelper</CODE> class with methods that use
  * beans.
  */

public class SchemaHelperDBBean extends TableSchemaHelper implements DBProperties
{
    /**
     * construct table schema from table name and column names.  This is often used for data
     * tables and views.  This constructor is used when a correlation name is
     * needed.
     * @param prop properties
     * @param tabName name of table
     * @param corrName correlation name of table (or null if none)
     * @param helper BeanSQLHelper used for mapping beans
     */
    public SchemaHelperDBBean(Properties prop, String tabName, String corrName, BeanSQLHelper helper)
    {
	this(prop, tabName, corrName, helper.getWriteColumnNames());
    }


    /**
     * construct table schema from table name and column names.  This is often used for data
     * tables and views.  This constructor is used when a correlation name is not needed.
     * @param prop properties
     * @param helper BeanSQLHelper used for mapping beans
     */
    public SchemaHelperDBBean(Properties prop, BeanSQLHelper helper)
    {
	// The table name comes from db.tabname, as in TableSchemaHelper's constructor without one.
	this(prop, prop.getProperty(REPOS_TABNAME), null, helper.getWriteColumnNames());
    }


    private SchemaHelperDBBean(Properties prop, String tabName, String corrName, String [] cols)
    {
	// The same column array serves as both the insert and update columns, so inserts and updates
	// bind the same fields in the same order.
	super(prop, tabName, corrName, cols, cols);
    }

}
