package welredex.message.repository;

import welredex.message.MessageBean;
import welredex.objrepos.ObjectRepositoryException;

/**
 * The message store that the connectors share. Destinations are 'Q' followed by the address.
 */
public interface MessageRepository
{
    public void add(MessageBean msg) throws ObjectRepositoryException;

    /**
     * Returns the next pending, unexpired message for the address (highest priority, then
     * lowest seqNo), or null. The address also gets the messages for the address followed by
     * the native address delimiter and a native address.
     */
    public MessageBean getNextMessage(String address) throws ObjectRepositoryException;

    /**
     * Sets the status of a message, with the current time as its status time.
     */
    public void setStatus(String msgId, String status) throws ObjectRepositoryException;
}
