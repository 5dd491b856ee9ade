package welredex.common;

/**
 * The names of the initialization parameters of the execution environment.
 */
public interface ParameterNames
{
}
