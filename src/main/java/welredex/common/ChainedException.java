package welredex.common;

/**
 * A checked exception that keeps the exception that caused it.
 */
public class ChainedException extends Exception
{
    public ChainedException(String message)
    {
        super(message);
    }
    
    public ChainedException(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    public ChainedException(Throwable cause)
    {
        super(cause);
    }
}
