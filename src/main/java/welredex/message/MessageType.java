package welredex.message;

/**
 * Message types (ias_MessageType).
 * Classes implement it; callers write the values as literals, so it holds none.
 */
public interface MessageType
{
}
