package welredex.message.qa;

/**
 * A failure of a QA message operation.
 */
public class QAMessageException extends Exception
{
    public QAMessageException(String message)
    {
        super(message);
    }
}
