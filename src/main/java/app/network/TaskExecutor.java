package app.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app's database and network work off the calling thread.
 */
public class TaskExecutor {

    /**
     * Cached pool: idle threads are reused, and a new thread starts whenever all are busy, with no
     * limit.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
