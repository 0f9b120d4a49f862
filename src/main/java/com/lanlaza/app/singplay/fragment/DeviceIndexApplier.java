/*
 * Selects the saved recording-device position in the settings fragment's device spinner.
 * DeviceIndexRestorer posts it to the UI thread.
 */
package com.lanlaza.app.singplay.fragment;

import android.util.Log;

public class DeviceIndexApplier implements Runnable {

    public final DeviceIndexRestorer restorer;

    public DeviceIndexApplier(DeviceIndexRestorer restorer) {
        this.restorer = restorer;
    }

    @Override
    public void run() {
        Log.d("SingPlaySetting", "saved device index : " + restorer.deviceIndex + "   // device count : " + restorer.fragment.deviceSpinner.getCount());

        // An index equal to or above the item count, e.g. 3 when 2 devices are listed, falls back
        // to position 0 and logs an error.
        if (restorer.deviceIndex < restorer.fragment.deviceSpinner.getCount()) {
            restorer.fragment.deviceSpinner.setSelection(restorer.deviceIndex, true);
        } else {
            restorer.fragment.deviceSpinner.setSelection(0, true);
            Log.e("SingPlaySetting", "wrong index");
        }
    }
}
