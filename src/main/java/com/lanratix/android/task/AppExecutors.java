/*
 * Holds one process-wide ExecutorPool, sized from the processor count and built on the first
 * getInstance call.
 */
package com.lanratix.android.task;

/**
 * 主要线程的操作类
 *
 * @see app.threading.pool.ExecutorPool
 */
public class AppExecutors {

    private app.threading.pool.ExecutorPool executor;

    private AppExecutors() {
        int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
        // The pool size is twice the available processors plus one, so 4 cores give 9.
        executor = new app.threading.pool.ExecutorPool(NUMBER_OF_CORES * 2 + 1);
    }

    public static AppExecutors getInstance() {
        return InstanceHolder.instance;
    }

    public app.threading.pool.ExecutorPool getExecutor() {
        return executor;
    }

    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * built then, and JVM class initialization makes that step thread-safe.
     */
    private static class InstanceHolder {
        private static AppExecutors instance = new AppExecutors();

    }
}
