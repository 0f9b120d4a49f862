/*
 * Carries a saved device index from a background thread and hands it to DeviceIndexApplier through
 * the activity's UI thread, where spinner changes have to run.
 */
package com.lanlaza.app.singplay.fragment;

public class DeviceIndexRestorer implements Runnable {
    public final SettingFragment fragment;
    public final int deviceIndex;

    public DeviceIndexRestorer(SettingFragment fragment, int deviceIndex) {
        this.fragment = fragment;
        this.deviceIndex = deviceIndex;
    }

    @Override
    public void run() {
        fragment.getActivity().runOnUiThread(new DeviceIndexApplier(this));
    }
}
