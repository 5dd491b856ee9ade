package welredex.message.connector;

import welredex.message.qa.QAMessage;

/**
 * A message received from the native system, with its native id and the native id of the
 * message it replies to (either may be null).
 */
public class ReceivedMessage
{
    private QAMessage message;
    private IDInfo nativeID;
    private IDInfo inReplyToNativeID;

    public ReceivedMessage(QAMessage message, IDInfo nativeID, IDInfo inReplyToNativeID)
    {
        this.message = message;
        this.nativeID = nativeID;
        this.inReplyToNativeID = inReplyToNativeID;
    }

    public QAMessage getMessage()
    {
        return message;
    }

    public IDInfo getNativeID()
    {
        return nativeID;
    }

    public IDInfo getInReplyToNativeID()
    {
        return inReplyToNativeID;
    }
}
