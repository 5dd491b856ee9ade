package welredex.message.qa;

/**
 * An address with an optional native part. The flattened form is addr, a backslash, then
 * nativeAddr.
 */
public class QAAddress
{
    protected String addr        = null;
    protected String nativeAddr  = null;

    protected QAAddress()
    {
    } // ctor

    public QAAddress(String addr)
    {
        if (addr == null)
            throw new IllegalArgumentException();
        this.addr = addr;
    } // ctor

    public QAAddress(String addr, String nativeAddr)
    {
        if (addr == null)
            throw new IllegalArgumentException();
        this.addr       = addr;
        this.nativeAddr = nativeAddr;
    } // ctor

    public String toString()
    {
        if (nativeAddr == null)
            return (addr);
        else
            return (new StringBuffer(String.valueOf(addr)).append('\\').append(nativeAddr).toString());
    }

    /**
     * A null native part equals only another null native part.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof QAAddress))
            return false;
        QAAddress other = (QAAddress)o;
        if (!addr.equals(other.addr))
            return false;
        if (nativeAddr == null)
        {
            if (other.nativeAddr != null)
                return false;
        } else
        if (!nativeAddr.equals(other.nativeAddr))
            return false;
        return true;
    } // equals

    public int hashCode()
    {
        // Without a native part the hash equals the hash of addr alone.
        if (nativeAddr != null)
            return (addr.hashCode() ^ nativeAddr.hashCode());
        else
            return (addr.hashCode());
    } // hashCode

    public String getAddress()
    {
        return (addr);
    } // getAddress

    public String getNativeAddress()
    {
        return (nativeAddr);
    } // getNativeAddress

    /**
     * Splits at the first single backslash. Each doubled backslash before it becomes one backslash
     * in the address. The native part is kept verbatim. Example: the text a\\b\c gives address a\b
     * and native part c.
     */
    public static QAAddress unflatten(String s)
    {
        if (s == null)
            return (null);
        int i = s.indexOf('\\');
        if (i == -1)
        {
            // There is no '\' character in the string, so there is no
            // native part.
            return (new QAAddress(s));
        }
        // Entered only when the first backslash starts a pair. Each pass skips past that pair to
        // look for the next single backslash.
        int j = s.indexOf("\\\\");
        if (j != -1 && j == i)
        {
           // First occurrence of a '\' appears as part of a "\\"
           // Find next occurance of '\' not sequenced with another '\'
            do
            {
                // Fewer than one character after the pair means no split point remains.
                if (j+2 < s.length())
                {
                    i = s.indexOf('\\', j+2);
                    j = s.indexOf("\\\\", j+2);
                } else
                    i = j = -1;
            } while (i != -1 && j != -1 && j == i);
        }
        if (i == -1)
        {
            // No single occurances of '\', so there is no native part
            return (new QAAddress(s.replaceAll("\\\\\\\\", "\\\\")));
        }
        if (i == 0)
            // The '\' occured as the first char, so the address part is empty.
            return (new QAAddress("", s.substring(1)));
        // handle replace of address "\\"
        // with single "\" and setup the native
        // address.
        return (new QAAddress(s.substring(0,i).replaceAll("\\\\\\\\", "\\\\"), s.substring(i+1, s.length())));
    }

} // QAAddress
