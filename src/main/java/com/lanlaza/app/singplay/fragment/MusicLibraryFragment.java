package com.lanlaza.app.singplay.fragment;

// TEMP local stand-in (issue 3); dropped before merge.
public class MusicLibraryFragment extends BaseFragment {
}
