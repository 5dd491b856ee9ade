package welredex.common;

/**
 * A log that writes its messages to standard output.
 */
public class StdoutLog implements Loggable
{
    public void log(String text)
    {
        System.out.println(text);
    }
    
    public void log(Throwable t)
    {
        t.printStackTrace(System.out);
    }
    
    public void log(Throwable t, String text)
    {
        System.out.println(text);
        t.printStackTrace(System.out);
    }
}
