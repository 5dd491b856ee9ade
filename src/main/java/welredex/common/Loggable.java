package welredex.common;

/**
 * A destination for log messages: text, stack traces, or both.
 */
public interface Loggable
{
    public void log(String text);
    
    public void log(Throwable t);
    
    public void log(Throwable t, String text);
}
