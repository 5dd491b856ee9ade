/*
 * Keeps one table row per message property so that rules can query properties by name. initialize
 * must run first: it builds the keyed table `dr` over the PropertyBean row class, keyed by msgid
 * and name. add then writes one PropertyBean through `dr` for each chosen property. When the
 * caller passes no property object, add rebuilds one from the message's flattened properties, and
 * an unflattening failure comes back as an ObjectRepositoryException.
 */
package welredex.message.repository;

import welredex.message.MessageBean;
import welredex.message.MessageResources;
import welredex.message.msg.TextMessageMA;
import welredex.message.qa.QAMessage;
import welredex.message.qa.QAMessageException;
import welredex.message.qarepository.QAMessageHelper;
import welredex.objrepos.ObjectRepositoryException;
import welredex.objrepos.ObjectRepositoryInitializationException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * The property table (welredex.qa.db.repository.msgprop, default ml_qa_repository_props), keyed
 * by msgid and name.
 */
public class MessagePropertyRepositoryBean extends BaseRepositoryImpl
  implements MessagePropertyRepository, RepositoryConfigProperties
{
    /**
     * Row bean: one property of one message, its value as a string.
     */
    public static class PropertyBean
    {
        private String msgid;
        private String name;
        private String stringval;

        public void setMsgid(String s) {msgid = s;}
        public String getMsgid() {return msgid;}

        public void setName(String s) {name = s;}
        public String getName() {return name;}

        public void setStringval(String s) {stringval = s;}
        public String getStringval() {return stringval;}
    }

    /**
     * Every bean property is read and written, because both exception sets are empty, and no
     * correlation name is used. The logger field is never set here, so the base class makes its
     * own.
     */
    public void initialize(DataSource ds, Properties p) throws ObjectRepositoryInitializationException
    {
        super.initialize(
          p.getProperty("welredex.qa.db.repository.msgprop", "ml_qa_repository_props"),
          null, PropertyBean.class, emptySet, emptySet, p, ds, new String[] {"msgid", "name"});
    }

    public void add(MessageBean msg, HashSet names, QAMessage message)
      throws ObjectRepositoryException
    {
        try
        {
            if (message == null)
            {
                // A fresh TextMessageMA serves only as a holder for the properties unflattened
                // from msg.
                message = new TextMessageMA();
                if (msg.getProps() != null)
                    QAMessageHelper.unflattenProperties(msg.getProps(), message);
            }
            // With null names, every property the message holds is written. The enumeration of
            // names is copied into a set.
            if (names == null)
                names = new HashSet(Collections.list(message.getPropertyNames()));
            for (Iterator i = names.iterator(); i.hasNext();)
            {
                String name = (String) i.next();
                // Names the message lacks are skipped, so a row with a null stringval comes only
                // from a property that exists but has a null value.
                if (!message.propertyExists(name))
                    continue;
                PropertyBean b = new PropertyBean();
                b.setMsgid(msg.getMsgId());
                b.setName(name);
                Object value = message.getObjectProperty(name);
                // Values of any type are stored through toString; for example, an Integer 5 is
                // stored as "5".
                if (value != null)
                    b.setStringval(value.toString());
                dr.add(b);
            }
        }
        catch (QAMessageException e)
        {
            // The QAMessageException is rethrown as the repository's exception: its message goes
            // into the localized DB_MSG_UNFLATTEN_PROB text, and the exception itself is kept as
            // the cause.
            throw new ObjectRepositoryException(
              MessageResources.Keys.DB_MSG_UNFLATTEN_PROB.toString(e.getMessage()), e);
        }
    }
}
