package com.lanratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.lanratix.android.connect.ConnectFragment;
import com.lanratix.android.connect.ServerChooseFragment;
import com.lanratix.android.connect.ServerListFragment;
import com.lanratix.shadowsocks.App;
import com.lanratix.ss.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class MainActivityV3Test {
    @ClassRule
    public static final AppBoot.BackendRule backend = new AppBoot.BackendRule();

    @Test
    public void startsFromTheLauncherToTheMainScreenWithTheBackendsServerGroups() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // The boot goes from the launcher through the splash. The class rule's backend is already
        // up.
        Activity main = AppBoot.bootToNextActivity().get();
        assertTrue(main instanceof MainActivityV3);

        ConnectFragment connect = null;
        for (Fragment f : ((MainActivityV3) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof ConnectFragment) connect = (ConnectFragment) f;
        }
        assertTrue(connect != null && connect.isResumed());
        boolean sheet = false;
        // The server sheet is a child of ConnectFragment, not of the activity.
        for (Fragment f : connect.getChildFragmentManager().getFragments()) sheet |= f instanceof ServerChooseFragment;
        assertTrue(sheet);

        RecyclerView groups = AppBoot.serverGroups(main);
        // Both the adapter count and the laid-out children must reach 2. Children exist only after
        // the looper runs layout, which runUntil drives.
        assertTrue(AppBoot.runUntil(() -> groups.getAdapter().getItemCount() == 2 && groups.getChildCount() == 2, 20_000));
        assertEquals("Asia", ((TextView) groups.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Europe", ((TextView) groups.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());

        // the group whose first entry opens a list shows its message and the arrow, which opens the node list
        View asia = groups.getChildAt(0);
        assertEquals("2 nodes", ((TextView) asia.findViewById(R.id.tv_msg)).getText().toString());
        // Only the first group shows the arrow; the second group's arrow is invisible.
        assertEquals(View.INVISIBLE, groups.getChildAt(1).findViewById(R.id.iv_right).getVisibility());
        asia.findViewById(R.id.iv_right).performClick();
        IntentForResult list = shadowOf(main).getNextStartedActivityForResult();
        // A request started from a fragment carries the fragment's index in the upper 16 bits. For
        // example, index 0 with 101 arrives as 0x10065, and masking brings back 101.
        assertEquals(101, list.requestCode & 0xffff);
        assertEquals(ServerListFragment.class.getName(), list.intent.getStringExtra("fragment_class"));
    }

    @Test
    public void oneBackPressShowsTheToastAndASecondWithinThreeSecondsSendsTheTaskBack() throws Exception {
        Activity main = AppBoot.bootToNextActivity().get();

        // Both presses come with no clock change, so the second is well within three seconds. The
        // first shows the toast and leaves the task in front.
        main.onBackPressed();
        assertEquals(main.getString(R.string.double_click_to_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());

        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    // The prompt the connect screen raises when its test times out: OK shows the rewarded ad, whose reward turns boost
    // mode on. The built-in unit ids are hidden strings (""), which load nothing, so the rewarded unit is handed over as
    // the remote ad config hands it.
    @Test
    public void aRewardFromTheAdPromptTurnsBoostModeOn() throws Exception {
        MainActivityV3 main = (MainActivityV3) AppBoot.bootToNextActivity().get();
        // The ids are set before the prompt so the rewarded ad loads from "reward-unit". Turning
        // off the default id stops it from being used instead.
        main.adHelper.setAdMobIds(null, "reward-unit");
        main.adHelper.setUseDefaultRewardedId(false);

        main.showAdPrompt(main.getString(R.string.watch_reward_video));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the rewarded ad load, and it must be ready before OK is clicked.
        assertTrue(main.adHelper.isRewardReady());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.open_boost_mode), ShadowToast.getTextOfLatestToast());
    }

    // App marks the Tencent network ready (AdManager2.prepare), so the main screen's first ad chance loads a Tencent
    // interstitial; the next shows it, and its close runs the pending click and loads the next one.
    @Test
    public void theTencentInterstitialTheMainScreenLoadsIsShownOnItsNextAdChance() throws Exception {
        MainActivityV3 main = (MainActivityV3) AppBoot.bootToNextActivity().get();
        String message = main.getString(R.string.watch_reward_video);
        // The first chance returns false and only starts loading. runUntil waits for the
        // background load.
        assertFalse(main.tryShowInterstitial(message, null));
        assertTrue(AppBoot.runUntil(main.adHelper::isQqInterstitialValid, 10_000));

        boolean[] clicked = {false};
        main.pendingClickListener = v -> clicked[0] = true;
        // It still returns false although the ad is shown, and showing uses it up. The idle that
        // follows runs its close, which fires the pending click and loads the next one.
        assertFalse(main.tryShowInterstitial(message, null));
        assertFalse(main.adHelper.isQqInterstitialValid());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clicked[0]);
        assertTrue(main.adHelper.isQqInterstitialValid());
    }

    // A notice the main screen is opened with (its flag under the hidden key "") is shown once: not again each time the
    // screen comes back, and a newer intent's notice comes alone.
    @Test
    public void theNoticeAnIntentBringsIsShownOnceAndANewIntentsAlone() throws Exception {
        Intent notice = new Intent(RuntimeEnvironment.getApplication(), MainActivityV3.class).putExtra("", true);
        // setup() brings the screen to resumed. The idle then shows the notice, and NEGATIVE
        // dismisses it.
        ActivityController<MainActivityV3> main = Robolectric.buildActivity(MainActivityV3.class, notice).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notices());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // A full stop and restart with the same intent must not show the notice again.
        main.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notices());

        // A copy of the intent with the same extra counts as a new intent and brings exactly one
        // more notice.
        main.pause().newIntent(new Intent(notice)).resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, notices());
    }

    private static long notices() {
        // Notices are told apart from other dialogs by being AlertDialogs that cannot be
        // cancelled.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && !shadowOf(d).isCancelable()).count();
    }
}
