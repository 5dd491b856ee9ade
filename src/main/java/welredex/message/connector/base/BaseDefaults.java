package welredex.message.connector.base;

/**
 * Default values for the base implementations of the various connector
 * objects.
 **/
public interface BaseDefaults {
    /**
     * Default polling interval for the base connector implementations.
     */
    int DEFAULT_POLLING_INTERVAL = 500;
}
