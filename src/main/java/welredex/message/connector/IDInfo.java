package welredex.message.connector;

/**
 * The native id of a message.
 */
public class IDInfo
{
    public String nativeID;

    public IDInfo(String nativeID)
    {
        this.nativeID = nativeID;
    }

    public String toString()
    {
        return nativeID;
    }
}
