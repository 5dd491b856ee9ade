package welredex.message.repository;

import welredex.common.Logger;
import welredex.message.MessageBean;
import welredex.objrepos.ObjectRepositoryException;
import welredex.objrepos.ObjectRepositoryInitializationException;

import java.util.HashSet;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * The message table (welredex.qa.db.repository.message, default ml_qa_repository), keyed by
 * msgid. The rules' SQL names the table itself, so it has no other correlation name.
 */
public class MessageBeanRepositoryBean extends BaseRepositoryImpl
  implements MessageBeanRepository, RepositoryConfigProperties
{
    /**
     * @param logger    the logger of SQL errors, or null for the repository's own
     */
    public void initialize(DataSource ds, Properties p, Logger logger)
      throws ObjectRepositoryInitializationException
    {
        initialize(ds, p, logger, emptySet, emptySet);
    }

    /**
     * @param logger        the logger of SQL errors, or null for the repository's own
     * @param readExcept    the message properties not read
     * @param writeExcept   the message properties not written
     */
    public void initialize(DataSource ds, Properties p, Logger logger, HashSet readExcept,
      HashSet writeExcept) throws ObjectRepositoryInitializationException
    {
        this.logger = logger;
        super.initialize(p.getProperty("welredex.qa.db.repository.message", "ml_qa_repository"),
          null, MessageBean.class, readExcept, writeExcept, p, ds, new String[] {"msgid"});
    }

    public MessageBean[] getByCondition(String condition, Object[] condValues, String[] orderBy,
      int maxObjs) throws ObjectRepositoryException
    {
        Object[] res = dr.getByCondition(condition, condValues, orderBy, maxObjs);
        MessageBean[] ret = new MessageBean[res.length];
        System.arraycopy(res, 0, ret, 0, res.length);
        return ret;
    }

    public int countByCondition(String condition, Object[] condValues)
      throws ObjectRepositoryException
    {
        return dr.countByCondition(condition, condValues);
    }

    public int updateByCondition(String condition, Object[] condValues, String[] fields,
      Object[] values) throws ObjectRepositoryException
    {
        return dr.updateByCondition(condition, condValues, fields, values);
    }

    public int deleteByCondition(String condition, Object[] condValues)
      throws ObjectRepositoryException
    {
        return dr.deleteByCondition(condition, condValues);
    }

    public void add(MessageBean msg) throws ObjectRepositoryException
    {
        dr.add(msg);
    }
}
