/*
 * Robolectric tests of the start path in SplashActivity: the consent dialogs, the runtime
 * permission request, the storage check, and finally the start of MainActivity. Further tests
 * cover analytics gated by consent and the house-ad fallback. The helpers share the Settings
 * singleton and the main looper. Tests write settings before building the activity, answer its
 * last permission request by hand, and advance the looper with idle so that delayed steps run.
 * Storage is mounted before every test, and singletons are reset after it.
 */
package com.lanlaza.app.singplay;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.flurry.android.FlurryAgent;
import com.lanlaza.app.singplay.activity.MainActivity;
import com.lanlaza.app.singplay.activity.SplashActivity;
import com.lanlaza.app.singplay.common.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.Locale;

import app.analytics.AnalyticsManager;
import app.consent.GdprManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start (splash, consent, permissions, storage), ads fallbacks and analytics consent. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The permission whose denial alone makes the splash screen close.
     */
    static final String STORAGE = "android.permission.READ_EXTERNAL_STORAGE";

    @Before
    public void mountStorage() {
        setStorage(Environment.MEDIA_MOUNTED);
    }

    @After
    public void forgetSingletons() throws Exception {
        AppTests.reset();
    }

    static void setStorage(String state) {
        // Sets both the global state and the state of the external storage directory, so both
        // forms of Environment.getExternalStorageState return it.
        ShadowEnvironment.setExternalStorageState(state);
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStorageDirectory(), state);
    }

    static void idle(long millis) {
        // Runs the main-looper tasks that fall due within the given time; idle(0) runs only those
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Settings settings() {
        return Settings.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Marks the consent notice as seen and commits before building, so the splash skips the
     * consent dialog and goes straight on to permissions.
     */
    static SplashActivity startWithNoticeAccepted() {
        Settings settings = settings();
        settings.putBoolean("gdpr_notice", true);
        settings.commit();
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Answers the splash's last permission request by granting every permission except denied;
     * passing null grants all of them. The result is passed to onRequestPermissionsResult by hand
     * because the test requests it directly.
     */
    static void answerPermissions(SplashActivity splash, String denied) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertNotNull("permissions asked", request);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // Permissions are compared by name, so a denied permission that was not requested
            // changes nothing.
            results[i] = request.requestedPermissions[i].equals(denied) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The app's next started activity, past the permission controller's request. */
    static String started(SplashActivity splash) {
        Intent intent;
        do {
            // Each call takes one intent off the queue, so a later call sees only activities
            // started after it.
            intent = shadowOf(splash).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static View consentView(SplashActivity splash, String tag) {
        // Looks the dialog up by its fragment tag and fails the test with "<tag> shown" when it is
        // missing.
        DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " shown", dialog);
        return dialog.getView();
    }

    @Test
    public void consentAllYesIsSavedAtOnceThenMainOpens() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Settings are fresh, so the consent notice tagged "gdpr" shows.
        View notice = consentView(splash, "gdpr");
        notice.findViewById(R.id.firebase_checkbox).performClick();
        notice.findViewById(R.id.admob_checkbox).performClick();
        // With both boxes ticked, OK saves all three flags at once and skips the "gdpr_confirm"
        // dialog.
        notice.findViewById(R.id.popup_ok).performClick();
        idle(0);

        assertNull(splash.getSupportFragmentManager().findFragmentByTag("gdpr_confirm"));
        assertTrue(settings().getBooleanOrFalse("gdpr_notice"));
        assertTrue(settings().getBooleanOrFalse("gdpr_firebase"));
        assertTrue(settings().getBooleanOrFalse("gdpr_ads"));

        // Permissions are asked only after consent. With all of them granted, the 500 ms idle lets
        // the delayed start of MainActivity run.
        answerPermissions(splash, null);
        idle(500);
        assertEquals(MainActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void consentRefusalIsSavedOnlyAfterConfirming() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // OK with neither box ticked opens the refusal confirm instead of saving anything.
        consentView(splash, "gdpr").findViewById(R.id.popup_ok).performClick();
        idle(0);

        View confirm = consentView(splash, "gdpr_confirm");
        assertFalse(settings().getBooleanOrFalse("gdpr_notice"));
        // Until the refusal is confirmed, no permission has been requested.
        assertNull(shadowOf(splash).getLastRequestedPermission());

        // Confirming saves the notice as seen with both consents false, and only then asks for
        // permissions.
        confirm.findViewById(R.id.ok_button).performClick();
        idle(0);
        assertTrue(settings().getBooleanOrFalse("gdpr_notice"));
        assertFalse(settings().getBooleanOrFalse("gdpr_firebase"));
        assertFalse(settings().getBooleanOrFalse("gdpr_ads"));
        assertNotNull(shadowOf(splash).getLastRequestedPermission());
    }

    @Test
    public void theRefusalConfirmOutlivesARotation() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        consentView(controller.get(), "gdpr").findViewById(R.id.popup_ok).performClick();
        idle(0);
        // recreate destroys the activity and builds a new one, whose fragment manager restores
        // both dialogs.
        controller.recreate();
        assertNotNull(consentView(controller.get(), "gdpr_confirm").findViewById(R.id.ok_button));
        // The notice recreated under the new one has no listener either: its OK does nothing.
        for (Fragment notice : controller.get().getSupportFragmentManager().getFragments()) {
            if ("gdpr".equals(notice.getTag())) notice.getView().findViewById(R.id.popup_ok).performClick();
        }
    }

    @Test
    public void onlyAStorageDenialClosesTheApp() {
        // Denying storage finishes the splash at once, without any idle.
        SplashActivity denied = startWithNoticeAccepted();
        answerPermissions(denied, STORAGE);
        assertTrue(denied.isFinishing());

        // Storage granted before (so not asked again) and the microphone denied: the start goes on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        SplashActivity micDenied = startWithNoticeAccepted();
        // The microphone is denied here while storage was granted beforehand, and the start still
        // reaches MainActivity.
        answerPermissions(micDenied, "android.permission.RECORD_AUDIO");
        idle(500);
        assertEquals(MainActivity.class.getName(), started(micDenied));
    }

    @Test
    public void aKoreanDeviceGetsThePermissionNoticeOnce() {
        Locale locale = Locale.getDefault();
        // The default locale is switched to Korea for this test and restored in finally, so other
        // tests keep theirs.
        Locale.setDefault(Locale.KOREA);
        try {
            SplashActivity first = startWithNoticeAccepted();
            // In the Korean locale a permission notice shows first, and no request is made until
            // its OK is pressed.
            assertNull(shadowOf(first).getLastRequestedPermission());
            first.findViewById(R.id.popup_ok).performClick();
            assertNotNull(shadowOf(first).getLastRequestedPermission());
            // Pressing OK also stores permission_notice.
            assertTrue(settings().getBooleanOrFalse("permission_notice"));

            // permission_notice is now true, so the "PermissionNotice" fragment is not shown and
            // permissions are requested at once.
            SplashActivity second = startWithNoticeAccepted();
            assertNull(second.getSupportFragmentManager().findFragmentByTag("PermissionNotice"));
            assertNotNull(shadowOf(second).getLastRequestedPermission());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void unmountedStorageShowsThePopupWhoseOkCloses() {
        // With storage removed, the start stops after permissions are granted and shows the
        // not-enough-space popup instead of opening MainActivity.
        setStorage(Environment.MEDIA_REMOVED);
        SplashActivity splash = startWithNoticeAccepted();
        answerPermissions(splash, null);
        idle(500);

        TextView content = splash.findViewById(R.id.popup_content);
        assertEquals(splash.getString(R.string.msg_not_enough_disk_space), content.getText().toString());
        assertNull(started(splash));
        // The popup's OK finishes the splash after a delay.
        splash.findViewById(R.id.popup_ok).performClick();
        idle(500);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void analyticsEventsReachTheTrackersOnlyWithConsent() {
        // Both event lists are cleared first because the tracker objects persist across tests and
        // would keep earlier events.
        FlurryAgent.events.clear();
        Answers.getInstance().events.clear();
        AnalyticsManager analytics = AnalyticsManager.Companion.getInstance();
        // Without consent, the event reaches neither tracker.
        analytics.createSimpleEvent("before_consent").send();
        assertTrue(FlurryAgent.events.isEmpty());
        assertTrue(Answers.getInstance().events.isEmpty());

        // Granting the Firebase consent makes later events reach both trackers; the last Flurry
        // entry's first holds the event name.
        GdprManager.Companion.getInstance(RuntimeEnvironment.getApplication()).updateFirebaseConsent(true, 0L);
        analytics.createSimpleEvent("with_consent").send();
        assertEquals("with_consent", FlurryAgent.events.get(FlurryAgent.events.size() - 1).first);
        assertFalse(Answers.getInstance().events.isEmpty());

        // Parameters added with putParam arrive as attributes of the Answers event.
        analytics.createEvent("buy", null, "purchase").putParam("currency", "EUR").send();
        assertEquals("EUR", Answers.getInstance().events.get(Answers.getInstance().events.size() - 1).attributes.get("currency"));
    }

    @Test
    public void popupWithAdsOnShowsTheHouseAdWhenNoAdFills() {
        // Removed storage brings up the popup, and show_ads puts an ad slot in it. After 1000 ms
        // with no ad filled, the house ad with the ad_km_title headline is shown.
        setStorage(Environment.MEDIA_REMOVED);
        Settings settings = settings();
        settings.putBoolean("show_ads", true);
        settings.commit();
        SplashActivity splash = startWithNoticeAccepted();
        answerPermissions(splash, null);
        idle(1000);

        TextView headline = splash.findViewById(R.id.local_ad_headline);
        assertEquals(splash.getString(R.string.ad_km_title), headline.getText().toString());
        splash.findViewById(R.id.local_ad_call_to_action).performClick();
        Intent store;
        // Skips explicit intents and intents without data until it reaches the one carrying the
        // store link.
        do {
            store = shadowOf(splash).getNextStartedActivity();
        } while (store.getComponent() != null || store.getData() == null);
        // The call to action opens the store page of the advertised package.
        assertEquals("market://details?id=com.lanlaza.app.kinemasterfree", store.getDataString());
    }
}
