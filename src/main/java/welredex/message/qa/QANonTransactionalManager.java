package welredex.message.qa;

/**
 * A QAManager whose messages are acknowledged one at a time.
 */
public interface QANonTransactionalManager extends QAManager
{
    /**
     * Marks a message got from this manager as received, so it is not returned again.
     */
    void acknowledge(QAMessage message) throws QAMessageException;
}
