package p.haeg.w;

import com.appharbr.sdk.utils.CachedField;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the last field path found for each {@link SearchConfig} its scope covers.
 */
public class FieldCache {

    private final String key;
    private final SearchConfig scope;
    /**
     * ConcurrentHashMap takes no null keys or values, so a null config or path throws.
     */
    private final Map<SearchConfig, FieldPath<CachedField>> paths = new ConcurrentHashMap<>();

    public FieldCache(String key, SearchConfig scope) {
        this.key = key;
        this.scope = scope;
    }

    public boolean contains(SearchConfig config) {
        return paths.containsKey(config);
    }

    public FieldPath<CachedField> get(SearchConfig config) {
        return paths.get(config);
    }

    /**
     * Stores {@code path} under {@code config}, replacing the one before; a config outside the
     * scope is not stored.
     */
    public void put(SearchConfig config, FieldPath<CachedField> path) {
        // Only put checks the scope. The get, contains and remove methods accept any config.
        if (scope.covers(config)) {
            paths.put(config, path);
        }
    }

    public void remove(SearchConfig config) {
        paths.remove(config);
    }
}
