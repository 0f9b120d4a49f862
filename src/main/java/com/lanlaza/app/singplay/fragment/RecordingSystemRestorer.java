/*
 * Holds a saved recording-system index. When run on a background thread, it posts
 * RecordingSystemApplier to the fragment's activity UI thread so the spinner change happens there.
 */
package com.lanlaza.app.singplay.fragment;

public class RecordingSystemRestorer implements Runnable {
    public final SettingFragment fragment;
    public final int systemIndex;

    public RecordingSystemRestorer(SettingFragment fragment, int systemIndex) {
        this.fragment = fragment;
        this.systemIndex = systemIndex;
    }

    @Override
    public void run() {
        fragment.getActivity().runOnUiThread(new RecordingSystemApplier(this));
    }
}
