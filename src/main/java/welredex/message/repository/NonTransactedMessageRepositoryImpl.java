package welredex.message.repository;

import welredex.common.Logger;
import welredex.message.MessageBean;
import welredex.objrepos.ObjectRepositoryException;

import java.sql.Timestamp;
import java.util.Properties;

import javax.sql.DataSource;
import javax.transaction.UserTransaction;

/**
 * The message store on the message table, each statement in its own transaction.
 */
public class NonTransactedMessageRepositoryImpl extends MessageBeanRepositoryBean
  implements MessageRepository
{
    /** Escape character of the LIKE patterns. */
    private static final char LIKE_ESCAPE = '\\';

    /**
     * The delimiter between an address and a native address, as it stands in a LIKE pattern
     * with LIKE_ESCAPE as escape character: the default two backslashes match one.
     */
    private String nativeAddressDelimiter;

    /**
     * @param ds                        the data source of the message table
     * @param p                         the repository properties
     * @param logger                    the logger of SQL errors
     * @param transacted                unused: this store works without transactions
     * @param xact                      unused: this store works without transactions
     * @param nativeAddressDelimiter    see the field of that name
     */
    public NonTransactedMessageRepositoryImpl(DataSource ds, Properties p, Logger logger,
      boolean transacted, UserTransaction xact, String nativeAddressDelimiter)
      throws ObjectRepositoryException
    {
        initialize(ds, p, logger);
        this.nativeAddressDelimiter = nativeAddressDelimiter;
    }

    public MessageBean getNextMessage(String address) throws ObjectRepositoryException
    {
        StringBuffer pattern = new StringBuffer("Q");
        for (int i = 0; i < address.length(); i++)
        {
            char c = address.charAt(i);
            if (c == '%' || c == '_' || c == LIKE_ESCAPE)
                pattern.append(LIKE_ESCAPE);
            pattern.append(c);
        }
        pattern.append(nativeAddressDelimiter).append('%');

        MessageBean[] m = getByCondition("status = ? and (destination = ? or "
          + "destination like ? escape '" + LIKE_ESCAPE + "') and "
          + "(expires is null or expires > ?)",
          new Object[] {"pending", "Q" + address, pattern.toString(),
          new Timestamp(System.currentTimeMillis())},
          new String[] {"priority desc", "seqno"}, 1);
        if (m.length == 0)
            return null;
        return m[0];
    }

    public void setStatus(String msgId, String status) throws ObjectRepositoryException
    {
        updateByCondition("msgid = ?", new Object[] {msgId},
          new String[] {"status", "statustime"},
          new Object[] {status, new Timestamp(System.currentTimeMillis())});
    }
}
