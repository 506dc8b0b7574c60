/*
 * Runs background tasks on a fixed number of daemon threads and hands the pool out as a plain
 * Executor, which exposes no shutdown.
 */
package app.threading.pool;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** A fixed pool of daemon threads for background work. */
public class ExecutorPool {
    private final ExecutorService background;

    public ExecutorPool(int nThreads) {
        AtomicInteger count = new AtomicInteger();
        // Threads are named pool-1, pool-2 and so on, and as daemon threads they do not keep the
        // JVM alive.
        ThreadFactory factory = r -> {
            Thread thread = new Thread(r, "pool-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
        // nThreads must be positive, or Executors throws IllegalArgumentException.
        background = Executors.newFixedThreadPool(nThreads, factory);
    }

    public Executor background() {
        return background;
    }
}
