package app.common.utils.task;

import android.os.Handler;
import android.os.Looper;

import com.lanratix.android.task.AppExecutors;

import app.config.FetchResult;
import app.network.BackgroundRefreshTask;
import okhttp3.Call;

/**
 * Starts the app's periodic config refresh once per process: a forced BackgroundRefreshTask on the background
 * executor now, and again after the intervalSyncTime of the config that it cached (the default one when none came).
 */
public class TaskRunner {
    private static final TaskRunner instance = new TaskRunner();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public static TaskRunner getInstance() {
        return instance;
    }

    public synchronized void start() {
        // Checked under the lock, so a second start from any thread cannot begin a second chain of
        // refreshes.
        if (started) return;
        started = true;
        refresh();
    }

    private void refresh() {
        AppExecutors.getInstance().getExecutor().background().execute(() -> {
            // One-slot arrays are the out-params that BackgroundRefreshTask fills. config[0] stays
            // null when no config came.
            FetchResult[] config = {null};
            new BackgroundRefreshTask(true, new boolean[1], null, config, new Call[1]).run();
            // The next run is posted to the main handler and hops back to the background executor.
            // postDelayed reads the interval as milliseconds.
            handler.postDelayed(this::refresh, (config[0] != null ? config[0] : new FetchResult()).getIntervalSyncTime());
        });
    }
}
