package welredex.message.msg;

import welredex.message.qa.QABinaryMessage;

import java.io.ByteArrayOutputStream;

/**
 * A message with a byte body (kind 1 in the repository). Writes append to the body; reads go
 * from a position that reset() moves back to the start.
 */
public class BytesMessageMA extends MessageMA implements QABinaryMessage
{
    private ByteArrayOutputStream body = new ByteArrayOutputStream();
    /** The body as read; made again after a write. */
    private byte[] data;
    private int readPos;

    public void writeBytes(byte[] value, int offset, int length)
    {
        body.write(value, offset, length);
        data = null;
    }

    public int readBytes(byte[] value, int length)
    {
        if (data == null)
            data = body.toByteArray();
        if (readPos >= data.length)
            return -1;
        int n = Math.min(length, data.length - readPos);
        System.arraycopy(data, readPos, value, 0, n);
        readPos += n;
        return n;
    }

    public void reset()
    {
        readPos = 0;
    }
}
