package p.haeg.w;

import java.util.concurrent.Callable;

/**
 * A unit of work for {@link TaskExecutor}.
 */
public class Task<T> {

    private final Callable<T> work;

    public Task(Callable<T> work) {
        this.work = work;
    }

    /**
     * Package-private, so outside callers can't run the work directly. TaskExecutor catches any
     * Exception it throws.
     */
    T run() throws Exception {
        return work.call();
    }
}
