package welredex.message.connector.base;

import java.util.Map;

/**
 * Map that deletes entries when they time out or when the maximum number
 * of entries is exceeded.
 **/
public interface ConstrainedMap extends Map {
    void setDefaultTimeout(long defaultTimeout);
    void setSizeLimit(int sizeLimit);
    /**
     * Like put, but this entry gets its own timeout instead of the default one.
     */
    Object put(Object key, Object value, long timeout);
}
