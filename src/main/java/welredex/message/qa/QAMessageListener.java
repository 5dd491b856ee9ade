package welredex.message.qa;

/**
 * Receives the messages that arrive at an address (QAManager.setMessageListener).
 */
public interface QAMessageListener
{
    void onMessage(QAMessage message);
}
