/*
 * Drop-down of the audio devices the system reports for one direction, backed by its own
 * AudioDeviceAdapter. setDirectionType asks AudioManager for the devices and refills that adapter
 * with the entries AudioDevice.listDevices builds from them.
 */
package com.lanlaza.app.singplay.audiodevices;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.widget.Spinner;

import app.audio.AudioDevice;
import app.audio.AudioDeviceAdapter;

/**
 * Spinner of the device's audio devices of one direction (AudioManager.GET_DEVICES_INPUTS, _OUTPUTS or _ALL).
 */
public class AudioDeviceSpinner extends Spinner {
    private final AudioDeviceAdapter customAdapter;

    public AudioDeviceSpinner(Context context) {
        this(context, null);
    }

    public AudioDeviceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created once per view; every setDirectionType refills this same adapter, so whoever
        // holds it through getCustomAdapter sees the new list.
        customAdapter = new AudioDeviceAdapter(context);
    }

    public AudioDeviceAdapter getCustomAdapter() {
        return customAdapter;
    }

    /**
     * AudioManager.getDevices exists from API 23, so this must not run on older versions.
     */
    @TargetApi(23)
    public void setDirectionType(int directionType) {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Clearing first makes a second call replace the list rather than append to it.
        customAdapter.clear();
        customAdapter.addAll(AudioDevice.listDevices(audioManager.getDevices(directionType), directionType));
    }
}
