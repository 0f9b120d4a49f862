/*
 * Placeholder for the karaoke screen's fragment (issue 4) while its real file stays in excluded.sources:
 * QuickGuideManager names this class. build/android.sh uses this file only while the real one is excluded.
 */
package com.lanlaza.app.singplay.fragment;

public class KaraokeFragment extends BaseFragment {
}
