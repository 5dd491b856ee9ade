package welredex.message;

/**
 * Message status codes. Each code is a small number plus flag bits: RETRY (sending again may
 * succeed), ERROR (the message failed) and Flags.FINAL (the status will not change any more).
 * Callers test the flags with & and clear FINAL with & ~Flags.FINAL.
 */
public interface StatusCodes
{
    /**
     * Flags that callers name through the nested type, e.g. StatusCodes.Flags.FINAL.
     */
    public interface Flags
    {
        int FINAL = 0x100;
    }

    int RETRY = 0x200;
    int ERROR = 0x400;

    /** Handed to the native system; delivery not yet known. */
    int MESSAGE_SENT          = 1;
    int MESSAGE_DELIVERED     = 2 | Flags.FINAL;
    int ADDRESS_ERROR         = 3 | ERROR | Flags.FINAL;
    /** The native system cannot be reached now: the send is retried. */
    int SERVICE_UNAVAILABLE   = 4 | RETRY;
    /** The status could not be found or reported; it is looked up again later. */
    int SERVICE_FAILURE       = 5 | ERROR;
    int OTHER_MSG_ERROR       = 6 | ERROR | Flags.FINAL;
    int MALFORMED_MESSAGE     = 7 | ERROR | Flags.FINAL;
    int INTERNAL_SERVER_ERROR = 8 | ERROR | Flags.FINAL;
}
