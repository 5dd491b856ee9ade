package welredex.objrepos.dbbean;

import welredex.objrepos.db.DBProperties;

/**
 * The <CODE>PropertiesDBBean</CODE> interface extends the DBProperties 
 * with the names of the properties that are explicitly needed by
 * the classes in this package.
 */

public interface PropertiesDBBean extends DBProperties
{
    /**
     * Bean classname.
     */
    public final static String REPOS_CLASSNAME = "db.classname";

    /**
     * Classname of bean that is on many side of one to many relationship.
     */
    public final static String CHILD_REPOS_CLASSNAME = "db.childClassname";

    /**
     * Field name within many to one relationship to use for update.
     */
    public final static String CHILD_FIELD = "db.childField";
}
