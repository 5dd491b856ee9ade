/*
 * Stand-in for the sync server that hosts this code: the error the host raises when it cannot
 * do what the code asked of it.
 */
package welredex.ml.script;

public class FatalException extends Exception
{
    public FatalException(String message)
    {
        super(message);
    }
}
