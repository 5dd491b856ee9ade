/*
 * Declares a manager for address-based messaging: a mode query, start, stop and close, three ways
 * to take a message from an address (plain, timed, no-wait), plain and timed sending, listener
 * registration, and creation of text and binary messages. Each operation reports failure through
 * QAMessageException.
 */
package welredex.message.qa;

public interface QAManager
{
    int getMode() throws QAMessageException;

    void start() throws QAMessageException;

    void stop() throws QAMessageException;

    void close() throws QAMessageException;

    QAMessage getMessage(String address) throws QAMessageException;

    QAMessage getMessageTimeout(String address, long timeout) throws QAMessageException;

    QAMessage getMessageNoWait(String address) throws QAMessageException;

    void putMessage(String address, QAMessage message) throws QAMessageException;

    void putMessageTimeout(String address, QAMessage message, long timeout)
      throws QAMessageException;

    void setMessageListener(String address, QAMessageListener listener) throws QAMessageException;

    QATextMessage   createTextMessage()              throws QAMessageException;
    QATextMessage   createTextMessage(String text)   throws QAMessageException;
    QABinaryMessage createBinaryMessage()            throws QAMessageException;

} // QAManager
