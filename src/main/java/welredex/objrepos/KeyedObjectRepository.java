package welredex.objrepos;

/**
 * An object repository whose objects are identified by fixed key columns. The methods that take
 * one key value are shortcuts for a repository with a single key column.
 */
public interface KeyedObjectRepository extends ObjectRepository
{
    public void update(Object[] keyValues, Object obj) throws ObjectRepositoryException;
    
    public void update(Object[] keyValues, String[] fields, Object[] values) throws ObjectRepositoryException;
    
    public void delete(Object[] keyValues) throws ObjectRepositoryException;
    
    /**
     * @throws ObjectNotInRepositoryException when no object has the key values.
     */
    public Object get(Object[] keyValues) throws ObjectRepositoryException;
    
    public void update(Object keyValue, Object obj) throws ObjectRepositoryException;
    
    public void update(Object keyValue, String[] fields, Object[] values) throws ObjectRepositoryException;
    
    public void delete(Object keyValue) throws ObjectRepositoryException;
    
    /**
     * @throws ObjectNotInRepositoryException when no object has the key value.
     */
    public Object get(Object keyValue) throws ObjectRepositoryException;
}
