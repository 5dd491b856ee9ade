package welredex.objrepos;

/**
 * Thrown when no object in the repository matches the given key.
 */
public class ObjectNotInRepositoryException extends ObjectRepositoryException
{
    public ObjectNotInRepositoryException(String message)
    {
        super(message);
    }
}
