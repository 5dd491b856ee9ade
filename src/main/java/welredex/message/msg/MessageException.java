package welredex.message.msg;

import welredex.message.qa.QAMessageException;

/**
 * A failure inside the message classes of this package.
 */
public class MessageException extends QAMessageException
{
    public MessageException(String message)
    {
        super(message);
    }
}
