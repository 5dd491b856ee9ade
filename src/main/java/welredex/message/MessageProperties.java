package welredex.message;

/**
 * Names of the ias_ message properties.
 * Classes implement it; callers write the values as literals, so it holds none.
 */
public interface MessageProperties
{
}
