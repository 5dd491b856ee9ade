package welredex.message.server;

import welredex.objrepos.ObjectRepositoryException;

import java.util.Iterator;

/**
 * Users listening for notifications.
 */
public interface UserRepository {

    public boolean contains(String user) throws ObjectRepositoryException;

    /**
     * Iterates over the user names.
     */
    public Iterator iterator() throws ObjectRepositoryException;

    public void close() throws ObjectRepositoryException;

}
