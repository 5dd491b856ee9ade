package welredex.message.connector;

/**
 * The native id of a message. Two IDInfo objects are equal when their native ids are.
 */
public class IDInfo
{
    public String nativeID;

    public IDInfo(String nativeID)
    {
        this.nativeID = nativeID;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof IDInfo))
            return false;
        String other = ((IDInfo)o).nativeID;
        return nativeID == null ? other == null : nativeID.equals(other);
    }

    public int hashCode()
    {
        return nativeID == null ? 0 : nativeID.hashCode();
    }

    public String toString()
    {
        return nativeID;
    }
}
