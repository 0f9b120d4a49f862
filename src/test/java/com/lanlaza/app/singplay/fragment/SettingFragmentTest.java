/*
 * Robolectric tests for the settings page of the main activity. Each test opens the page through
 * the navigation drawer, then clicks stepper buttons, picks spinner entries, answers consent
 * dialogs or runs automatic sync. It then checks the stored settings, the labels shown and the
 * analytics events recorded. The test and the fragment share values through the store returned by
 * Settings.getInstance. After each action the helpers idle the main looper so posted UI work
 * finishes before any assertion, and tearDown clears the static state that would otherwise leak
 * between tests.
 */
package com.lanlaza.app.singplay.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lanlaza.app.singplay.AppTests;
import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.activity.AutoSyncActivity;
import com.lanlaza.app.singplay.activity.MainActivity;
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

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.consent.GdprManager;
import host.MediaStoreStandIn;
import stubs.shadows.Microphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * Activity built fresh before every test; every helper finds views and fragments through it.
     */
    MainActivity main;
    /**
     * Temporary microphone input, created only by the auto-sync test; it stays null elsewhere, so
     * tearDown deletes a file only when one was made.
     */
    File wav;

    @Before
    public void openMain() throws Exception {
        // The main screen opens on the music library, which reads the device's songs and binds the app's service.
        MediaStoreStandIn.install(null);
        // setup() carries the activity through create, start and resume, so the drawer and the
        // content container exist before a test touches them.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // FlurryAgent.events is a static list that events() reads, so without clearing it one
        // test's events would satisfy or break the next test's assertions.
        AppTests.reset();
        FlurryAgent.events.clear();
        // Restores the default silent input after a test that switched the microphone stub to a
        // WAV file.
        Microphone.useSilence();
        if (wav != null) {
            wav.delete();
        }
    }

    /**
     * Calling this again replaces the current fragment with a new one, which is how tests both
     * leave the page and check what a freshly opened page restores from storage.
     */
    SettingFragment openSettings() throws InterruptedException {
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // The saved spinner positions come back through two background threads that post to the UI thread.
        for (int i = 0; i < 10; i++) {
            // Alternating 20 ms of virtual time with 20 ms of real sleep, ten times, gives the
            // background threads wall-clock time to finish while their posted callbacks are
            // drained.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Drains anything posted during the final sleep, so the returned fragment's spinners
        // already hold their restored positions.
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Finds the stepper's button inside its row, then idles so work posted by the click handler
     * runs before the label or store is read.
     */
    void click(View row, int id) {
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String label(View row) {
        return ((TextView) row.findViewById(R.id.label)).getText().toString();
    }

    /**
     * setSelection only queues the selection callback; idling makes the fragment's listener run
     * and store the choice.
     */
    void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    int stored(String key) {
        return Settings.getInstance(main).getIntOrZero(key);
    }

    /**
     * Joins each event name with its "Value" parameter, for example "Run_ManualSync" with Value
     * "12" becomes "Run_ManualSync12"; a missing Value appends "null" through string
     * concatenation.
     */
    List<String> events() {
        List<String> names = new ArrayList<>();
        for (Pair<String, Map<String, String>> e : FlurryAgent.events) {
            names.add(e.first + e.second.get("Value"));
        }
        return names;
    }

    @Test
    public void steppersStoreEachChangeAtOnceAndShowItWhenSettingsOpensAgain() throws Exception {
        GdprManager.Companion.getInstance(main).updateFirebaseConsent(true, 0);
        SettingFragment settings = openSettings();
        // Defaults shown on an empty store: 10 for the sync delay and 2 for chorus.
        assertEquals("10", label(settings.binding.syncContainer));
        assertEquals("2", label(settings.binding.chorusContainer));

        click(settings.binding.syncContainer, R.id.inc);
        click(settings.binding.syncContainer, R.id.inc);
        // Two increments from 10 give 12, and the value is already stored before the page is left.
        assertEquals(12, stored("sync_delay_v3"));
        click(settings.binding.chorusContainer, R.id.dec);
        assertEquals(1, stored("chrus"));

        // Reopening replaces the first fragment; the new one reads 12 and 1 back, and leaving the
        // old one is what sends the events checked below.
        settings = openSettings();
        assertEquals("12", label(settings.binding.syncContainer));
        assertEquals("1", label(settings.binding.chorusContainer));
        // Leaving the page sends one event per changed stepper, with the last value.
        assertTrue(events().toString(), events().contains("Run_ManualSync12"));
        assertTrue(events().toString(), events().contains("Control_Chorus1"));
    }

    @Test
    public void steppersStopAtTheirBoundsAndThenReportNothing() throws Exception {
        GdprManager.Companion.getInstance(main).updateFirebaseConsent(true, 0);
        Settings store = Settings.getInstance(main);
        // Starts the sync delay at 100 and chorus at 0, the upper and lower bounds this test
        // expects.
        store.putInt("sync_delay_v3", 100);
        store.putInt("chrus", 0);
        store.commit();
        SettingFragment settings = openSettings();
        click(settings.binding.syncContainer, R.id.inc);
        click(settings.binding.chorusContainer, R.id.dec);
        // Pressing past a bound leaves both labels unchanged.
        assertEquals("100", label(settings.binding.syncContainer));
        assertEquals("0", label(settings.binding.chorusContainer));

        // The opposite bounds: 0 for the sync delay and 6 for chorus.
        store.putInt("sync_delay_v3", 0);
        store.putInt("chrus", 6);
        store.commit();
        settings = openSettings();
        click(settings.binding.syncContainer, R.id.dec);
        click(settings.binding.chorusContainer, R.id.inc);
        assertEquals("0", label(settings.binding.syncContainer));
        assertEquals("6", label(settings.binding.chorusContainer));
        assertEquals(0, stored("sync_delay_v3"));
        assertEquals(6, stored("chrus"));
        // Leaves the second page; because no stepper value changed on either visit, no event of
        // either name may appear, checked on the joined string so any value suffix counts.
        openSettings();
        assertFalse(events().toString(), events().toString().contains("Run_ManualSync"));
        assertFalse(events().toString(), events().toString().contains("Control_Chorus"));
    }

    @Test
    public void recordingSystemAndDeviceSpinnersStoreTheChoiceAndRestoreIt() throws Exception {
        SettingFragment settings = openSettings();
        // System A lists the input devices by name and type, and stores the device's own id.
        assertEquals(2, settings.deviceSpinner.getCount());
        // The label is the device name followed by its type; the id stored for this entry (2)
        // differs from its position (1).
        assertEquals("Headset Wired headset", settings.deviceSpinner.getItemAtPosition(1).toString());
        select(settings.deviceSpinner, 1);
        assertEquals(2, stored("record_device_id"));
        assertEquals(1, stored("record_device_index"));
        settings = openSettings();
        // The reopened page restores system A and the second device.
        assertEquals(0, settings.recordingSystemSpinner.getSelectedItemPosition());
        assertEquals(1, settings.deviceSpinner.getSelectedItemPosition());

        // System B: the device choice starts over with its two microphones, id = index = position.
        select(settings.recordingSystemSpinner, 1);
        // Switching system resets the stored device index to 0.
        assertEquals(1, stored("record_system_index"));
        assertEquals(0, stored("record_device_index"));
        // Compared exactly, including the trailing spaces.
        assertEquals("Mic 1 (VR)    ", settings.deviceSpinner.getItemAtPosition(0).toString());
        assertEquals(main.getString(R.string.msg_settings_recording_devices_system_b), settings.micMsgTextView.getText().toString());
        select(settings.deviceSpinner, 1);
        // In system B the stored id equals the position, so selecting entry 1 stores id 1.
        assertEquals(1, stored("record_device_id"));
        settings = openSettings();
        assertEquals(1, settings.recordingSystemSpinner.getSelectedItemPosition());
        assertEquals(1, settings.deviceSpinner.getSelectedItemPosition());
        assertEquals(1, stored("record_device_index"));
    }

    @Test
    public void savedDeviceIndexPastTheListSelectsTheFirstDevice() throws Exception {
        Settings store = Settings.getInstance(main);
        // Index 5 points past the two-entry device list of the default system.
        store.putInt("record_device_index", 5);
        store.commit();
        SettingFragment settings = openSettings();
        assertEquals(0, settings.deviceSpinner.getSelectedItemPosition());
        // The fragment writes the corrected index 0 back to the store, together with the first
        // device's id, 1.
        assertEquals(0, stored("record_device_index"));
        assertEquals(1, stored("record_device_id"));
    }

    DialogFragment dialog(String tag) {
        // Showing a DialogFragment commits asynchronously, so idle first; a null result means no
        // fragment with that tag is attached, which the tests use to check dismissal.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void consentWithdrawalIsStoredOnlyAfterTheConfirm() throws Exception {
        GdprManager gdpr = GdprManager.Companion.getInstance(main);
        gdpr.updateFirebaseConsent(true, 0);
        SettingFragment settings = openSettings();
        settings.binding.firebaseChangeButton.performClick();
        // The root view of the OK button is the dialog's whole layout, where the checkboxes are
        // found.
        View notice = dialog("gdpr").getDialog().findViewById(R.id.popup_ok).getRootView();
        assertTrue(((CheckBox) notice.findViewById(R.id.firebase_checkbox)).isChecked());
        // Unchecking an allowed consent and pressing OK opens the "gdpr_confirm" dialog instead of
        // storing the change.
        notice.findViewById(R.id.firebase_checkbox).performClick();
        notice.findViewById(R.id.popup_ok).performClick();

        // Cancel keeps the consent and the notice.
        View buttons = dialog("gdpr_confirm").getDialog().findViewById(R.id.transparent_button_layount);
        ((ViewGroup) buttons).getChildAt(0).performClick();
        assertNull(dialog("gdpr_confirm"));
        assertTrue(gdpr.isFirebaseAllowed());

        // The notice is still open, so pressing OK again brings the confirm dialog back.
        notice.findViewById(R.id.popup_ok).performClick();
        dialog("gdpr_confirm").getDialog().findViewById(R.id.ok_button).performClick();
        assertNull(dialog("gdpr_confirm"));
        assertNull(dialog("gdpr"));
        assertFalse(gdpr.isFirebaseAllowed());
        // The check date is replaced by a positive value, where the setup had passed 0.
        assertTrue(gdpr.getFirebaseCheckDate() > 0);
        // The status line reads "Declined on " followed by the date.
        assertTrue(settings.firebaseStatusText.get(), settings.firebaseStatusText.get().startsWith("Declined on "));
    }

    @Test
    public void consentGrantIsStoredAtOnceAndAnUnchangedAnswerStoresNothing() throws Exception {
        GdprManager gdpr = GdprManager.Companion.getInstance(main);
        // Ads declined and analytics granted, both with check date 0.
        gdpr.updateAdsConsent(false, 0);
        gdpr.updateFirebaseConsent(true, 0);
        SettingFragment settings = openSettings();
        settings.binding.admobChangeButton.performClick();
        View notice = dialog("gdpr").getDialog().findViewById(R.id.popup_ok).getRootView();
        notice.findViewById(R.id.admob_checkbox).performClick();
        notice.findViewById(R.id.popup_ok).performClick();
        // A grant is stored straight away, with no confirm dialog.
        assertNull(dialog("gdpr_confirm"));
        assertNull(dialog("gdpr"));
        assertTrue(gdpr.isAdsAllowed());
        assertTrue(settings.admobStatusText.get().startsWith("Agreed on "));

        settings.binding.firebaseChangeButton.performClick();
        // OK without touching the checkbox; analytics is already allowed, and the date staying 0
        // shows nothing was written.
        dialog("gdpr").getDialog().findViewById(R.id.popup_ok).performClick();
        assertNull(dialog("gdpr"));
        assertEquals(0, gdpr.getFirebaseCheckDate());
    }

    /** A 48 kHz mono microphone input that hears a 10 ms click at the given millisecond. */
    File clickAt(int ms) throws Exception {
        int rate = 48000;
        // One second of 16-bit samples: 48000 × 2 bytes.
        ByteBuffer pcm = ByteBuffer.allocate(rate * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < rate / 100; i++) {
            // The click starts at sample rate*ms/1000 and fills 480 samples (10 ms) with a 1 kHz
            // sine at amplitude 20000; for ms = 230 it starts at sample 11040, byte 22080. ms must
            // stay at 990 or below to fit the buffer.
            pcm.putShort((rate * ms / 1000 + i) * 2, (short) (20000 * Math.sin(2 * Math.PI * 1000 * i / rate)));
        }
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // 44-byte PCM WAV header: RIFF size 36 plus data, a 16-byte fmt chunk, format 1, one
        // channel, the rate, byte rate rate*2, block align 2, 16 bits, then the data size.
        head.put("RIFF".getBytes()).putInt(36 + rate * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(rate * 2);
        // The caller keeps the file in wav so tearDown deletes it.
        File file = File.createTempFile("mic", ".wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(head.array());
            out.write(pcm.array());
        }
        return file;
    }

    @Test
    public void autoSyncFromSettingsStoresTheMeasuredDelayAndSettingsShowsIt() throws Exception {
        // Grants audio recording so the sync screen can read the microphone stub.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Not the first sync, so the measurement runs once.
        Settings store = Settings.getInstance(main);
        // Not the first sync, so the measurement runs once.
        store.putBoolean("auto_sync", true);
        store.commit();
        // The click at 230 ms is what leads to the delay of 23 asserted at the end.
        wav = clickAt(230);
        Microphone.useWav(wav);

        SettingFragment settings = openSettings();
        settings.binding.getRoot().findViewById(R.id.sync_control_container).performClick();
        // Robolectric only records the launch, so the test builds the sync activity itself from
        // the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AutoSyncActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<AutoSyncActivity> sync = Robolectric.buildActivity(AutoSyncActivity.class, started.intent).setup();
        // Polls for up to 300 × 50 ms = 15 s of real time, idling the looper each round, until the
        // activity finishes.
        for (int i = 0; i < 300 && !sync.get().isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(sync.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sync.get()).getResultCode());
        // The result is delivered back to the main activity by hand, and the label check below
        // depends on it.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);

        assertEquals(23, stored("sync_delay_v3"));
        // The auto_sync flag set before the run stays true afterwards.
        assertTrue(Settings.getInstance(main).getBooleanOrFalse("auto_sync"));
        assertEquals("23", label(settings.binding.syncContainer));
    }
}
