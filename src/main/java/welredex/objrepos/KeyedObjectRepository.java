package welredex.objrepos;

/**
 * An object repository whose objects are identified by fixed key columns.
 */
public interface KeyedObjectRepository extends ObjectRepository
{
}
