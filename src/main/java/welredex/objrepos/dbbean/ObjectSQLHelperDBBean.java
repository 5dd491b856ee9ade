package welredex.objrepos.dbbean;

import welredex.objrepos.ObjReposResources;
import welredex.objrepos.ObjectRepositoryException;
import welredex.objrepos.db.ObjectSQLHelper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The <CODE>ObjectSQLHelperDBBean</CODE> implements 
 * <CODE>ObjectSQLHelper</CODE> interface using beans and a BeanHelper object.
 */

public class ObjectSQLHelperDBBean implements ObjectSQLHelper, PropertiesDBBean, ObjReposResources.Keys
{
    private BeanSQLHelper helper;

    /**
     * Create the object to SQL helper for database implementation using beans.
     * @param helper a bean helper to do the actual mappings
     */
    public ObjectSQLHelperDBBean(BeanSQLHelper helper)
    {
	this.helper = helper;
    }

    /**
     * Take an input object and override the input or insert statement parameters
     * with the object data.  Statement will then be executed.
     * @param obj input object
     * @param stmt statement into which the input object data is placed
     * @exception ObjectRepositoryException error encountered by the repository
     */
    public void objectToInsertStatement(Object obj, 
					PreparedStatement stmt)
	throws ObjectRepositoryException
    {
	// Binding starts at parameter index 1, the first placeholder of the statement. The value
	// returned by the helper is dropped here.
	helper.beanToStatement(obj, stmt, 1);
    }

    /**
     * Take an input object and override the update statement parameters
     * with the object data.  Statement will then be executed.
     * @param obj input object
     * @param stmt statement into which the input object data is placed
     * @exception ObjectRepositoryException error encountered by the repository
     */
    public int objectToUpdateStatement( Object obj, 
				      PreparedStatement stmt)
	throws ObjectRepositoryException
    {
	// Returns the helper's result unchanged, with binding again starting at index 1.
	return helper.beanToStatement(obj, stmt, 1);
    }

    /**
     * Take a result set and extract values into an object.
     * @param rs result set with row to extract into object
     * @param obj object or null indicating to create new object
     * @returns object which is same as input object updated or a new object if there was none
     * @exception ObjectRepositoryException error encountered by the repository
     */
    public Object resultSetToObject( ResultSet rs, 
				   Object obj) 
	throws ObjectRepositoryException
    {
	// With no object given, a new bean comes from the helper. Otherwise the caller's object is
	// filled in place and that same object is returned.
	if (obj == null)
	    obj = helper.createBean();

	// rs must already be on a row, because this method never advances the cursor.
	helper.resultSetRowToBean(rs, obj);
	return obj;
    }
}
