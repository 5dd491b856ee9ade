/*
 * Each call builds a new, empty in-memory TextMessageMA or BytesMessageMA, so no two messages
 * share headers, properties or body.
 */
package welredex.message.msg;

import welredex.message.qa.QABinaryMessage;
import welredex.message.qa.QAMessageFactory;
import welredex.message.qa.QATextMessage;

/**
 * Makes the messages of this package.
 */
public class MAMessageFactory implements QAMessageFactory
{
    public QATextMessage createTextMessage()
    {
        return new TextMessageMA();
    }

    public QABinaryMessage createBinaryMessage()
    {
        return new BytesMessageMA();
    }
}
