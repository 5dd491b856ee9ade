package welredex.objrepos.db;

import welredex.objrepos.ObjectRepositoryException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The <CODE>ObjectSQLHelper</CODE> interface
 * is used by the database implementation of the generic object
 * repository to govern object to prepared statement and result set to object
 * conversion.
 */

public interface ObjectSQLHelper
{
    /**
     * Take an input object and override the input or insert statement parameters
     * with the object data.  Statement will then be executed.
     * @param obj input object
     * @param stmt statement into which the input object data is placed
     * @exception ObjectRepositoryException error encountered by the repository
     * @exception SQLException error encountered during SQL processing
     */
    public void objectToInsertStatement(Object obj,
					PreparedStatement stmt)
	throws ObjectRepositoryException, SQLException;

    /**
     * Take an input object and override the update statement parameters
     * with the object data.  Statement will then be executed.
     * @param obj input object
     * @param stmt statement into which the input object data is placed
     * @exception ObjectRepositoryException error encountered by the repository
     * @exception SQLException error encountered during SQL processing
     */
    public int objectToUpdateStatement(Object obj,
				     PreparedStatement stmt)
	throws ObjectRepositoryException, SQLException;

    /**
     * Take a result set and extract values into an object.
     * @param rs result set with row to extract into object
     * @param obj object to update with result set row or null to create new
     * @returns object which is same as input object updated or a new object if there was none
     * @exception ObjectRepositoryException error encountered by the repository
     * @exception SQLException error encountered during SQL processing
     */
    public Object resultSetToObject(ResultSet rs,
				    Object obj)
	throws ObjectRepositoryException, SQLException;

}
