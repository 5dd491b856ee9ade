package welredex.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

/**
 * A log that keeps its messages in memory until they are copied to another log.
 */
public class MemoryLog implements Loggable
{
    private Vector _lines = new Vector();
    
    public synchronized void log(String text)
    {
        _lines.addElement(text);
    }
    
    public void log(Throwable t)
    {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        log(sw.toString());
    }
    
    public void log(Throwable t, String text)
    {
        log(text);
        log(t);
    }
    
    /**
     * Replays the buffered messages, in order, to another log.
     *
     * @param   log The log to receive the messages; <CODE>null</CODE> copies nothing.
     */
    public synchronized void copyTo(Loggable log)
    {
        if (log == null) return;
        for (int i = 0; i < _lines.size(); i++)
        {
            log.log((String)_lines.elementAt(i));
        }
    }
}
