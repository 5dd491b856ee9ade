package welredex.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

/**
 * The default logging mechanism. If the invoking code is running within
 * a servlet, then a <CODE>MemoryLog</CODE> is used as the default
 * logging mechanism; otherwise a log appropriate for the server is used.
 */
public class DefaultLog
{
    /**
     * Stays null until the first getLog call or after setLog(null); getLog then resolves it again
     * from the runtime environment.
     */
    private static volatile Loggable _defaultLog = null;
    
    private DefaultLog()
    {
    }
    
    /**
     * Retrieves the default logging mechanism.
     */
    public static Loggable getLog()
    {
        // The second test inside the lock keeps guessAtLog to one run when several threads reach
        // the first call together.
        if (_defaultLog == null)
        {
            // defaultLogClass is assigned by the static block at the end of this class, which
            // completes before any static method can run.
            synchronized (defaultLogClass)
            {
                if (_defaultLog == null) _defaultLog = guessAtLog();
            }
        }
        return _defaultLog;
    }
    
    private static Loggable guessAtLog()
    {
        // Attempt to determine if we are running in a Servlet environment.
        // If we can find servlet code in the stack frames of the currently
        // active thread then we must be running within a servlet.
        
        Trace.addSequence = false;
        // Created only to capture the current thread's call stack as text; it is never thrown.
        Throwable t = new Exception();
        Vector frames = new Vector();
        
        try
        {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            BufferedReader in = new BufferedReader(new StringReader(sw.toString()));
            String line;
            while ( (line = in.readLine()) != null ) frames.addElement(line);
        }
        catch (IOException ex) {  /* Ignore */  }
        
        String stack[] = new String[frames.size()];
        frames.copyInto(stack);
        
        // The match ignores case, so any frame whose text contains "servlet.service" in any casing
        // selects the memory log.
        for (int i = 0; i < stack.length; i++)
        {
            // If we found a frame which mentions servlet, then we are
            // running in a servlet or servlet like environment.
            if (stack[i].toLowerCase().indexOf("servlet.service") != -1)
            {
                // The flag was cleared on entry and is set again only on this servlet path.
                Trace.addSequence = true;
                return new MemoryLog();
            }
        }
        
        // Otherwise we are not in a servlet.
        if (Environment.isEAServer())
        {
            try
            {
                // Loaded by name so that this class has no compile-time dependency on the
                // server-specific log. Any failure is rethrown with only its message; the original
                // exception is not kept as a cause.
                return (Loggable)Class.forName("welredex.common.EAServerLog").newInstance();
            }
            catch (Exception ex)
            {
                throw new UnsupportedOperationException(ex.getMessage());
            }
        }
        if (Environment.isWebLogic())
        {
            try
            {
                return (Loggable)Class.forName("welredex.common.weblogic.WebLogicLog").newInstance();
            }
            catch (Exception ex)
            {
                throw new UnsupportedOperationException(ex.getMessage());
            }
        }
        // Fallback when no servlet frame and no known server is found.
        return new StdoutLog();
    }
    
    /**
     * Determines whether the default logging mechanism is a memory log.
     *
     * @return  <CODE>true</CODE> if the default logging mechanism for this class is a
     *          <CODE>MemoryLog</CODE> or if the default log has not been set.
     */
    public static boolean isMemoryLog()
    {
        // Reports true before the log is first resolved, even though guessAtLog may later choose a
        // different kind of log.
        if ( (_defaultLog == null) || (_defaultLog instanceof MemoryLog) ) return true;
        return false;
    }
    
    /**
     * Sets the default logging mechanism. If the previous default log was a
     * <CODE>MemoryLog</CODE>, its messages are copied to the new log.
     *
     * @param   log The default logging mechanism, or <CODE>null</CODE> to establish the default based on the runtime environment.
     *
     * @return  The previous default logging mechanism.
     */
    public static Loggable setLog(Loggable log)
    {
        Loggable oldLog;
        // Only the swap is done under the lock; the message copy below runs outside it.
        synchronized (defaultLogClass)
        {
            oldLog = _defaultLog;
            _defaultLog = log;
        }
        // Messages gathered while running under a servlet are carried over to the new log. The
        // copy is skipped when the old log was not a MemoryLog, including when it was still null.
        if (oldLog instanceof MemoryLog) ((MemoryLog)oldLog).copyTo(log);
        return oldLog;
    }
    
    /**
     * Logs a text log message.
     *
     * @param   text    The text to be logged.
     */
    public static void log(String text)
    {
        Loggable log = getLog();
        // Guards against a null result, which is possible if setLog(null) runs between the test
        // and the return in getLog.
        if (log != null) log.log(text);
    }
    
    /**
     * Logs a stack trace.
     *
     * @param   t   The throwable to be logged.
     */
    public static void log(Throwable t)
    {
        Loggable log = getLog();
        if (log != null) log.log(t);
    }
    
    /**
     * Logs a stack trace along with accompanying text.
     *
     * @param   t       The throwable to be logged.
     * @param   text    The text to be logged.
     */
    public static void log(Throwable t, String text)
    {
        Loggable log = getLog();
        if (log != null) log.log(t, text);
    }
    
    private static Class defaultLogClass;
    static
    {
        try
        {
            // Looked up by name and used only as the lock object for _defaultLog.
            defaultLogClass = Class.forName("welredex.common.DefaultLog");
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
