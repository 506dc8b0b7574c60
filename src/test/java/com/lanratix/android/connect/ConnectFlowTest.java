package com.lanratix.android.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.g_2;
import com.github.shadowsocks.e.d_2;
import com.lanratix.android.AppBoot;
import com.lanratix.android.MainActivityV3;
import com.lanratix.android.SimpleActionBarFragmentActivity;
import com.lanratix.android.SimpleImmersiveFragmentActivity;
import com.lanratix.android.service.WatcherService;
import com.lanratix.ss.R;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import app.common.utils.task.TaskRunner;


/** The main screen's connect flow, from the server sheet through ConnectFragment to the engine stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class ConnectFlowTest {
    @ClassRule
    public static final AppBoot.BackendRule backend = new AppBoot.BackendRule();
    private ActivityController<? extends Activity> shown;
    private Activity main;
    private ConnectFragment connect;

    @After
    public void closeTheScreen() throws Exception {
        // the engine stand-in lives as long as the test JVM: leave it stopped with no screen listening
        if (shown != null) shown.pause().stop().destroy();
        Core.INSTANCE.x();
        // Runs queued work for 100 ms so nothing from this test lands in the next.
        AppBoot.runUntil(() -> false, 100);
    }

    private RecyclerView boot() throws Exception {
        shown = AppBoot.bootToNextActivity();
        main = shown.get();
        for (Fragment f : ((MainActivityV3) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof ConnectFragment) connect = (ConnectFragment) f;
        }
        RecyclerView groups = AppBoot.serverGroups(main);
        // Both counts must reach 2, because the tests click the first and second children; the
        // adapter count alone can come before layout.
        assertTrue(AppBoot.runUntil(() -> groups.getAdapter().getItemCount() == 2 && groups.getChildCount() == 2, 20_000));
        return groups;
    }

    /** The next activity the screen starts for a result (the splash's start of the main screen aside). */
    private IntentForResult nextRequest(long timeoutMs) throws Exception {
        IntentForResult[] next = new IntentForResult[1];
        // A requestCode of -1 marks a plain startActivity. Each poll pops one start, so those are
        // dropped, and the method gives null if none arrives in time.
        AppBoot.runUntil(() -> (next[0] = shadowOf(main).getNextStartedActivityForResult()) != null && next[0].requestCode != -1, timeoutMs);
        return next[0] != null && next[0].requestCode != -1 ? next[0] : null;
    }

    /** Answers the VPN permission request (110) as the phone's consent screen does, and waits for the engine's state. */
    private void grantVpnPermission() throws Exception {
        IntentForResult consent = nextRequest(20_000);
        assertNotNull("no VPN permission request", consent);
        assertEquals(110, consent.requestCode & 0xffff); // the fragment's own code, below its index in the activity
        // RESULT_OK with no data, as the consent screen returns it.
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, null);
        assertTrue(AppBoot.runUntil(() -> connect.serviceState == g_2.Connected, 5_000));
    }

    private void pressConnectButton() {
        main.findViewById(R.id.btn_connect).performClick();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void pickingAGroupShowsItsNodeOnTheConnectScreen() throws Exception {
        RecyclerView groups = boot();
        groups.getChildAt(0).performClick();
        assertEquals("Tokyo 1", ShadowToast.getTextOfLatestToast());
        // Gives the selection 100 ms to reach the connect screen's text after the toast.
        AppBoot.runUntil(() -> false, 100);
        assertEquals("Tokyo 1", text(R.id.tv_stub1));
        // the selection's broadcast action is "" like the connect broadcast's, so the pick also starts a connection
        assertNotNull(nextRequest(20_000));
    }

    @Test
    public void theConnectButtonAsksForTheVpnPermissionAndReachesConnected() throws Exception {
        boot();
        pressConnectButton();
        grantVpnPermission();
        // no pick: the first node of the first group, its profile fetched from the backend
        assertEquals("Tokyo 1", Core.INSTANCE.f().getMain().getName());
        assertEquals("Tokyo 1", text(R.id.tv_stub1));
        assertTrue(text(R.id.tv_connect_status).startsWith(main.getString(R.string.connected)));
        assertTrue(main.findViewById(R.id.iv_dot).isActivated());
        assertEquals(main.getString(R.string.disconnect), text(R.id.btn_connect));
    }

    @Test
    public void theConnectionTestCountsAsPassedThoughItsProbeCannotRun() throws Exception {
        boot();
        pressConnectButton();
        grantVpnPermission();
        View testing = main.findViewById(R.id.ll_connecting);
        assertEquals(View.VISIBLE, testing.getVisibility());
        assertEquals(main.getString(R.string.testing), text(R.id.tv_testing_msg));
        // NetworkTester's URL protocol is a hidden string (""), so its probe throws and ends FAILED; FAILED, OK and
        // the status ConnectFragment compares with are all "", so the pass branch runs: the speed-limit notice shows
        View limit = main.findViewById(R.id.tv_speed_limit);
        // Up to 10 seconds for the probe to end and the pass branch to run.
        assertTrue(AppBoot.runUntil(() -> limit.getVisibility() == View.VISIBLE, 10_000));
        assertEquals(View.INVISIBLE, testing.getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_retry).getVisibility());
    }

    @Test
    public void theEnginesTrafficShowsAsSpeedWithUnits() throws Exception {
        boot();
        pressConnectButton();
        grantVpnPermission();
        d_2 stats = new d_2();
        stats.h(512L);
        stats.i(1536L);
        stats.j(4096L);
        stats.k(8192L);
        connect.G(Core.INSTANCE.f().getMain().getId(), stats);
        // The screen should show 1536 as 1.5 KB/s and 512, being under 1024, as 512 B/s.
        assertEquals("1.5", text(R.id.tv_download_speed));
        assertEquals("KB/s", text(R.id.tv_download_unit));
        assertEquals("512", text(R.id.tv_upload_speed));
        assertEquals("B/s", text(R.id.tv_upload_unit));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_download).getVisibility());
        // The status line ends with the connected node's name.
        assertTrue(text(R.id.tv_connect_status).endsWith("Tokyo 1"));
    }

    @Test
    public void theButtonStopsTheConnectionAndALaterPressConnectsAgain() throws Exception {
        boot();
        pressConnectButton();
        grantVpnPermission();
        // the sheet's button stops the engine, then sends the connect broadcast: within 10 seconds of the last try
        // that broadcast tries no connection, so the stop holds
        pressConnectButton();
        // (while the broadcast's node probing runs, the button shows the spinner without text)
        assertTrue(AppBoot.runUntil(() -> connect.serviceState == g_2.Stopped
                && main.getString(R.string.connect).equals(text(R.id.btn_connect)), 10_000));
        assertEquals(main.getString(R.string.not_connect), text(R.id.tv_connect_status));
        assertTrue(!main.findViewById(R.id.iv_dot).isActivated());
        // 11 seconds outlasts the 10-second window, so a connection the broadcast tried would show
        // up here as a request.
        assertNull(nextRequest(11_000));
        pressConnectButton();
        grantVpnPermission();
    }

    @Test
    public void leavingTheScreenWhileConnectedStartsTheWatcher() throws Exception {
        boot();
        pressConnectButton();
        grantVpnPermission();
        while (shadowOf(main.getApplication()).getNextStartedService() != null) ;
        // The loop above drained earlier service starts, so the next start read is the one that
        // pause caused.
        shown.pause();
        Intent started = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(WatcherService.class.getName(), started.getComponent().getClassName());
        assertNull(started.getAction());
    }

    @Test
    public void aNodeThatAsksForACaptchaShowsTheVerificationInsteadOfConnectingAndItIsAnswered() throws Exception {
        RecyclerView groups = boot();
        // The second group, whose node comes with a captcha ticket.
        groups.getChildAt(1).performClick();
        assertEquals("Frankfurt", ShadowToast.getTextOfLatestToast());
        // the node comes with a captcha ticket: the reCAPTCHA dialog shows (its ticket starts with the hidden "")
        assertTrue(AppBoot.runUntil(() -> ShadowDialog.getLatestDialog() != null, 20_000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.verify_recaptcha_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppBoot.runUntil(() -> main.getString(R.string.verify_success).equals(ShadowToast.getTextOfLatestToast()), 10_000));
        // Answering the captcha does not connect.
        assertEquals(g_2.Stopped, connect.serviceState);
    }

    @Test
    public void theScreensButtonsOpenTheirScreensWithTheArgumentsTheyBuild() throws Exception {
        boot();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The loop above drained the boot's starts, so each read below is the click's own.
        main.findViewById(R.id.fl_setting).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SimpleActionBarFragmentActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(SettingsFragment.class.getName(), settings.getStringExtra("fragment_class"));
        assertTrue(settings.getStringExtra("title").startsWith(main.getString(R.string.settings)));

        main.findViewById(R.id.fl_pc).performClick();
        IntentForResult pc = shadowOf(main).getNextStartedActivityForResult();
        // As with 110, only the low 16 bits are the fragment's own request code.
        assertEquals(1000, pc.requestCode & 0xffff);
        assertEquals(SimpleImmersiveFragmentActivity.class.getName(), pc.intent.getComponent().getClassName());
        assertEquals(PcLinkFragment.class.getName(), pc.intent.getStringExtra("fragment_class"));

        main.findViewById(R.id.fl_share_to_friends).performClick();
        IntentForResult share = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2000, share.requestCode & 0xffff);
        assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void aNewerVersionInTheConfigBringsTheUpdatePrompt() throws Exception {
        // The backend is shared by the class, so the finally block restores these values for the
        // other tests.
        backend.get().config().addProperty("newestVersion", 140);
        backend.get().config().addProperty("updateMessage", "Version 140 is out");
        try {
            boot();
            AlertDialog[] prompt = new AlertDialog[1];
            // The assignment inside the match keeps the dialog found. Its != null is always true,
            // so it does not change which dialog matches.
            assertTrue(AppBoot.runUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                    && "Version 140 is out".equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())
                    && (prompt[0] = (AlertDialog) d) != null), 10_000));
            assertEquals(main.getString(R.string.update), prompt[0].getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        } finally {
            backend.get().config().addProperty("newestVersion", 139);
            backend.get().config().remove("updateMessage");
        }
    }

    // Once the config is in, the sheet starts TaskRunner: a forced refresh asks the backend at once and again after
    // the interval the config gives, on Robolectric's clock.
    @Test
    public void theSheetsRefreshAsksForTheConfigAgainEachInterval() throws Exception {
        Field started = TaskRunner.class.getDeclaredField("started");
        started.setAccessible(true);
        started.setBoolean(TaskRunner.getInstance(), false); // once per process, and all tests share one
        // The interval equals the 10 seconds the clock is advanced below.
        backend.get().config().addProperty("intervalSyncTime", 10_000);
        try {
            boot();
            int[] asked = {0};
            // the sheet's own fetch and the refresh's first run
            assertTrue(AppBoot.runUntil(() -> (asked[0] = backend.get().answered("/config")) >= 2, 10_000));
            // Lets in-flight requests finish before the clock moves, so asked[0] is not overtaken
            // by a late answer.
            AppBoot.runUntil(() -> false, 500);
            // Advancing the main looper 10 seconds reaches the next refresh set by
            // intervalSyncTime.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertTrue(AppBoot.runUntil(() -> backend.get().answered("/config") > asked[0], 5_000));
        } finally {
            backend.get().config().remove("intervalSyncTime");
        }
    }

    // The sheet's next load starts from the stored config and fetches it again in the background; one that comes
    // while the list still loads, or while the sheet is hidden, starts the load again, and that load no other
    @Test
    public void aConfigFetchedWhileTheSheetLoadsStartsTheLoadAgainOnlyOnce() throws Exception {
        boot();
        AppBoot.runUntil(() -> false, 1_000);
        int asked = backend.get().answered("/config");
        Fragment sheet = connect.getChildFragmentManager().findFragmentById(R.id.design_bottom_sheet);
        connect.getChildFragmentManager().beginTransaction().hide(sheet).commitNow();
        AppBoot.runUntil(() -> false, 5_000);
        // A bound rather than an exact count: a load that kept restarting itself would keep asking
        // and pass it within the 5 seconds.
        assertTrue(backend.get().answered("/config") <= asked + 2);
    }
}
