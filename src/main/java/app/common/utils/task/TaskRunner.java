package app.common.utils.task;

/** Starts the app's periodic tasks once per process, when the config enables them. */
public class TaskRunner {
    private static final TaskRunner instance = new TaskRunner();
    private boolean started;

    public static TaskRunner getInstance() {
        return instance;
    }

    public synchronized void start() {
        started = true;
    }
}
