package welredex.message.repository;

import welredex.message.MessageBean;
import welredex.message.qa.QAMessage;
import welredex.objrepos.ObjectRepositoryException;

import java.util.HashSet;

/**
 * The message properties that rules read, one row (msgid, name, stringval) each.
 */
public interface MessagePropertyRepository
{
    /**
     * Adds a row for each of the named properties that the message has.
     *
     * @param msg       the message
     * @param names     the property names, or null for all the message's properties
     * @param message   the message's properties, or null to take them from msg.getProps()
     */
    public void add(MessageBean msg, HashSet names, QAMessage message)
      throws ObjectRepositoryException;
}
