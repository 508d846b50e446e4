package p.haeg.w;

/**
 * Names one kind of search; a {@link FieldCache} keeps one path per config. Configs are equal
 * when their names are.
 */
public class SearchConfig {

    private static final SearchConfig ALL = new SearchConfig("*");

    private final String name;

    public SearchConfig(String name) {
        this.name = name;
    }

    /**
     * The scope that covers every config.
     */
    public static SearchConfig all() {
        return ALL;
    }

    /**
     * Whether a cache scoped to this config may hold a path for {@code config}.
     */
    public boolean covers(SearchConfig config) {
        // ALL is matched by identity. Another config named "*" equals ALL, yet as a scope it
        // covers only configs named "*".
        return this == ALL || equals(config);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SearchConfig && name.equals(((SearchConfig) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
