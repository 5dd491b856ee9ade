package welredex.common;

/**
 * An object that can name itself in trace output.
 */
public interface Identifiable
{
    public String getObjectID();
}
