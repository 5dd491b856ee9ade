package welredex.message;

/**
 * Message directions, as stored with a message's status.
 * Classes implement it; callers write the values as literals, so it holds none.
 */
public interface MessageDirection
{
}
