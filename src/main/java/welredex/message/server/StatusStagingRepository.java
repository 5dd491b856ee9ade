/*
 * Declares an intermediate store for status entries carried as MessageBean objects under the name
 * "ssr": add an entry, clear one user's entries, and close.
 */
package welredex.message.server;

import welredex.message.MessageBean;
import welredex.objrepos.ObjectRepositoryException;

/**
 * Intermediate storage of status entries
 *
 */
public interface StatusStagingRepository {

    static final String name = "ssr";

    public void add(MessageBean _msg) throws ObjectRepositoryException;

    public void clear(String user) throws ObjectRepositoryException;

    public void close() throws ObjectRepositoryException;

}
