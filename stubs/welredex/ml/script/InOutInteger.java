/*
 * Stand-in for the sync server that hosts this code: an integer parameter of a synchronization
 * script that the host passes in and reads back. The code reads and writes no member of it.
 */
package welredex.ml.script;

public class InOutInteger
{
}
