package welredex.objrepos;

import welredex.common.DefaultResourceBundle;

/**
 * The resources class defining the messages used by the object repository
 *
 * @see welredex.common.DefaultResourceBundle
 */
public class ObjReposResources extends DefaultResourceBundle
{
    //******* This section is designed to allow for static creation of the Message classes while still
    // having an easy way to generate a list of the keys

    public static class NoArg extends NoArgMessage
    {
        /**
         * The constructor is package-private, so messages of this type can only be created by code
         * in this package, such as the constants below.
         */
        NoArg(String message, String key)
        {
            super(message, key);
        }
    }
        
    /**
     * Each constant's declared type gives the number of placeholders its pattern fills. Here that
     * is one, {0}.
     */
    public static class OneArg extends OneArgMessage
    {
        OneArg(String message, String key)
        {
            super(message, key);
        }
    }

    /**
     * For patterns with two placeholders, {0} and {1}, passed in that order.
     */
    public static class TwoArg extends TwoArgMessage
    {
        TwoArg(String message, String key)
        {
            super(message, key);
        }
    }

    /**
     * Extends the base Message directly rather than a fixed-argument subclass. Use it for patterns
     * with more than two placeholders.
     */
    public static class ManyArgs extends Message
    {
        ManyArgs(String message, String key)
        {
            super(message, key);
        }
    }

    //lazy programmer's way of getting a list of all the message keys
    public interface Keys
    {
        /**
         * Each entry here must name the constant of the same name below, with the same message
         * type. A constant added below but left out of this interface is missing from any key list
         * built from Keys. Reading any of these fields initializes ObjReposResources, which
         * creates the message objects.
         */
        public static final OneArgMessage DB_INIT_PROB = ObjReposResources.DB_INIT_PROB;
        public static final OneArgMessage DRIVER_LOAD_PROB = ObjReposResources.DRIVER_LOAD_PROB;
        public static final OneArgMessage DB_CONN_PROB = ObjReposResources.DB_CONN_PROB;
        public static final OneArgMessage DB_DISCONN_PROB = ObjReposResources.DB_DISCONN_PROB;
        public static final TwoArgMessage DB_SRCH_COND_PROB = ObjReposResources.DB_SRCH_COND_PROB;
        public static final TwoArgMessage DB_STMT_PROB = ObjReposResources.DB_STMT_PROB;
        public static final OneArgMessage UNLOCALIZED = ObjReposResources.UNLOCALIZED;
        public static final OneArgMessage DEL_EXPIRED = ObjReposResources.DEL_EXPIRED;
        public static final OneArgMessage DEL_EXPIRED_PROB = ObjReposResources.DEL_EXPIRED_PROB;
        public static final TwoArgMessage OBJ_REPOS_OP = ObjReposResources.OBJ_REPOS_OP;
        public static final OneArgMessage OBJ_ADD_PROB = ObjReposResources.OBJ_ADD_PROB;
        public static final NoArgMessage KEY_COLLISION = ObjReposResources.KEY_COLLISION;
        public static final OneArgMessage OBJ_KEY_NOT_FOUND = ObjReposResources.OBJ_KEY_NOT_FOUND;
        public static final TwoArgMessage OBJ_UPD_PROB = ObjReposResources.OBJ_UPD_PROB;
        public static final TwoArgMessage OBJ_DEL_PROB = ObjReposResources.OBJ_DEL_PROB;
        public static final TwoArgMessage OBJ_GET_PROB = ObjReposResources.OBJ_GET_PROB;
        public static final TwoArgMessage OBJ_GET_BY_COND_PROB = ObjReposResources.OBJ_GET_BY_COND_PROB;
        public static final TwoArgMessage OBJ_GET_KEYS_BY_COND_PROB = ObjReposResources.OBJ_GET_KEYS_BY_COND_PROB;
        public static final NoArgMessage KEY_SRCH_UNSUPPORTED = ObjReposResources.KEY_SRCH_UNSUPPORTED;
        public static final OneArgMessage SQLSTATE = ObjReposResources.SQLSTATE;
        public static final TwoArgMessage PARAM_PROB = ObjReposResources.PARAM_PROB;
        public static final OneArgMessage JMS_INIT_PROB = ObjReposResources.JMS_INIT_PROB;
        public static final OneArgMessage SERIALIZATION_PROB = ObjReposResources.SERIALIZATION_PROB;
        public static final OneArgMessage DESERIALIZATION_PROB = ObjReposResources.DESERIALIZATION_PROB;
        public static final NoArgMessage MALFORMED_MSG = ObjReposResources.MALFORMED_MSG;
   	    public static final OneArgMessage BEAN_CLASS_NOT_SPECIFIED = ObjReposResources.BEAN_CLASS_NOT_SPECIFIED;
	   	public static final TwoArgMessage BEAN_CLASS_NOT_FOUND = ObjReposResources.BEAN_CLASS_NOT_FOUND;
	   	public static final TwoArgMessage BEAN_INFO_PROBLEM = ObjReposResources.BEAN_INFO_PROBLEM;
   		public static final OneArgMessage UNSUPPORTED_BEAN_PROP_TYPE = ObjReposResources.UNSUPPORTED_BEAN_PROP_TYPE;
        public static final OneArgMessage PROBLEM_CREATING_BEAN = ObjReposResources.PROBLEM_CREATING_BEAN;
   		public static final TwoArgMessage PROBLEM_READING_BEAN_PROP_DATA = ObjReposResources.PROBLEM_READING_BEAN_PROP_DATA;
        public static final TwoArgMessage PROBLEM_WRITING_BEAN_PROP_DATA = ObjReposResources.PROBLEM_WRITING_BEAN_PROP_DATA;
   		public static final TwoArgMessage PROBLEM_SETTING_BEAN_PROP = ObjReposResources.PROBLEM_SETTING_BEAN_PROP;
   		public static final TwoArgMessage PROBLEM_GETTING_BEAN_PROP = ObjReposResources.PROBLEM_GETTING_BEAN_PROP;
    }
    
