package welredex.common;

import java.util.Hashtable;

/**
 * Attributes which describe the environment within which the server is running.
 */
public final class Environment implements ParameterNames
{
    /**
     * One of five defined standard servers. If the server type is not known
     * then {@link #SERVER_TYPE_GENERIC} should be used.
     */
    public static final String SERVER_TYPE_GENERIC = "Generic";
    /**
     * One of five defined standard servers. If the server type is not known
     * then {@link #SERVER_TYPE_GENERIC} should be used.
     */
    public static final String SERVER_TYPE_EASERVER = "EAServer";
    /**
     * One of five defined standard servers. If the server type is not known
     * then {@link #SERVER_TYPE_GENERIC} should be used.
     */
    public static final String SERVER_TYPE_TOMCAT = "Tomcat";
    /**
     * One of five defined standard servers. If the server type is not known
     * then {@link #SERVER_TYPE_GENERIC} should be used.
     */
    public static final String SERVER_TYPE_WEBLOGIC = "WebLogic";
    /**
     * One of five defined standard servers. If the server type is not known
     * then {@link #SERVER_TYPE_GENERIC} should be used.
     */
    public static final String SERVER_TYPE_WEBSPHERE = "WebSphere";

    /**
     * Created lazily by getEnvironment or installed once by setEnvironment. After that it is never
     * replaced.
     */
    private static volatile ExecutionEnvironment _env;
    
    /**
     * Probes run in a fixed order (EAServer, WebLogic, Tomcat, WebSphere), and each runs only if
     * the earlier ones failed, so at most one flag is true.
     */
    private static final boolean _isEAServer;
    private static boolean _isTomcat;
    private static boolean _isWebLogic;
    private static boolean _isWebSphere;
    private static Loggable _serverLog;
    
    static
    {
        Loggable serverLog = null;
        boolean found;
        try
        {
            // EAServer is detected by whether its log class can be instantiated, and that instance
            // is kept as the server log. Throwable is caught because a missing dependency raises a
            // linkage error, not an Exception.
            serverLog = (Loggable)Class.forName("welredex.common.EAServerLog").newInstance();
            found = true;
        }
        catch (Throwable ex)
        {
            found = false;
        }
        _isEAServer = found;
        if (!_isEAServer)
        {
            // Attempt to determine if we are running in a weblogic environment.
            try
            {
                // Only the presence of the class is tested; it is not instantiated.
                Class.forName("weblogic.logging.NonCatalogLogger");
                found = true;
            }
            catch (Throwable e)
            {
                found = false;
            }
            _isWebLogic = found;
        }
        else _isWebLogic = false;

        if (!_isEAServer && !_isWebLogic)
        {
            // Attempt to determine if we are running in a tomcat environment.
            try
            {
                Class.forName("org.apache.catalina.startup.Bootstrap");
                found = true;
            }
            catch (Throwable e)
            {
                found = false;
            }
            _isTomcat = found;
        }
        else _isTomcat = false;

        if (!_isEAServer && !_isWebLogic && !_isTomcat)
        {
            // Attempt to determine if we are running in a WebSphere environment.
            try
            {
                Class.forName("com.ibm.ws.bootstrap.WSLauncher");
                found = true;
            }
            catch (Throwable e)
            {
                found = false;
            }
            _isWebSphere = found;
        }
        else _isWebSphere = false;

        // On any server other than EAServer, including WebLogic, the server log is a StdoutLog.
        if (serverLog != null) _serverLog = serverLog;
        else _serverLog = new StdoutLog();
    }
    
