package com.lanlaza.app.singplay.fragment;

// TEMP local stand-in (issue 6); dropped before merge.
public class MyRecordingPlayerFragment extends BaseFragment {
}
