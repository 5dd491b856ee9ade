/*
 * Declares the contract for an intermediate store of MessageBean objects, registered under the
 * name "msr": query by a condition with parameters, ordering and a row limit, add, delete by user
 * or by originator, and close.
 */
package welredex.message.server;

import welredex.message.MessageBean;
import welredex.objrepos.ObjectRepositoryException;

/**
 * Intermediate storage of messages
 *
 */
public interface MessageStagingRepository {

    static final String name = "msr";

    public MessageBean[] getByCondition(String condition, Object[] parameters,
      String[] orderBy, int limit) throws ObjectRepositoryException;

    public void add(MessageBean _msg) throws ObjectRepositoryException;

    public void clear(String user) throws ObjectRepositoryException;

    public void clearByOriginator(String originator) throws ObjectRepositoryException;

    public void close() throws ObjectRepositoryException;

}
