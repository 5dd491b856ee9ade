/*
 * Tests QAMessageHelper on messages made by MAMessageFactory. One test splits a message address
 * into its gateway and native parts, writes an address into another property, then clones a
 * message whose body is larger than one read and checks the clone's ID, typed property, address
 * and chunked reads. The other test checks that a non-numeric string property fails when read as a
 * long.
 */
package welredex.message.qa;

import welredex.message.msg.MAMessageFactory;

import org.junit.Test;

import static org.junit.Assert.*;

public class QAMessageHelperTest
{
    @Test
    public void addressingAndClone() throws Exception
    {
        MAMessageFactory factory = new MAMessageFactory();
        QABinaryMessage msg = factory.createBinaryMessage();
        // The literal is gw\queue.a. The part before the backslash becomes the address and the
        // rest becomes the native address.
        msg.setAddress("gw\\queue.a");
        QAAddress to = QAMessageHelper.getAddressing(msg, "ias_ToAddress");
        assertEquals("gw", to.getAddress());
        assertEquals("queue.a", to.getNativeAddress());
        // No reply-to address was set, so the lookup returns null rather than an empty address.
        assertNull(QAMessageHelper.getAddressing(msg, "ias_ReplyToAddress"));
        QAMessageHelper.setAddressing(msg, "ias_StatusAddress", to);
        assertEquals("gw\\queue.a", msg.getStringProperty("ias_StatusAddress"));

        byte[] body = new byte[5000];
        body[4999] = 7;
        msg.writeBytes(body, 0, body.length);
        msg.setIntProperty("ias_MessageType", 4);
        msg.setMessageID("m1");
        QABinaryMessage copy = (QABinaryMessage) QAMessageHelper.cloneMessage(msg, factory, null);
        assertEquals("m1", copy.getMessageID());
        assertEquals(new Integer(4), copy.getObjectProperty("ias_MessageType"));
        assertEquals("gw\\queue.a", copy.getAddress());
        byte[] read = new byte[6000];
        // The 5000-byte body is read in two chunks, 4096 and then 904 (5000 − 4096). So read[903]
        // is body byte 4999, the 7 set above, and a third read reports -1 at the end.
        assertEquals(4096, copy.readBytes(read, 4096));
        assertEquals(904, copy.readBytes(read, 6000));
        assertEquals(7, read[903]);
        assertEquals(-1, copy.readBytes(read, 6000));
    }

    @Test(expected = QAMessageException.class)
    public void unreadableNumberThrows() throws Exception
    {
        QAMessage msg = new MAMessageFactory().createTextMessage();
        msg.setStringProperty("ias_ForwardTtl", "soon");
        msg.getLongProperty("ias_ForwardTtl");
    }
}
