/*
 * Its two methods each return a new empty message, one per body kind.
 */
package welredex.message.qa;

/**
 * Creates empty messages.
 */
public interface QAMessageFactory
{
    QATextMessage createTextMessage() throws QAMessageException;

    QABinaryMessage createBinaryMessage() throws QAMessageException;
}
