package com.lanlaza.app.singplay.fragment;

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
import com.lanlaza.app.singplay.activity.MainActivity;
import com.lanlaza.app.singplay.common.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.consent.GdprManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    @After
    public void tearDown() throws Exception {
        AppTests.reset();
        FlurryAgent.events.clear();
    }

    SettingFragment openSettings() throws InterruptedException {
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // The saved spinner positions come back through two background threads that post to the UI thread.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    void click(View row, int id) {
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String label(View row) {
        return ((TextView) row.findViewById(R.id.label)).getText().toString();
    }

    void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    int stored(String key) {
        return Settings.getInstance(main).getIntOrZero(key);
    }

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
        assertEquals("10", label(settings.binding.syncContainer));
        assertEquals("2", label(settings.binding.chorusContainer));

        click(settings.binding.syncContainer, R.id.inc);
        click(settings.binding.syncContainer, R.id.inc);
        assertEquals(12, stored("sync_delay_v3"));
        click(settings.binding.chorusContainer, R.id.dec);
        assertEquals(1, stored("chrus"));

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
        store.putInt2("sync_delay_v3", 100);
        store.putInt2("chrus", 0);
        store.commit();
        SettingFragment settings = openSettings();
        click(settings.binding.syncContainer, R.id.inc);
        click(settings.binding.chorusContainer, R.id.dec);
        assertEquals("100", label(settings.binding.syncContainer));
        assertEquals("0", label(settings.binding.chorusContainer));

        store.putInt2("sync_delay_v3", 0);
        store.putInt2("chrus", 6);
        store.commit();
        settings = openSettings();
        click(settings.binding.syncContainer, R.id.dec);
        click(settings.binding.chorusContainer, R.id.inc);
        assertEquals("0", label(settings.binding.syncContainer));
        assertEquals("6", label(settings.binding.chorusContainer));
        assertEquals(0, stored("sync_delay_v3"));
        assertEquals(6, stored("chrus"));
        openSettings();
        assertFalse(events().toString(), events().toString().contains("Run_ManualSync"));
        assertFalse(events().toString(), events().toString().contains("Control_Chorus"));
    }

    @Test
    public void recordingSystemAndDeviceSpinnersStoreTheChoiceAndRestoreIt() throws Exception {
        SettingFragment settings = openSettings();
        // System A lists the input devices by name and type, and stores the device's own id.
        assertEquals(2, settings.deviceSpinner.getCount());
        assertEquals("Headset Wired headset", settings.deviceSpinner.getItemAtPosition(1).toString());
        select(settings.deviceSpinner, 1);
        assertEquals(2, stored("record_device_id"));
        assertEquals(1, stored("record_device_index"));
        settings = openSettings();
        assertEquals(0, settings.recordingSystemSpinner.getSelectedItemPosition());
        assertEquals(1, settings.deviceSpinner.getSelectedItemPosition());

        // System B: the device choice starts over with its two microphones, id = index = position.
        select(settings.recordingSystemSpinner, 1);
        assertEquals(1, stored("record_system_index"));
        assertEquals(0, stored("record_device_index"));
        assertEquals("Mic 1 (VR)    ", settings.deviceSpinner.getItemAtPosition(0).toString());
        assertEquals(main.getString(R.string.msg_settings_recording_devices_system_b), settings.micMsgTextView.getText().toString());
        select(settings.deviceSpinner, 1);
        assertEquals(1, stored("record_device_id"));
        settings = openSettings();
        assertEquals(1, settings.recordingSystemSpinner.getSelectedItemPosition());
        assertEquals(1, settings.deviceSpinner.getSelectedItemPosition());
        assertEquals(1, stored("record_device_index"));
    }

    @Test
    public void savedDeviceIndexPastTheListSelectsTheFirstDevice() throws Exception {
        Settings store = Settings.getInstance(main);
        store.putInt2("record_device_index", 5);
        store.commit();
        SettingFragment settings = openSettings();
        assertEquals(0, settings.deviceSpinner.getSelectedItemPosition());
        assertEquals(0, stored("record_device_index"));
        assertEquals(1, stored("record_device_id"));
    }

    DialogFragment dialog(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void consentWithdrawalIsStoredOnlyAfterTheConfirm() throws Exception {
        GdprManager gdpr = GdprManager.Companion.getInstance(main);
        gdpr.updateFirebaseConsent(true, 0);
        SettingFragment settings = openSettings();
        settings.binding.firebaseChangeButton.performClick();
        View notice = dialog("gdpr").getDialog().findViewById(R.id.popup_ok).getRootView();
        assertTrue(((CheckBox) notice.findViewById(R.id.firebase_checkbox)).isChecked());
        notice.findViewById(R.id.firebase_checkbox).performClick();
        notice.findViewById(R.id.popup_ok).performClick();

        // Cancel keeps the consent and the notice.
        View buttons = dialog("gdpr_confirm").getDialog().findViewById(R.id.transparent_button_layount);
        ((ViewGroup) buttons).getChildAt(0).performClick();
        assertNull(dialog("gdpr_confirm"));
        assertTrue(gdpr.isFirebaseAllowed());

        notice.findViewById(R.id.popup_ok).performClick();
        dialog("gdpr_confirm").getDialog().findViewById(R.id.ok_button).performClick();
        assertNull(dialog("gdpr_confirm"));
        assertNull(dialog("gdpr"));
        assertFalse(gdpr.isFirebaseAllowed());
        assertTrue(gdpr.getFirebaseCheckDate() > 0);
        assertTrue(settings.firebaseStatusText.get(), settings.firebaseStatusText.get().startsWith("Declined on "));
    }

    @Test
    public void consentGrantIsStoredAtOnceAndAnUnchangedAnswerStoresNothing() throws Exception {
        GdprManager gdpr = GdprManager.Companion.getInstance(main);
        gdpr.updateAdsConsent(false, 0);
        gdpr.updateFirebaseConsent(true, 0);
        SettingFragment settings = openSettings();
        settings.binding.admobChangeButton.performClick();
        View notice = dialog("gdpr").getDialog().findViewById(R.id.popup_ok).getRootView();
        notice.findViewById(R.id.admob_checkbox).performClick();
        notice.findViewById(R.id.popup_ok).performClick();
        assertNull(dialog("gdpr_confirm"));
        assertNull(dialog("gdpr"));
        assertTrue(gdpr.isAdsAllowed());
        assertTrue(settings.admobStatusText.get().startsWith("Agreed on "));

        settings.binding.firebaseChangeButton.performClick();
        dialog("gdpr").getDialog().findViewById(R.id.popup_ok).performClick();
        assertNull(dialog("gdpr"));
        assertEquals(0, gdpr.getFirebaseCheckDate());
    }
}
