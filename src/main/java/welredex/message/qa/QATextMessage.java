package welredex.message.qa;

/**
 * A message whose body is text.
 */
public interface QATextMessage extends QAMessage
{
    String getText() throws QAMessageException;

    void setText(String text) throws QAMessageException;
}
