/*
 * Placeholder for the recording player's fragment (issue 6) while its real file stays in excluded.sources:
 * QuickGuideManager names this class. build/android.sh uses this file only while the real one is excluded.
 */
package com.lanlaza.app.singplay.fragment;

public class MyRecordingPlayerFragment extends BaseFragment {
}
