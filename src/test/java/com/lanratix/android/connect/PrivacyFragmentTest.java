/*
 * Checks the privacy screen, opened in an action-bar activity with a PrivacyFragment built for the
 * analytics preference XML. One test checks that its nested preference fragment shows the consent
 * switch and writes the toggle to DataStore. The other checks that taps on the title flip the
 * update flag in Settings only on the twenty-first tap. setUp initialises Core and resets Settings
 * before building the activity, so each test starts from the same stored values.
 */
package com.lanratix.android.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.SwitchPreference;

import com.common.componentes.activity.ActionBarFragmentActivity;
import com.github.shadowsocks.Core;
import com.github.shadowsocks.preference.DataStore;
import com.lanratix.android.SimpleActionBarFragmentActivity;
import com.lanratix.ss.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.Settings;
import kotlin.jvm.JvmClassMappingKt;

@RunWith(RobolectricTestRunner.class)
public class PrivacyFragmentTest {
    private SimpleActionBarFragmentActivity activity;

    @Before
    public void setUp() {
        Core.INSTANCE.init(RuntimeEnvironment.getApplication(), JvmClassMappingKt.getKotlinClass(Activity.class));
        Settings.getInstance().reset();
        activity = Robolectric.buildActivity(SimpleActionBarFragmentActivity.class, ActionBarFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), PrivacyFragment.class,
                PrivacyFragment.newInstance("statistics", R.xml.pref_analytics),
                "Analytics", SimpleActionBarFragmentActivity.class)).setup().get();
        // Idling the main looper lets any work posted while the activity was set up run before a
        // test looks up views or fragments.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void consentScreenShowsItsXmlAndStoresTheToggleInTheEngineStore() {
        Fragment privacy = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The preference fragment is a child of the privacy fragment, in its R.id.fl_container, so
        // it is found through the child manager, not the activity's.
        ArgumentsPreferenceFragment prefs = (ArgumentsPreferenceFragment)
                privacy.getChildFragmentManager().findFragmentById(R.id.fl_container);
        SwitchPreference consent = prefs.findPreference("analytics_enabled");
        assertTrue(consent.isChecked());

        consent.performClick();
        // Reading with a default of true means only a stored false passes; a value that was never
        // written would read true.
        assertFalse(DataStore.INSTANCE.o().getBoolean("analytics_enabled", true));
    }

    @Test
    public void theTwentyFirstTapOnTheTitleFlipsTheHiddenUpdateFlag() {
        View title = activity.findViewById(R.id.tv_title);
        // The flag is read first instead of assumed, since the test checks a flip relative to
        // whatever reset left.
        boolean before = Settings.getInstance().isUpdateEnabled();
        for (int i = 0; i < 20; i++) title.performClick();
        // Twenty taps must leave the flag as it was.
        assertEquals(before, Settings.getInstance().isUpdateEnabled());

        // The twenty-first tap flips it.
        title.performClick();
        assertEquals(!before, Settings.getInstance().isUpdateEnabled());
    }
}
