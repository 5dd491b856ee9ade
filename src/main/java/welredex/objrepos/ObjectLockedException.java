package welredex.objrepos;

/**
 * Thrown when the object to read or change is locked by another user of the repository.
 */
public class ObjectLockedException extends ObjectRepositoryException
{
    public ObjectLockedException(String message)
    {
        super(message);
    }
}
