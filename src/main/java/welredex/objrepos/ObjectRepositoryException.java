/*
 * Signals object repository failures, passing a message, a cause or both to ChainedException so
 * callers can keep the underlying error that triggered them.
 */
package welredex.objrepos;

import welredex.common.ChainedException;

import java.io.Serializable;

public class ObjectRepositoryException extends ChainedException implements Serializable
{
    public ObjectRepositoryException(String message)
    {
        super(message);
    }
    
    public ObjectRepositoryException(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    public ObjectRepositoryException(Throwable cause)
    {
        super(cause);
    }
}
