/*
 * Drives the sign-in screen through a full sign-in and sign-out, and through a cancelled and a
 * refused sign-in. open() builds the screen's activity, and signInScreenAnswers replies to the
 * Google sign-in request the screen started for a result. awaitFinish then pumps the main looper
 * while the backend call completes off it. setUp fetches the config for the stored routes and
 * clears any signed-in account, and tearDown clears it again so no account carries into the next
 * test.
 */
package com.lanratix.android.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.common.componentes.activity.BaseFragmentActivity;
import com.github.shadowsocks.Core;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.a;
import com.lanratix.android.AppBoot;
import com.lanratix.android.SimpleActionBarFragmentActivity;
import com.lanratix.android.widget.MSignInButton;
import com.lanratix.ss.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.config.AccountProfile;
import app.network.ApiClient;
import app.settings.Settings;
import kotlin.jvm.JvmClassMappingKt;

// The sign-in screen as ConnectFragment opens it, against the backend stand-in; the Google account is the test's own.
@RunWith(RobolectricTestRunner.class)
public class SignInFragmentTest {
    @Rule
    public final AppBoot.BackendRule backend = new AppBoot.BackendRule();

    @Before
    public void setUp() throws Exception {
        Core.INSTANCE.init(RuntimeEnvironment.getApplication(), JvmClassMappingKt.getKotlinClass(Activity.class));
        Settings.getInstance().reset();
        ApiClient.configure(null, 5000);
        // The config is fetched for the stored routes before any screen opens.
        ApiClient.getInstance().fetchConfig(Settings.getInstance().getRoutes(), true, true);
        a.setSignedInAccount(null);
    }

    @After
    public void tearDown() {
        a.setSignedInAccount(null);
    }

    private static Activity open() {
        Intent intent = BaseFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), SignInFragment.class,
                null, SimpleActionBarFragmentActivity.class);
        // setup() takes the activity through create, start and resume, so its views are ready when
        // open() returns.
        return Robolectric.buildActivity(SimpleActionBarFragmentActivity.class, intent).setup().get();
    }

    // Settings' keys are hidden strings, all "", so the profile shares its slot with the other values.
    private static String storedEmail() {
        AccountProfile profile = Settings.getInstance().getProfile();
        // A missing profile gives null instead of throwing, so "nothing stored" can be checked
        // with assertNull.
        return profile == null ? null : profile.getEmail();
    }

    private static MSignInButton button(Activity activity) {
        return activity.findViewById(R.id.btn_sign);
    }

    // Runs the main looper until the activity finishes (the backend call runs on the background pool).
    private static void awaitFinish(Activity activity) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds; it returns quietly on timeout, so the
        // caller's own asserts report the failure.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // The Google sign-in screen answers; the user picked `account` there (null: cancelled).
    private static void signInScreenAnswers(Activity activity, GoogleSignInAccount account) {
        ShadowActivity shadow = shadowOf(activity);
        // The request the screen started for a result is taken here; receiveResult needs that same
        // intent to route the reply back to it.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        // The account is put in place before the result is delivered, so it is there when the
        // screen handles the result.
        a.setSignedInAccount(account);
        // A null account is answered as RESULT_CANCELED and any other as RESULT_OK, each with an
        // empty result intent.
        shadow.receiveResult(request, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent());
    }

    @Test
    public void signInSendsTheAccountToTheBackendStoresItAndReturnsOk() throws Exception {
        Activity activity = open();
        assertEquals("Sign in", button(activity).getSignInButton().getText().toString());

        button(activity).getSignInButton().performClick();
        signInScreenAnswers(activity, GoogleSignInAccount.of("g-1", "ann@example.org", "Ann"));
        awaitFinish(activity);

        assertTrue(activity.isFinishing());
        // A completed sign-in closes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ann@example.org", storedEmail());

        // opened again, the screen shows the signed-in account and offers to sign out, which clears it
        activity = open();
        // The reopened screen reads the profile the first one stored, so the name shows without a
        // new sign-in.
        assertEquals("Ann", ((android.widget.TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Sign out", button(activity).getSignInButton().getText().toString());
        button(activity).getSignInButton().performClick();
        awaitFinish(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(Settings.getInstance().getProfile());
        assertNull(a.b(activity));
    }

    @Test
    public void aCancelledOrRefusedSignInToastsAndStoresNothing() throws Exception {
        Activity activity = open();
        button(activity).getSignInButton().performClick();
        signInScreenAnswers(activity, null);
        // Only the main looper is idled here, with no wait for the activity to finish, since after
        // a cancel the screen must stay open.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Sign-in failed, please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(storedEmail());

        // an account without an e-mail address: the backend refuses it and the screen signs it out again
        ShadowToast.reset();
        button(activity).getSignInButton().performClick();
        // The account has a name but a null e-mail address.
        signInScreenAnswers(activity, GoogleSignInAccount.of("g-2", null, "Bob"));
        awaitFinish(activity);

        assertEquals("Sign-in failed, please try again", ShadowToast.getTextOfLatestToast());
        assertNull(Settings.getInstance().getProfile());
        assertNull(a.b(activity));
    }
}
