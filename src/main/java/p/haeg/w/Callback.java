package p.haeg.w;

/**
 * Receives the result of a search run off the caller's thread.
 */
public interface Callback<T> {
    /**
     * Called once per submitted task, with null when the task threw an Exception.
     */
    void onResult(T result);
}
