package welredex.common;

/**
 * An exception that wraps another one.
 */
public interface ExceptionWrapper
{
    public Throwable getException();
}
