package com.lanratix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.lanratix.ss.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Boots the app as a phone does: the manifest's application, its launcher activity, then the activity that starts. */
public final class AppBoot {
    private AppBoot() {
    }

    /** The launcher activity, started by the MAIN/LAUNCHER intent the manifest declares. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app. Only the first match is used as the launcher
        // activity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        String name = found.get(0).activityInfo.name;
        // NEW_TASK matches how a start from outside an activity arrives.
        main.setClassName(app, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // setup() carries the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(type, main).setup();
    }

    /** Runs the main looper and lets background threads work until the condition holds or the time is up. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // The deadline uses the wall clock because background threads run in real time. The paused
        // main looper advances only when idled.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Each round advances looper time by 50 ms so delayed posts fire. The sleep gives
            // background threads real time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        // One last check after the deadline catches a condition that came true during the final
        // sleep.
        return condition.getAsBoolean();
    }

    /** Boots from the launcher to the activity the splash starts, and shows it. */
    public static ActivityController<? extends Activity> bootToNextActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        launch();
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the lambda keeps it rather
        // than polling a second time.
        runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10_000);
        if (next[0] == null) throw new AssertionError("the splash started no activity");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        // On a phone the window is up a frame after the activity resumes, well before a request to the backend
        // returns; Robolectric's main thread is slower than that, so the window is attached first here.
        ActivityController<? extends Activity> shown = Robolectric.buildActivity(type, next[0])
                .create().start().postCreate(null).visible();
        // 100 ms of looper time lets posted layout work run before resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shown.resume().postResume();
    }

    /** The server sheet's list of server groups on the main screen. */
    public static RecyclerView serverGroups(Activity main) {
        return main.findViewById(R.id.rv_list);
    }

    /** The backend stand-in for a test class: up before the app starts, and the app told its address (ApiClient.configure). */
    public static final class BackendRule extends ExternalResource {
        private Backend backend;

        public Backend get() {
            return backend;
        }

        @Override
        protected void before() throws Exception {
            // Port 0 takes any free port; url() reports the one actually bound.
            backend = Backend.start(0);
            // Set before the app starts so it picks up this address. Cleared afterwards so later
            // classes don't reach a stopped server.
            System.setProperty("app.backend", backend.url());
        }

        @Override
        protected void after() {
            backend.stop();
            System.clearProperty("app.backend");
        }
    }
}