    /*
     * Common text resources
     */
    //{0} is the exception message
    public static final OneArgMessage DB_INIT_PROB = new OneArg("Problem creating object repository schema: {0}", "DB_INIT_PROB");

    //{0} is the driver name
    public static final OneArgMessage DRIVER_LOAD_PROB = new OneArg("Cannot find JDBC driver \"{0}\"", "DRIVER_LOAD_PROB");
    
    //{0} is the exception message
    public static final OneArgMessage DB_CONN_PROB = new OneArg("Problem connecting to object repository database: {0}", "DB_CONN_PROB");

    //{0} is the exception message
    public static final OneArgMessage DB_DISCONN_PROB = new OneArg("Problem disconnecting from object repository database: {0}", "DB_DISCONN_PROB");
    
    //{0} is the condition; {1} is the exception message
    public static final TwoArgMessage DB_SRCH_COND_PROB = new TwoArg("Problem creating a statement using condition \"{0}\": {1}", "DB_SRCH_COND_PROB");
    
    //{0} is the statement query; {1} is the exception message
    public static final TwoArgMessage DB_STMT_PROB = new TwoArg("Problem preparing statement \"{0}\": {1}", "DB_STMT_PROB");

    //{0} is a description of the value that is unlocalized
    public static final OneArgMessage UNLOCALIZED = new OneArg("{0}", "UNLOCALIZED");
  
    //{0} is the count of the objects
    public static final OneArgMessage DEL_EXPIRED = new OneArg("Deleted {0} expired objects from repository", "DEL_EXPIRED");
    
    //{0} is the exception message
    public static final OneArgMessage DEL_EXPIRED_PROB = new OneArg("Problem deleting expired objects from repository: {0}", "DEL_EXPIRED_PROB");

    //{0} is the name of the operation being executed; {1} is the primary key
    public static final TwoArgMessage OBJ_REPOS_OP = new TwoArg("Operation \"{0}\" on object repository with key \"{1}\"", "OBJ_REPOS_OP");
    
    //{0} is the exception message
    public static final OneArgMessage OBJ_ADD_PROB = new OneArg("Problem adding object to repository: {0}", "OBJ_ADD_PROB");

    /**
     * Takes no arguments, so the colliding key value does not appear in the text.
     */
    public static final NoArgMessage KEY_COLLISION = new NoArg("Generated object key collides with existing key. Retrying...", "KEY_COLLISION");
    
    //{0} is the primary key
    public static final OneArgMessage OBJ_KEY_NOT_FOUND = new OneArg("No object corresponding to key \"{0}\" found. Either the key is invalid or the object has expired", "OBJ_KEY_NOT_FOUND");
    
    //{0} is the primary key; {1} is the exception message
    public static final TwoArgMessage OBJ_UPD_PROB = new TwoArg("Problem updating object in repository using key \"{0}\": {1}", "OBJ_UPD_PROB");
    
    //{0} is the primary key, {1} is the exception message
    public static final TwoArgMessage OBJ_DEL_PROB = new TwoArg("Problem deleting object in repository using key \"{0}\": {1}", "OBJ_DEL_PROB");
    
