package p.haeg.w;

/**
 * A match of an object-graph search: the value, the dotted field path to it, the object or
 * container it was taken from, and the depth at which it was found.
 */
public class SearchResult<T> {

    /**
     * All fields are final, so a result handed to another thread is seen fully built.
     */
    private final T value;
    private final String path;
    private final Object parent;
    private final int depth;

    public SearchResult(T value, String path, Object parent, int depth) {
        this.value = value;
        this.path = path;
        this.parent = parent;
        this.depth = depth;
    }

    public T getValue() {
        return value;
    }

    public String getPath() {
        return path;
    }

    public Object getParent() {
        return parent;
    }

    public int getDepth() {
        return depth;
    }
}
