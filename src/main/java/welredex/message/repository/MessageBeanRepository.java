package welredex.message.repository;

import welredex.message.MessageBean;
import welredex.objrepos.ObjectRepositoryException;

/**
 * The messages on the database. Conditions are SQL over the table's columns; they name the table
 * itself where they need to (ml_qa_repository.msgid).
 */
public interface MessageBeanRepository
{
    public MessageBean[] getByCondition(String condition, Object[] condValues, String[] orderBy,
      int maxObjs) throws ObjectRepositoryException;

    public int countByCondition(String condition, Object[] condValues)
      throws ObjectRepositoryException;

    /**
     * Sets the given fields of the messages that meet the condition.
     */
    public int updateByCondition(String condition, Object[] condValues, String[] fields,
      Object[] values) throws ObjectRepositoryException;

    public int deleteByCondition(String condition, Object[] condValues)
      throws ObjectRepositoryException;

    public void add(MessageBean msg) throws ObjectRepositoryException;
}
