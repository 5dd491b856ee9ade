package welredex.objrepos;

/**
 * Thrown when a repository cannot be set up from its configuration.
 */
public class ObjectRepositoryInitializationException extends ObjectRepositoryException
{
    public ObjectRepositoryInitializationException(String message)
    {
        super(message);
    }
    
    public ObjectRepositoryInitializationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
