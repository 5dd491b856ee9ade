/*
 * Declares a string-keyed set of registered notification users under the name "nur": add or update
 * a key, test membership, and close.
 */
package welredex.message.server;

import welredex.objrepos.ObjectRepositoryException;

/**
 * List of registered MobiLink users.
 *
 */
public interface NotifyUserRepository {

    static final String name = "nur";

    public void add(String key) throws ObjectRepositoryException;
    public void update(String key) throws ObjectRepositoryException;

    public boolean contains(String key) throws ObjectRepositoryException;

    public void close() throws ObjectRepositoryException;

}