    /**
     * Expands an input string, replacing variables specified between the two indicated delimiters.
     * Each variable reference is replaced by its value; references without a value are removed.
     * If a left delimiter has no matching right delimiter, the remainder of the string after the
     * left delimiter is copied unchanged.
     *
     * @param   input       The string which may contain embedded references to variables.
     * @param   leftDelim   The start of a variable reference (i.e. '${' for EAServer.
     * @param   rightDelim  The end of a variable reference (i.e. '}' for EAServer).
     * @param   client      The table of variable values, or <CODE>null</CODE> to use the init parameters.
     *
     * @return  The input string with variable references replaced.
     */
    public static final String expand(String input, String leftDelim, String rightDelim, Hashtable client)
    {
        // Null or empty input and null or empty delimiters return the input unchanged.
        if ( (input == null) || (input.length() == 0) || (leftDelim == null) ||
             (rightDelim == null) || (leftDelim.length() == 0) || (rightDelim.length() == 0) ) return input;
        int left = input.indexOf(leftDelim);
        if (left == -1) return input;
        
        // By the time we reach here we know that there is a left delimiter.
        // We then search for the right delimiter until there are no more left delimiters.
        // Any text between a left delimiter and a right delimiter is a variable
        // name, so we replace it with its value.
        int prev = 0, index;
        int length = input.length();
        // The input length is only an initial capacity; the result may be longer or shorter.
        StringBuffer buffer = new StringBuffer(length);
        int leftLength = leftDelim.length();
        int rightLength = rightDelim.length();
        while (left != -1)
        {
            // Copy the text preceding the left delimiter.
            if (prev < left) buffer.append(input.substring(prev, left));
            
            // Determine the variable name.
            prev = left + leftLength;
            index = input.indexOf(rightDelim, prev);
            if (index == -1)
            {
                // The rest is added after the loop and we are done.
                break;
            }
            else
            {
                // Extract the variable name and look up its value in the client table or the init parameters.
                String name = input.substring(prev, index);
                String value;
                // A non-null client table replaces the init parameters entirely. Its values must
                // be Strings or the cast fails. Example: "a${x}b${y}c" with {x=1} gives "a1bc".
                if (client != null) value = (String)client.get(name);
                else
                {
                    value = getEnvironment().getInitParameter(name);
                }
                if (value != null) buffer.append(value);
            }
            // Scanning resumes after the right delimiter, so inserted values are never expanded
            // again.
            prev = index + rightLength;
            left = input.indexOf(leftDelim, prev);
        }
        
        // If necessary add the remaining characters.
        if (prev < length) buffer.append(input.substring(prev));
        return buffer.toString();
    }

    /**
     * Retrieves the application server runtime environment.
     */
    public static final ExecutionEnvironment getEnvironment()
    {
        if (_env == null)
        {
            // environmentClass is assigned by the static block at the end of this class, which
            // completes before any static method can run.
            synchronized (environmentClass)
            {
                if (_env == null)
                {
                    try
                    {
                        // Attempt to instantiate a generic implementation.
                        _env = new GenericEnvironment();
                    }
                    catch (Exception e)
                    {
                        // If no environment is set, then we cannot proceed.
                        e.printStackTrace();
                        // The cause is printed to standard error only; the exception thrown
                        // carries no message or cause.
                        throw new IllegalStateException();
                    }
                }
            }
        }
        return _env;
    }
    /**
     * Sets the application server runtime environment if one has not already been set or
     * created.
     *
     * @param   environment The application server runtime environment.
     */
    public static final void setEnvironment(ExecutionEnvironment environment)
    {
        // Ignored once an environment exists, including a generic one already created by
        // getEnvironment, so this must be called before any lookup.
        if (_env == null)
        {
            synchronized (environmentClass)
            {
                if (_env == null)
                {
                    _env = environment;
                }
            }
        }
    }

