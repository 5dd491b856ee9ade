package welredex.message.qa;

/**
 * A message whose body is bytes. Bytes are written at the end and read from a position that
 * reset() moves back to the start.
 */
public interface QABinaryMessage extends QAMessage
{
    void writeBytes(byte[] value, int offset, int length) throws QAMessageException;

    /**
     * Reads up to length bytes into value.
     * @return the number of bytes read, or -1 at the end of the body
     */
    int readBytes(byte[] value, int length) throws QAMessageException;

    void reset() throws QAMessageException;
}
