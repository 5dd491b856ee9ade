package welredex.message.connector.base;

import welredex.message.MessageResources;
import welredex.message.connector.GatewayInitializationException;

import java.util.Properties;

/**
 * Reads numeric connector properties. An absent or empty value gives the default; a value that
 * is not a number fails initialization.
 */
public class ConnectorPropertiesHelper implements MessageResources.Keys {

    public static long getLong(Properties props, String key, long def) throws GatewayInitializationException {
        String value = props.getProperty(key);
        if (value == null || value.length() == 0) {
            return def;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new GatewayInitializationException(INVALID_PROPERTY_VALUE.toLocalizable(key, value));
        }
    }

    public static int getInt(Properties props, String key, int def) throws GatewayInitializationException {
        return (int)getLong(props, key, def);
    }
}
