/*
 * Builds the settings screen: steppers for sync delay and chorus level, spinners that choose a
 * recording system and an input device, and privacy consent rows. Every control writes to the
 * Settings store and commits at once, so other code reading those keys sees the change without
 * going through this fragment. onCreateView wires the views and fills the device spinner according
 * to the stored system index. onViewCreated then loads the stored stepper values and starts
 * background restorers that set the saved spinner positions back on the UI thread. Changing the
 * recording system resets the stored device and rebuilds the device spinner; onPause reports
 * pending stepper changes as analytics events.
 */
package com.lanlaza.app.singplay.fragment;

import android.databinding.DataBindingUtil;

import android.app.Activity;
import android.content.Intent;
import android.databinding.ObservableField;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import app.audio.AudioDevice;
import app.ui.binding.SettingBinding;
import app.analytics.AnalyticsManager;
import app.analytics.AnalyticsTracker;
import app.consent.GdprManager;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.activity.AutoSyncActivity;
import com.lanlaza.app.singplay.audiodevices.AudioDeviceSpinner;
import com.lanlaza.app.singplay.common.Settings;
import com.lanlaza.app.singplay.common.analytics.EventName;
import com.lanlaza.app.singplay.service.KaraokeEngine;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Also serves as the click listener for the two consent change buttons and the sync control row,
 * which onClick tells apart by view id.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Pairs an increment button and a decrement button with a label. It only stores and shows the
     * value; range checks and persistence belong to the StepperListener, which must call setValue
     * to change anything.
     */
    public static class ValueStepper implements View.OnClickListener {
        public interface StepperListener {
            void onDecrement(ValueStepper stepper);
            void onIncrement(ValueStepper stepper);
        }

        public ImageButton incButton;
        public ImageButton decButton;
        public TextView valueLabel;
        public int value;
        public StepperListener listener;

        /**
         * The container must hold views with the ids inc, dec and label. The value starts at 0
         * until the owner calls setValue.
         */
        public ValueStepper(View container, StepperListener listener) {
            incButton = container.findViewById(R.id.inc);
            incButton.setOnClickListener(this);
            decButton = container.findViewById(R.id.dec);
            decButton.setOnClickListener(this);
            valueLabel = container.findViewById(R.id.label);
            value = 0;
            this.listener = listener;
        }

        /**
         * Keeps the field and the label in step; assigning value directly would leave the label
         * showing the old number.
         */
        public void setValue(int value) {
            this.value = value;
            valueLabel.setText(String.valueOf(value));
        }

        @Override
        public void onClick(View v) {
            // With no listener, both buttons do nothing.
            if (listener == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.dec:
                    listener.onDecrement(this);
                    break;
                case R.id.inc:
                    listener.onIncrement(this);
                    break;
            }
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Created in onCreateView. onViewCreated, onActivityResult and onPause read them, so those
     * must run after the view has been created.
     */
    public ValueStepper syncDelayStepper;
    public ValueStepper chorusStepper;

    /**
     * Set whenever a stepper changes a stored value. onPause sends one event per raised flag with
     * the current value and clears it, so ten taps between pauses produce a single event.
     */
    public boolean syncChangePending;
    public boolean chorusChangePending;

    /**
     * Ordinals match the recording-system spinner positions and the stored record_system_index: 0
     * for A, 1 for B.
     */
    public enum RecordingSystem {
        A,
        B
    }

    /**
     * Assigned in onCreateView; setFragment lets the layout's binding expressions read this
     * fragment's observable fields.
     */
    public SettingBinding binding;


    /**
     * The bound privacy rows observe these; setting a value updates the row text or its checked
     * state.
     */
    public final ObservableField<String> firebaseStatusText = new ObservableField<>();
    public final ObservableField<String> admobStatusText = new ObservableField<>();
    /**
     * Assigned only in loadPrivacyState. The save methods use it, so they depend on that method
     * having run first.
     */
    public GdprManager privacySettings;
    public ObservableField<Boolean> firebaseChecked = new ObservableField<>();
    public ObservableField<Boolean> admobChecked = new ObservableField<>();

    /**
     * Reads both stored consent flags, then builds each status text from the stored check time and
     * the flag just read.
     */
    public final void loadPrivacyState() {
        privacySettings = GdprManager.Companion.getInstance(requireContext());

        firebaseChecked.set(privacySettings.isFirebaseAllowed());
        admobChecked.set(privacySettings.isAdsAllowed());

        firebaseStatusText.set(formatConsentStatus(privacySettings.getFirebaseCheckDate(), firebaseChecked.get()));
        admobStatusText.set(formatConsentStatus(privacySettings.getAdsCheckDate(), admobChecked.get()));
    }


    /**
     * Lets the notice dialog close without saving when the user picks the state that is already
     * shown.
     */
    public final boolean matchesFirebaseConsent(boolean newConsent) {
        return newConsent == firebaseChecked.get();
    }

    public final boolean matchesAdmobConsent(boolean newConsent) {
        return newConsent == admobChecked.get();
    }

    /**
     * Updates the shown text and checkbox first, then stores the flag together with its time in
     * the privacy store.
     */
    public final void saveFirebaseConsent(long consentTime, boolean enabled) {
        firebaseStatusText.set(formatConsentStatus(consentTime, enabled));
        firebaseChecked.set(enabled);
        privacySettings.updateFirebaseConsent(enabled, consentTime);
    }

    public final void saveAdmobConsent(long consentTime, boolean enabled) {
        admobStatusText.set(formatConsentStatus(consentTime, enabled));
        admobChecked.set(enabled);
        privacySettings.updateAdsConsent(enabled, consentTime);
    }

    /**
     * Picks the agree or disagree message and fills it with the consent time, formatted as a
     * year.month.day date and an hours:minutes time. kk counts hours from 1 to 24.
     */
    public final String formatConsentStatus(Long consentTime, Boolean enabled) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("kk:mm");
        return getString(enabled ? R.string.settings_privacy_policy_manage_agree_msg : R.string.settings_privacy_policy_manage_disagree_msg, dateFormat.format(consentTime), timeFormat.format(consentTime));
    }

    /**
     * Replaced each time setupDeviceSpinner runs. DeviceIndexApplier reads the spinner through
     * this field.
     */
    public AudioDeviceSpinner deviceSpinner = null;
    public Spinner recordingSystemSpinner = null;
    /**
     * onViewCreated resets the engine and switch to null and hides the monitor row. The engine
     * updates below act only once both have been set.
     */
    public KaraokeEngine karaokeEngine = null;
    public Switch monitorSwitch = null;

    /**
     * Sends the stored system index and device id to the engine before the monitor flag, so
     * monitoring uses the latest selection. Does nothing unless both the switch and the engine
     * exist.
     */
    public final void updateKaraokeEngine(Boolean isChecked) {
        if (monitorSwitch != null)
            if (karaokeEngine != null) {
                karaokeEngine.setRecordingSystemIndex(Settings.getInstance(getContext()).getIntOrZero("record_system_index"));
                karaokeEngine.setRecordingDeviceId(Settings.getInstance(getContext()).getIntOrZero("record_device_id"));
                karaokeEngine.setMonitor(isChecked);
            }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_settings, container, false);
        binding.setFragment(this);

        // Sync delay stays within 0 to 100, and each accepted step commits sync_delay_v3 at once.
        // Example: at 10, a decrement stores 9; at 100, an increment is ignored.
        syncDelayStepper = new ValueStepper(binding.syncContainer, new ValueStepper.StepperListener() {
            @Override
            public void onDecrement(ValueStepper stepper) {
                int manual_value = stepper.getValue();
                if (manual_value > 0) {
                    manual_value--;
                    stepper.setValue(manual_value);
                    Settings settings = Settings.getInstance(getContext());
                    settings.putInt("sync_delay_v3", stepper.getValue());
                    settings.commit();
                    syncChangePending = true;
                }
            }

            @Override
            public void onIncrement(ValueStepper stepper) {
                int manual_value = stepper.getValue();
                if (manual_value < 100) {
                    manual_value++;
                    stepper.setValue(manual_value);
                    Settings settings = Settings.getInstance(getContext());
                    settings.putInt("sync_delay_v3", stepper.getValue());
                    settings.commit();
                    syncChangePending = true;
                }
            }
        });

        // Chorus level stays within 0 to 6 under the key chrus. Example: at 2, an increment stores
        // 3; at 6, it is ignored.
        chorusStepper = new ValueStepper(binding.chorusContainer, new ValueStepper.StepperListener() {
            @Override
            public void onDecrement(ValueStepper stepper) {
                int chorus = stepper.getValue();
                if (chorus > 0) {
                    chorus--;
                    stepper.setValue(chorus);
                    Settings settings = Settings.getInstance(getContext());
                    settings.putInt("chrus", stepper.getValue());
                    settings.commit();
                    chorusChangePending = true;
                }
            }

            @Override
            public void onIncrement(ValueStepper stepper) {
                int chorus = stepper.getValue();
                if (chorus < 6) {
                    chorus++;
                    stepper.setValue(chorus);
                    Settings settings = Settings.getInstance(getContext());
                    settings.putInt("chrus", stepper.getValue());
                    settings.commit();
                    chorusChangePending = true;
                }
            }
        });

        // The sync control row measures the delay in AutoSyncActivity; onActivityResult shows it.
        binding.getRoot().findViewById(R.id.sync_control_container).setOnClickListener(this);

        // The privacy rows work only after a first consent has been recorded. Otherwise the whole
        // block is hidden and privacySettings stays unassigned.
        if (GdprManager.Companion.getInstance(requireContext()).isConsentGiven()) {
            binding.firebaseChangeButton.setOnClickListener(this);
            binding.admobChangeButton.setOnClickListener(this);
            loadPrivacyState();
        } else {
            binding.gdprContainer.setVisibility(View.GONE);
        }

        Log.d("SingPlaySetting", "onViewCreate");

        // Looked up before the device spinner is set up, because setupDeviceSpinner writes the
        // explanatory message into this view.
        micMsgTextView = binding.audioDevicesContainer.findViewById(R.id.mic_msg_textview);

        // The system spinner comes first; setupDeviceSpinner then chooses its list from the stored
        // record_system_index.
        setupRecordingSystemSpinner(binding.recordingSystemContainer);

        setupDeviceSpinner(false);

        return binding.getRoot();
    }

    /**
     * Each saved position goes through a background thread that only posts back to the UI thread,
     * so the selection is applied after the current UI work, once the adapters are in place. A
     * missing key reads as 0, the first entry.
     */
    public final void restoreDeviceSelections() {
        if (deviceSpinner != null) {
            int savedIndex = Settings.getInstance(getContext()).getIntOrZero("record_device_index");
            new Thread(new DeviceIndexRestorer(this, savedIndex)).start();
        }
        if (recordingSystemSpinner != null) {
            int savedIndex = Settings.getInstance(getContext()).getIntOrZero("record_system_index");
            new Thread(new RecordingSystemRestorer(this, savedIndex)).start();
        }
    }

    public TextView micMsgTextView = null;

    /**
     * The system choice is offered only on API 27 (O_MR1) and above. Older devices hide the row,
     * and setupDeviceSpinner then always lists the two fixed mics.
     */
    public final void setupRecordingSystemSpinner (View v) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                recordingSystemSpinner = v.findViewById(R.id.recording_system_spinner);
                // Positions 0 and 1 line up with the RecordingSystem ordinals A and B.
                String[] systems = {"System A    ", "System B    "};
                ArrayAdapter<String> systemAdapter = new ArrayAdapter<String>(getContext(), R.layout.audio_devices, systems);
                systemAdapter.setDropDownViewResource(R.layout.audio_devices);
                recordingSystemSpinner.setAdapter(systemAdapter);

                recordingSystemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // The previous value is read before the new one is written, so a real
                        // change of system can be detected below.
                        int previousOrdinal = Settings.getInstance(getContext()).getIntOrZero("record_system_index");
                        int selectedOrdinal = recordingSystemSpinner.getSelectedItemPosition();

                        Settings settings = Settings.getInstance(getContext());
                        settings.putInt("record_system_index", selectedOrdinal);
                        settings.commit();
                        Log.i("SingPlaySetting", "set Recording System Index ->" + Settings.getInstance(getContext()).getIntOrZero("record_system_index"));

                        // Reset to default mic since the system changed.
                        if (previousOrdinal != selectedOrdinal) {
                            Log.d("SingPlaySetting", "saved recSystem " + previousOrdinal);
                            Log.d("SingPlaySetting", "selected recSystem " + selectedOrdinal);
                            // Both device keys return to 0, so a device id from the old system's
                            // list is not carried over to the new system.
                            settings = Settings.getInstance(getContext());
                            settings.putInt("record_device_id", 0);
                            settings.commit();
                            settings = Settings.getInstance(getContext());
                            settings.putInt("record_device_index", 0);
                            settings.commit();

                            // setupDeviceSpinner reads the index committed above to choose its
                            // list, so that commit has to happen before this rebuild.
                            if (selectedOrdinal == RecordingSystem.A.ordinal()) {
                                Log.i("SingPlaySetting", "view init A -> " + selectedOrdinal);
                                setupDeviceSpinner(false);
                            } else if (selectedOrdinal == RecordingSystem.B.ordinal()) {
                                Log.i("SingPlaySetting", "view init O-> " + selectedOrdinal);
                                setupDeviceSpinner(true);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } else {
                v.findViewById(R.id.recording_system_container).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches the old adapter, finds the spinner again and fills it according to the stored
     * system. On API 27+ with system A, it uses the spinner's own adapter of input AudioDevice
     * items. Otherwise it lists two fixed mics, whose position serves as both id and index.
     */
    public final void setupDeviceSpinner(boolean isMicSetting) {
        try {
            if (deviceSpinner != null) {
                deviceSpinner.setAdapter(null);
            }
            deviceSpinner = null;
            deviceSpinner = binding.recordingDevicesSpinner.findViewById(R.id.recording_devices_spinner);

            int selectedSystem = Settings.getInstance(getContext()).getIntOrZero("record_system_index");

            if (deviceSpinner != null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && selectedSystem == RecordingSystem.A.ordinal()) {

                    if (micMsgTextView != null)
                        micMsgTextView.setText(R.string.msg_settings_recording_devices_system_a);

                    deviceSpinner.setAdapter(deviceSpinner.getCustomAdapter());
                    // Limits the listed devices to audio inputs.
                    deviceSpinner.setDirectionType(AudioManager.GET_DEVICES_INPUTS);
                    Log.d("SingPlaySetting", "AAudio device");

                    deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            // The device id is what updateKaraokeEngine passes to the engine. The
                            // position is what DeviceIndexApplier restores on the next visit.
                            int selectedId = ((AudioDevice) deviceSpinner.getSelectedItem()).getId();

                            Settings settings = Settings.getInstance(getContext());
                            settings.putInt("record_device_id", selectedId);
                            settings.commit();

                            settings = Settings.getInstance(getContext());
                            settings.putInt("record_device_index", deviceSpinner.getSelectedItemPosition());
                            settings.commit();

                            Log.d("SingPlaySetting", "selected Recording device id ->" + selectedId);
                            Log.d("SingPlaySetting", "set Recording device index ->" + Settings.getInstance(getContext()).getIntOrZero("record_device_index"));

                            // The engine is refreshed with the new device only while monitoring is
                            // switched on.
                            if (monitorSwitch != null) {
                                if (karaokeEngine != null) {
                                    if (monitorSwitch.isChecked()) {
                                        updateKaraokeEngine(true);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } else {

                    Log.d("SingPlaySetting", "OpenSLES device");

                    String[] mics = {"Mic 1 (VR)    ", "Mic 2 (C)    "};

                    if (micMsgTextView != null)
                        micMsgTextView.setText(R.string.msg_settings_recording_devices_system_b);

                    ArrayAdapter<String> micAdapter = new ArrayAdapter<String>(getContext(), R.layout.audio_devices, mics);

                    micAdapter.setDropDownViewResource(R.layout.audio_devices);
                    deviceSpinner.setAdapter(micAdapter);
                    deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            // The position doubles as the device id. Example: choosing the second
                            // mic stores 1 under both keys.
                            int selectedId = deviceSpinner.getSelectedItemPosition();

                            Settings settings = Settings.getInstance(getContext());
                            settings.putInt("record_device_id", selectedId);
                            settings.commit();

                            settings = Settings.getInstance(getContext());
                            settings.putInt("record_device_index", selectedId);
                            settings.commit();

                            Log.i("SingPlaySetting", "set Recording device id/index ->" + Settings.getInstance(getContext()).getIntOrZero("record_device_id"));

                            if (monitorSwitch != null) {
                                if (karaokeEngine != null) {
                                    if (monitorSwitch.isChecked()) {
                                        updateKaraokeEngine(true);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });


                }
            } else {
                binding.recordingDevicesSpinner.findViewById(R.id.recording_devices_spinner).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The monitor test row is hidden, and the engine and switch are cleared, so no engine work
        // happens from this screen unless they are set again.
        RelativeLayout monitorlayout = view.findViewById(R.id.layout_monitor_test_setting);
        monitorlayout.setVisibility(View.GONE);
        karaokeEngine = null;
        monitorSwitch = null;

        // Both branches read sync_delay_v3 with a default of 10 when the key is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {

            int manual_value = Settings.getInstance(getContext()).getInt("sync_delay_v3", 10);
            syncDelayStepper.setValue(manual_value);

        } else {

            int manual_value = Settings.getInstance(getContext()).getInt("sync_delay_v3", 10);
            syncDelayStepper.setValue(manual_value);
        }

        // A missing chorus setting shows 2.
        int chorusSetting = Settings.getInstance(getContext()).getInt("chrus", 2);
        chorusStepper.setValue(chorusSetting);


        Log.d("SingPlaySetting", "onViewCreated");

        // Runs last, after onCreateView has built both spinners, so the restorers find adapters to
        // select from.
        restoreDeviceSelections();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the launch in onClick. On success, the value is read from
        // Settings rather than from data, and a missing key reads as 0 here, unlike the default of
        // 10 in onViewCreated.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                int manual_value = Settings.getInstance(getContext()).getIntOrZero("sync_delay_v3");
                syncDelayStepper.setValue(manual_value);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any menu items, so this screen shows no options menu.
        menu.clear();
    }

    @Override
    public void onDestroyView() {
        // Releases the engine before the view goes away, if one was ever set.
        if (karaokeEngine != null) {
            karaokeEngine.releaseEngine();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Sends the final stepper value once per pending change, then clears the flag so the next
        // pause does not send it again.
        if (syncChangePending) {
            AnalyticsTracker.AnalyticsEvent event = AnalyticsManager.Companion.getInstance()
                    .createSimpleEvent(EventName.RUN_MANUALSYNC.getEventName());
            event.putParam("Value",Integer.valueOf(syncDelayStepper.getValue()));
            event.send();
            syncChangePending = false;
        }
        if (chorusChangePending) {
            AnalyticsTracker.AnalyticsEvent event = AnalyticsManager.Companion.getInstance()
                    .createSimpleEvent(EventName.CONTROL_CHORUS.getEventName());
            event.putParam("Value", Integer.valueOf(chorusStepper.getValue()));
            event.send();
            chorusChangePending = false;
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_firebase_change:
                showGdprNotice(GDPRNoticeFragment.Companion.getMODE_FIREBASE());
                break;
            case R.id.btn_admob_change:
                showGdprNotice(GDPRNoticeFragment.Companion.getMODE_ADMOB());
                break;
            case R.id.sync_control_container:
                startActivityForResult(new Intent(getActivity(), AutoSyncActivity.class), 0);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the notice as a dialog for one consent mode. The listener closes it without saving
     * when the choice is unchanged, saves at once when consent is granted, and asks for
     * confirmation first when consent is withdrawn.
     */
    public final void showGdprNotice(int mode) {
        final GDPRNoticeFragment gdprFragment = new GDPRNoticeFragment();

        Bundle args = new Bundle();
        args.putInt(GDPRNoticeFragment.Companion.getGdprModeKey(), mode);
        args.putBoolean(GDPRNoticeFragment.Companion.getDialogModeKey(), true);
        gdprFragment.setArguments(args);

        gdprFragment.setListener(new GDPRNoticeFragment.Listener() {
            @Override
            public void onConsentChanged(boolean firebaseConsent, boolean adsConsent) {
                // The time of the user's answer becomes the stored consent time and the time shown
                // in the status text.
                Long now = new Date().getTime();
                if (mode == GDPRNoticeFragment.Companion.getMODE_FIREBASE()) {
                    if (matchesFirebaseConsent(firebaseConsent)) {
                        gdprFragment.dismiss();
                    } else if (firebaseConsent) {
                        saveFirebaseConsent(now, firebaseConsent);
                        gdprFragment.dismiss();
                    } else {
                        // Only ask for confirmation when the consent is being denied
                        showConfirmDialog(gdprFragment, mode, firebaseConsent);
                    }
                } else if (mode == GDPRNoticeFragment.Companion.getMODE_ADMOB()) {
                    if (matchesAdmobConsent(adsConsent)) {
                        gdprFragment.dismiss();
                    } else if (adsConsent) {
                        saveAdmobConsent(now, adsConsent);
                        gdprFragment.dismiss();
                    } else {
                        // Only ask for confirmation when the consent is being denied
                        showConfirmDialog(gdprFragment, mode, adsConsent);
                    }
                }
            }
        });
        gdprFragment.show(getFragmentManager(), "gdpr");
    }

    /**
     * On confirmation, both dialogs close and newValue is saved for the given mode with the
     * confirmation time. Without confirmation, nothing is saved and the notice stays open.
     */
    public final void showConfirmDialog(GDPRNoticeFragment notice, int mode, boolean newValue) {
        final TransparentConfirmFragment confirm = TransparentConfirmFragment.newInstance(getString(R.string.gdpr_firebase_setting_uncheck_popup_msg));
        confirm.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = new Date().getTime();
                confirm.dismiss();
                notice.dismiss();
                if (mode == GDPRNoticeFragment.Companion.getMODE_FIREBASE()) {
                    saveFirebaseConsent(now, newValue);
                } else if (mode == GDPRNoticeFragment.Companion.getMODE_ADMOB()) {
                    saveAdmobConsent(now, newValue);
                }
            }
        });
        confirm.show(getFragmentManager(), "gdpr_confirm");
    }
}
