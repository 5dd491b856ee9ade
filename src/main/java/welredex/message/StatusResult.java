package welredex.message;

import welredex.common.DefaultResourceBundle.LocalizableMessage;

/**
 * The status of a message, thrown where a step ends with that status. The code is one of
 * StatusCodes; the text, when given, describes it.
 */
public class StatusResult extends Exception implements StatusCodes
{
    private int statusCode;
    private long detail;

    public StatusResult(int statusCode, long detail)
    {
        this(statusCode, detail, null, null);
    }

    public StatusResult(int statusCode, long detail, Throwable cause)
    {
        this(statusCode, detail, null, cause);
    }

    public StatusResult(int statusCode, long detail, LocalizableMessage text)
    {
        this(statusCode, detail, text, null);
    }

    /**
     * The text is the message's, else the cause's.
     */
    public StatusResult(int statusCode, long detail, LocalizableMessage text, Throwable cause)
    {
        super(text != null ? text.toString() : (cause != null ? cause.toString() : null), cause);
        this.statusCode = statusCode;
        this.detail = detail;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public boolean isFinal()
    {
        return (statusCode & Flags.FINAL) != 0;
    }

    public boolean isRetry()
    {
        return (statusCode & RETRY) != 0;
    }

    /**
     * Equal when code, detail and text are equal.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof StatusResult))
            return false;
        StatusResult other = (StatusResult) o;
        String text = getMessage();
        return statusCode == other.statusCode && detail == other.detail
            && (text == null ? other.getMessage() == null : text.equals(other.getMessage()));
    }

    public int hashCode()
    {
        return statusCode;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer("status ").append(statusCode);
        if (getMessage() != null)
            buf.append(": ").append(getMessage());
        return buf.toString();
    }
}
