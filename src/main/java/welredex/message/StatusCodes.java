package welredex.message;

/**
 * Message status codes. Each code is a small number plus flag bits: RETRY (sending again may
 * succeed), ERROR (the message failed) and f.FINAL (the status will not change any more).
 * Callers test the flags with & and clear FINAL with & ~f.FINAL.
 */
public interface StatusCodes
{
    /**
     * Flags that callers name through the nested type, e.g. StatusCodes.f.FINAL.
     */
    public interface f
    {
        int FINAL = 0x100;
    }

    int RETRY = 0x200;
    int ERROR = 0x400;

    /** Handed to the native system; delivery not yet known. */
    int MESSAGE_SENT          = 1;
    int MESSAGE_DELIVERED     = 2 | f.FINAL;
    int ADDRESS_ERROR         = 3 | ERROR | f.FINAL;
    /** The native system cannot be reached now: the send is retried. */
    int SERVICE_UNAVAILABLE   = 4 | RETRY;
    /** The status could not be found or reported; it is looked up again later. */
    int SERVICE_FAILURE       = 5 | ERROR;
    int OTHER_MSG_ERROR       = 6 | ERROR | f.FINAL;
    int MALFORMED_MESSAGE     = 7 | ERROR | f.FINAL;
    int INTERNAL_SERVER_ERROR = 8 | ERROR | f.FINAL;
}
