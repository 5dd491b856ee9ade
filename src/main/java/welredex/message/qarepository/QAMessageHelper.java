/*
 * Turns a message's in-reply-to id, reply-to address and properties into bytes and back, using
 * DataOutputStream's big-endian numbers and modified UTF-8 strings. Other headers, such as the id,
 * address, priority and expiration, are not written. flattenProperties writes the two headers as
 * flagged strings and then one record per property. unflattenProperties reads them back in the
 * same order until the bytes run out. Both methods must change together, because the reader
 * depends on the writer's exact order and tags.
 */
package welredex.message.qarepository;

import welredex.message.MessageResources;
import welredex.message.msg.MessageException;
import welredex.message.qa.QAMessage;
import welredex.message.qa.QAMessageException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.Enumeration;

/**
 * The stored form of a message's properties (MessageBean.props). It holds the in-reply-to id and
 * the reply-to address, which have no column, then each property as its name, a type tag and
 * its value, so that every value reads back with its type.
 */
public class QAMessageHelper implements MessageResources.Keys
{
    /**
     * Only the static methods are used; no instance is ever made.
     */
    private QAMessageHelper()
    {
    }

    /**
     * @exception QAMessageException when a property is of a type other than String, Integer,
     * Long, Boolean, Short, Byte, Float or Double
     */
    public static byte[] flattenProperties(QAMessage msg) throws QAMessageException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try
        {
            // Headers come first, each as a presence flag and then the text, so a null reads back
            // as null and not as an empty string; a message with no headers or properties flattens
            // to just two bytes.
            writeString(out, msg.getInReplyToID());
            writeString(out, msg.getReplyToAddress());
            Enumeration names = msg.getPropertyNames();
            while (names.hasMoreElements())
            {
                String name = (String) names.nextElement();
                Object value = msg.getObjectProperty(name);
                // A record for name "n" holding Integer 5 takes 8 bytes: a 2-byte length and the
                // letter n, the tag 'I', then four bytes for 5.
                out.writeUTF(name);
                // The tag is one byte chosen per value type, and the reader switches on it to
                // rebuild the same wrapper type.
                if (value instanceof String)
                {
                    out.writeByte('S');
                    out.writeUTF((String) value);
                }
                else if (value instanceof Integer)
                {
                    out.writeByte('I');
                    out.writeInt(((Integer) value).intValue());
                }
                else if (value instanceof Long)
                {
                    out.writeByte('J');
                    out.writeLong(((Long) value).longValue());
                }
                else if (value instanceof Boolean)
                {
                    out.writeByte('Z');
                    out.writeBoolean(((Boolean) value).booleanValue());
                }
                else if (value instanceof Short)
                {
                    out.writeByte('H');
                    out.writeShort(((Short) value).shortValue());
                }
                else if (value instanceof Byte)
                {
                    out.writeByte('B');
                    out.writeByte(((Byte) value).byteValue());
                }
                else if (value instanceof Float)
                {
                    out.writeByte('F');
                    out.writeFloat(((Float) value).floatValue());
                }
                else if (value instanceof Double)
                {
                    out.writeByte('D');
                    out.writeDouble(((Double) value).doubleValue());
                }
                else
                    throw new MessageException(
                      DB_OBJ_FLATTEN_PROB.toString(name, value.getClass().getName()));
            }
            out.flush();
        }
        catch (IOException e)
        {
            // The byte buffer never fails, so this is reached when writeUTF gets a name or string
            // whose encoded form is over 65535 bytes.
            throw new MessageException(DB_MSG_FLATTEN_PROB.toString(e.getMessage()));
        }
        return bytes.toByteArray();
    }

    /**
     * Sets on msg the headers and properties that flattenProperties stored.
     */
    public static void unflattenProperties(byte[] flat, QAMessage msg) throws QAMessageException
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(flat));
        try
        {
            msg.setInReplyToID(readString(in));
            msg.setReplyToAddress(readString(in));
            // Records are read until none remain; a cut-short record ends in an EOFException, and
            // an empty array fails already on the first header flag.
            while (in.available() > 0)
            {
                String name = in.readUTF();
                byte tag = in.readByte();
                Object value;
                switch (tag)
                {
                    case 'S': value = in.readUTF(); break;
                    case 'I': value = new Integer(in.readInt()); break;
                    case 'J': value = new Long(in.readLong()); break;
                    case 'Z': value = Boolean.valueOf(in.readBoolean()); break;
                    case 'H': value = new Short(in.readShort()); break;
                    case 'B': value = new Byte(in.readByte()); break;
                    case 'F': value = new Float(in.readFloat()); break;
                    case 'D': value = new Double(in.readDouble()); break;
                    // An unknown tag stops the read, and the property name is passed on in the
                    // resulting MessageException.
                    default: throw new StreamCorruptedException(name);
                }
                // Properties already on msg are kept, and a name that appears again in the bytes
                // overwrites its earlier value.
                msg.setObjectProperty(name, value);
            }
        }
        catch (IOException e)
        {
            throw new MessageException(DB_MSG_UNFLATTEN_PROB.toString(e.getMessage()));
        }
    }

    /** A flag for null, then the text. */
    private static void writeString(DataOutputStream out, String s) throws IOException
    {
        out.writeBoolean(s != null);
        if (s != null)
            out.writeUTF(s);
    }

    private static String readString(DataInputStream in) throws IOException
    {
        // Reads the presence flag written by writeString; when it is false, no text follows.
        return in.readBoolean() ? in.readUTF() : null;
    }
}
