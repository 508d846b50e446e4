package p.haeg.w;

/**
 * The outcome of replaying a cached path: whether it led to the target, the value found and the
 * object or container it was taken from.
 */
public class CacheLookup {

    /**
     * Shared by every miss. Its value and parent are null, so check isFound before reading either.
     */
    static final CacheLookup MISS = new CacheLookup(false, null, null);

    private final boolean found;
    private final Object value;
    private final Object parent;

    CacheLookup(boolean found, Object value, Object parent) {
        this.found = found;
        this.value = value;
        this.parent = parent;
    }

    public boolean isFound() {
        return found;
    }

    public Object getValue() {
        return value;
    }

    public Object getParent() {
        return parent;
    }
}
