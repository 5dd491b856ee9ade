/*
 * Stores MessageInfo rows through the repository base class, set up by the constructor with the
 * table, the bean class and the lastKnownStatus exclusion. add updates by id and falls back to
 * inserting, update only rewrites, and both retrieve methods turn a MessageInfoBean row back into
 * a MessageInfo. Repository failures surface as GatewayException, but a missing id gives null and
 * a failed close is only logged.
 */
package welredex.message.connector.base;

import welredex.message.MessageInfoBean;
import welredex.message.StatusResult;
import welredex.message.connector.GatewayComponentFactory;
import welredex.message.connector.GatewayException;
import welredex.message.connector.GatewayInitializationException;
import welredex.message.connector.IDInfo;
import welredex.message.connector.MessageInfo;
import welredex.message.connector.MessageInfoStore;
import welredex.message.qa.QAMessageException;
import welredex.message.repository.BaseRepositoryImpl;
import welredex.objrepos.ObjectNotInRepositoryException;
import welredex.objrepos.ObjectRepositoryException;

import java.util.HashSet;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * The message-info table (welredex.qa.db.repository.messageInfo, default ml_qa_message_info),
 * keyed by the QA message id. Rows are MessageInfoBean columns; the direction is not stored.
 */
public class MessageInfoStoreImpl extends BaseRepositoryImpl implements MessageInfoStore {

    /**
     * Passed as two of the initialize arguments; lastKnownStatus is its only entry.
     */
    private static final HashSet except = new HashSet();

    static {
        // kept as its status code column
        except.add("lastKnownStatus");
    }

    public MessageInfoStoreImpl(GatewayComponentFactory gwFactory, DataSource ds, Properties props)
        throws GatewayInitializationException {
        logger = gwFactory.createLogger();
        try {
            initialize(
              props.getProperty("welredex.qa.db.repository.messageInfo", "ml_qa_message_info"),
              "mi", MessageInfoBean.class, except, except, props, ds, new String[] {"id"});
        } catch (ObjectRepositoryException e) {
            // A repository setup failure is rethrown wrapped, with the original kept as the cause.
            throw new GatewayInitializationException(e);
        }
    }

    public void add(MessageInfo msgInfo, int direction) throws GatewayException {
        try {
            // an id already stored (a retry, or a send after a failed forward) takes the new row
            try {
                dr.update(new Object[] {msgInfo.getID()}, msgInfo);
            } catch (ObjectNotInRepositoryException e) {
                // Reached when no row with this id exists yet.
                dr.add(msgInfo);
            }
        } catch (ObjectRepositoryException e) {
            throw new GatewayException(e);
        }
    }

    public void update(MessageInfo msgInfo, int direction) throws GatewayException {
        try {
            // Unlike add, there is no insert fallback, so a row not yet stored is not created
            // here.
            dr.update(msgInfo.getID(), msgInfo);
        } catch (ObjectRepositoryException e) {
            throw new GatewayException(e);
        }
    }

    public MessageInfo retrieve(String ID) throws GatewayException {
        try {
            return toMessageInfo(dr.get(ID));
        } catch (ObjectNotInRepositoryException e) {
            // A missing id yields null rather than an error, so callers must check the result.
            return null;
        } catch (ObjectRepositoryException e) {
            throw new GatewayException(e);
        }
    }

    public MessageInfo retrieve(IDInfo idMI) throws GatewayException {
        try {
            // Matches on the nativeid column; if several rows share a native id only the first
            // returned is used, and no rows gives null.
            Object[] rows = dr.getByCondition("nativeid = ?", new Object[] {idMI.nativeID}, null);
            return rows.length == 0 ? null : toMessageInfo(rows[0]);
        } catch (ObjectRepositoryException e) {
            throw new GatewayException(e);
        }
    }

    private static MessageInfo toMessageInfo(Object row) throws GatewayException {
        MessageInfoBean mib = (MessageInfoBean)row;
        try {
            return new MessageInfo(mib, mib.getLastKnownStatus());
        } catch (StatusResult e) {
            throw new GatewayException(e);
        } catch (QAMessageException e) {
            throw new GatewayException(e);
        }
    }

    public void close() {
        try {
            // A close failure is logged, not thrown, so this close declares no exception.
            super.close();
        } catch (ObjectRepositoryException e) {
            logger.error(e);
        }
    }
}