    //{0} is the primary key; {1} is the exception message
    public static final TwoArgMessage OBJ_GET_PROB = new TwoArg("Problem getting object from repository using key \"{0}\": {1}", "OBJ_GET_PROB");
    
    //{0} is the condition; {1} is the error message
    public static final TwoArgMessage OBJ_GET_BY_COND_PROB = new TwoArg("Problem getting objects from repository using condition \"{0}\": {1}", "OBJ_GET_BY_COND_PROB");
    
    //{0} is the condition; {1} is the error message
    public static final TwoArgMessage OBJ_GET_KEYS_BY_COND_PROB = new TwoArg("Problem getting object keys from repository using condition \"{0}\": {1}", "OBJ_GET_KEYS_BY_COND_PROB");
    
    /**
     * Takes no arguments; the whole text is fixed.
     */
    public static final NoArgMessage KEY_SRCH_UNSUPPORTED = new NoArg("Searching by key is not supported in this repository", "KEY_SRCH_UNSUPPORTED");
  
    /**
     * {0} is the SQLState string reported for the failed statement.
     */
    public static final OneArgMessage SQLSTATE = new OneArg("Statement SQLState is {0}", "SQLSTATE");                              
        
    //{0} is the parameter index; {1} is the exception message
    public static final TwoArgMessage PARAM_PROB = new TwoArg("Problem with the parameter {0}: {1}", "PARAM_PROB");
    
    //{0} is the exception message
    public static final OneArgMessage JMS_INIT_PROB = new OneArg("Problem initializing the JMS environment: {0}", "JMS_INIT_PROB");
    
    /**
     * Takes one argument, filling {0}.
     */
    public static final OneArgMessage SERIALIZATION_PROB = new OneArg("Problem serializing message object: {0}", "SERIALIZATION_PROB");
    public static final OneArgMessage DESERIALIZATION_PROB = new OneArg("Problem deserializing message object: {0}", "DESERIALIZATION_PROB");
    /**
     * Takes no arguments, so nothing about what was wrong with the message is included in the
     * text.
     */
    public static final NoArgMessage MALFORMED_MSG = new NoArg("Message was malformed in some way", "MALFORMED_MSG");
    
    //{0} is the environment entry name
    public static final OneArgMessage BEAN_CLASS_NOT_SPECIFIED = new OneArg("The class of bean that the repository contains has not been specified. You must set the environment entry {0}.", "BEAN_CLASS_NOT_SPECIFIED");
    
    //{0} is the class name of the bean; {1} is the error
    public static final TwoArgMessage BEAN_CLASS_NOT_FOUND = new TwoArg("The class {0} cannot be found: {1}", "BEAN_CLASS_NOT_FOUND");
    
    //{0} is the class name; {1} is the error
    public static final TwoArgMessage BEAN_INFO_PROBLEM = new TwoArg("The bean info for the class {0} cannot be found: {1}", "BEAN_INFO_PROBLEM");
    
    //{0} is the name of the Java type that isn't supported
    public static final OneArgMessage UNSUPPORTED_BEAN_PROP_TYPE = new OneArg("The bean property type {0} is not supported", "UNSUPPORTED_BEAN_PROP_TYPE");

    //{0} is the exception message
    public static final OneArgMessage PROBLEM_CREATING_BEAN = new OneArg("There was a problem creating the bean: {0}", "PROBLEM_CREATING_BEAN");

    //{0} is the name of the property; {1} is the error
    public static final TwoArgMessage PROBLEM_READING_BEAN_PROP_DATA = new TwoArg("There was a problem reading the data for the bean property {0}: {1}", "PROBLEM_READING_BEAN_PROP_DATA");
    
    //{0} is the name of the property; {1} is the error
    public static final TwoArgMessage PROBLEM_WRITING_BEAN_PROP_DATA = new TwoArg("There was a problem writing the data for the bean property {0}: {1}", "PROBLEM_WRITING_BEAN_PROP_DATA");

    //{0} is the name of the property; {1} is the error
    public static final TwoArgMessage PROBLEM_SETTING_BEAN_PROP = new TwoArg("There was a problem setting the bean property {0}: {1}", "PROBLEM_SETTING_BEAN_PROP");

    //{0} is the name of the property; {1} is the error
    public static final TwoArgMessage PROBLEM_GETTING_BEAN_PROP = new TwoArg("There was a problem getting the bean property {0}: {1}", "PROBLEM_GETTING_BEAN_PROP");
}