    /**
     * @see ExecutionEnvironment#getAuthenticator
     */
    public static final Authenticator getAuthenticator()
    {
        return getEnvironment().getAuthenticator();
    }
    /**
     * @see ExecutionEnvironment#getiAWSDirectory
     */
    public static final String getiAWSDirectory()
    {
        return getEnvironment().getiAWSDirectory();
    }
    /**
     * @see ExecutionEnvironment#getMADirectory
     */
    public static final String getMADirectory()
    {
        return getEnvironment().getMADirectory();
    }
    /**
     * @see ExecutionEnvironment#getInstallDirectory
     */
    public static final String getInstallDirectory()
    {
        return getEnvironment().getInstallDirectory();
    }
    /**
     * @see ExecutionEnvironment#getInitParameter
     */
    public static final String getInitParameter(String key)
    {
        return getEnvironment().getInitParameter(key);
    }
    /**
     * @see ExecutionEnvironment#getInitParameter
     */
    public static final String getInitParameter(String key, String deflt)
    {
        String obj = getEnvironment().getInitParameter(key);
        if (obj != null) return obj;
        return deflt;
    }
    /**
     * @see ExecutionEnvironment#getInitParameter
     */
    public static final boolean getInitParameterAsBoolean(String key)
    {
        // "true" and "false" are matched ignoring case; other text is read as an integer, nonzero
        // meaning true. Examples: "TRUE" gives true, "2" gives true, "0" gives false, and "yes"
        // gives false.
        String obj = getEnvironment().getInitParameter(key);
        if (obj != null)
        {
            String value = obj.toLowerCase();
            if (value.equals("true")) return true;
            if (value.equals("false")) return false;
            try
            {
                return (Integer.parseInt(value) != 0);
            }
            catch (Exception e)
            {
            }
        }
        return false;
    }
    /**
     * @see ExecutionEnvironment#getInitParameter
     */
    public static final boolean getInitParameterAsBoolean(String key, boolean deflt)
    {
        // Same parsing as above, but unparsable text or a missing key yields deflt. Examples: "0"
        // gives false, "yes" gives deflt.
        String obj = getEnvironment().getInitParameter(key);
        if (obj != null)
        {
            String value = obj.toLowerCase();
            if (value.equals("true")) return true;
            if (value.equals("false")) return false;
            try
            {
                return (Integer.parseInt(value) != 0);
            }
            catch (Exception e)
            {
            }
        }
        return deflt;
    }
    /**
     * @see ExecutionEnvironment#getInitParameter
     */
    public static final int getInitParameterAsInt(String key)
    {
        // A missing key or unparsable text yields 0; surrounding spaces, as in "12 ", make the
        // text unparsable.
        int value = 0;
        String obj = getEnvironment().getInitParameter(key);
        if (obj != null)
        {
            try
            {
                value = Integer.parseInt(obj);
            }
            catch (Exception e)
            {
            }
        }
        return value;
    }
    /**
     * @see ExecutionEnvironment#getInitParameter
     */
    public static final int getInitParameterAsInt(String key, int deflt)
    {
        // A missing key or unparsable text yields deflt.
        int value = deflt;
        String obj = getEnvironment().getInitParameter(key);
        if (obj != null)
        {
            try
            {
                value = Integer.parseInt(obj);
            }
            catch (Exception e)
            {
            }
        }
        return value;
    }
    /**
     * @see ExecutionEnvironment#getServerDirectory
     */
    public static final String getServerDirectory()
    {
        return getEnvironment().getServerDirectory();
    }
    /**
     * Retrieves a <CODE>Loggable</CODE> which is appropriate for the server. For <code>EAServer</code>
     * this will be the <code>EAServerLog</code>.
     *
     * @return  Either an <code>EAServerLog</code> or a <code>StdoutLog</code>.
     *
     * @see Loggable
     * @see welredex.common.EAServerLog
     * @see welredex.common.StdoutLog
     */
    public static final Loggable getServerLog()
    {
        return _serverLog;
    }
    /**
     * Retrieves an identifying name of the server this is running on (i.e. WebLogic, EAServer, Tomcat, WebSphere).
     * The result is a string suitable for display.
     *
     * @return  An identifying name of the server this is running on (i.e. WebLogic, EAServer, Tomcat, WebSphere).
     */
    public static final String getServerType()
    {
        // Taken from the execution environment, not from the detection flags above.
        return getEnvironment().getServerType();
    }
    /**
     * @see ExecutionEnvironment#getTemporaryDirectory
     */
    public static final String getTemporaryDirectory()
    {
        return getEnvironment().getTemporaryDirectory();
    }
    /**
     * Determines whether this module is executing within EAServer.
     */
    public static final boolean isEAServer()
    {
        return _isEAServer;
    }
    /**
     * Determines whether this module is executing within Tomcat.
     */
    public static final boolean isTomcat()
    {
        return _isTomcat;
    }
    /**
     * Determines whether this module is executing within WebLogic.
     */
    public static final boolean isWebLogic()
    {
        return _isWebLogic;
    }
    /**
     * Determines whether this module is executing within WebSphere.
     */
    public static final boolean isWebSphere()
    {
        return _isWebSphere;
    }
    
    private static Class environmentClass;
    static
    {
        try
        {
            // Looked up by name and used only as the lock object for _env.
            environmentClass = Class.forName("welredex.common.Environment");
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
