/*
 * On the UI thread, selects the saved recording-system position in the fragment's system spinner.
 * RecordingSystemRestorer posts it there.
 */
package com.lanlaza.app.singplay.fragment;

import android.util.Log;

public class RecordingSystemApplier implements Runnable {
    public final RecordingSystemRestorer restorer;

    public RecordingSystemApplier(RecordingSystemRestorer restorer) {
        this.restorer = restorer;
    }

    @Override
    public void run() {
        // An out-of-range position, such as 2 with the two system entries, selects position 0
        // instead and logs the bad index.
        if (restorer.systemIndex < restorer.fragment.recordingSystemSpinner.getCount()) {
            restorer.fragment.recordingSystemSpinner.setSelection(restorer.systemIndex, true);
        } else {
            restorer.fragment.recordingSystemSpinner.setSelection(0, true);
            Log.e("SingPlaySetting", "wrong recording system index " + restorer.systemIndex);
        }
    }
}
