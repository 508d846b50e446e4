package p.haeg.w;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on one background thread and hands each result to its callback there; a task that
 * throws is logged and hands on {@code null}.
 */
public class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    /**
     * A single thread, so tasks and their callbacks run one at a time in submit order. It is a
     * daemon, so it never keeps the process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "TaskExecutor");
        thread.setDaemon(true);
        return thread;
    });

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public <T> void submit(Task<T> task, Callback<T> callback) {
        executor.execute(() -> {
            T result = null;
            try {
                result = task.run();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            // Runs after a failure as well, with null. A slow callback holds back every later
            // task.
            callback.onResult(result);
        });
    }
}
