package p.haeg.w;

/**
 * Named settings of the SDK, each with the key it is stored under.
 */
public enum Settings {
    /**
     * The stored key is this string, not the constant's name.
     */
    FIELD_CACHE("field_cache");

    private final String key;

    Settings(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
