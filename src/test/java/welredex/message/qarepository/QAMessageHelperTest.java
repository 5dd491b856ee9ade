/*
 * Checks that flattenProperties and unflattenProperties round-trip every property type on both
 * text and binary messages. Each value keeps its wrapper class, the reply ID survives and an unset
 * reply-to address stays null.
 */
package welredex.message.qarepository;

import welredex.message.msg.MAMessageFactory;
import welredex.message.qa.QAMessage;

import org.junit.Test;

import static org.junit.Assert.*;

public class QAMessageHelperTest
{
    @Test
    public void flattenKeepsValuesAndTypes() throws Exception
    {
        MAMessageFactory factory = new MAMessageFactory();
        Object[] values = { "text", new Integer(-3), new Long(1L << 40), Boolean.TRUE,
            new Short((short) 2), new Byte((byte) 1), new Float(1.5f), new Double(2.25) };
        QAMessage[] msgs = { factory.createTextMessage(), factory.createBinaryMessage() };
        for (int m = 0; m < msgs.length; m++)
        {
            for (int i = 0; i < values.length; i++)
                msgs[m].setObjectProperty("p" + i, values[i]);
            msgs[m].setInReplyToID("parent");

            // The target message has the same kind as the source so that both message kinds are
            // covered.
            QAMessage back = m == 0 ? (QAMessage) factory.createTextMessage()
                : factory.createBinaryMessage();
            // The flattened form is written into a fresh message, so any value on the target can
            // only have come through that form.
            QAMessageHelper.unflattenProperties(QAMessageHelper.flattenProperties(msgs[m]), back);
            for (int i = 0; i < values.length; i++)
                assertEquals(values[i], back.getObjectProperty("p" + i));
            assertEquals("parent", back.getInReplyToID());
            assertNull(back.getReplyToAddress());
        }
    }
}
