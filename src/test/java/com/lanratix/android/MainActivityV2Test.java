package com.lanratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.lanratix.android.connect.AboutFragment;
import com.lanratix.android.connect.ConnectFragment;
import com.lanratix.android.connect.SettingsFragment;
import com.lanratix.ss.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityV2Test {
    @ClassRule
    public static final AppBoot.BackendRule backend = new AppBoot.BackendRule();

    // The screen is only created, its pager not laid out: the settings tab's page can't be made here, as the settings
    // preferences all have the hidden key "" and SettingsFragment's ListPreference cast fails on the first of them.
    @Test
    public void theThreeTabsHoldTheConnectSettingsAndAboutPages() {
        // The screen is only created. getItem builds each page fragment directly without attaching
        // it.
        MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class).create().get();
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter();
        assertEquals(3, tabs.getCount());
        assertTrue(tabs.getItem(0) instanceof ConnectFragment);
        assertTrue(tabs.getItem(1) instanceof SettingsFragment);
        assertTrue(tabs.getItem(2) instanceof AboutFragment);
    }

    // The drawer's version check: the screen is closed while the backend is asked, so its answer brings no prompt.
    @Test
    public void aVersionCheckAnsweredAfterTheScreenClosedShowsNoPrompt() throws Exception {
        MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class).create().get();
        // The condition is never true, so this just runs the looper and threads for 1 s. That lets
        // the start-up requests finish before `asked` is counted.
        AppBoot.runUntil(() -> false, 1000);
        // The count of /config answers so far. The check's own request shows up as this count
        // rising.
        int asked = backend.get().answered("/config");
        // The backend is shared by the whole class, so the value is put back to 139 in finally.
        backend.get().config().addProperty("newestVersion", 140);
        try {
            ((NavigationView) main.findViewById(R.id.nv_menu_left)).getMenu().performIdentifierAction(R.id.nav_check_update, 0);
            // the main looper is left alone meanwhile, so the answer's prompt waits on it
            for (int i = 0; i < 500 && backend.get().answered("/config") == asked; i++) Thread.sleep(20);
            // The wait above is at most 500 × 20 ms = 10 s. The answer must have come back before
            // the screen is finished.
            assertTrue(backend.get().answered("/config") > asked);
            // The screen finishes before the looper runs, so the answer's callback finds a
            // finished screen.
            main.finish();
            String newer = main.getString(R.string.has_newest_version);
            // The condition has to stay false for the whole 3 s: no shown dialog may carry the
            // has_newest_version text.
            assertFalse(AppBoot.runUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch((Dialog d) ->
                    d.findViewById(android.R.id.message) != null
                            && newer.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())), 3000));
        } finally {
            backend.get().config().addProperty("newestVersion", 139);
        }
    }
}
