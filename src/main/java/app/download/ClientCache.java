/*
 * A mutable holder for a map of entries keyed by string.
 */
package app.download;

import java.util.Map;

public final class ClientCache {
    public Map<String, Object> entries;
}
