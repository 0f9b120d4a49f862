package com.lanlaza.app.singplay.activity;

// TEMP local stand-in (issue 5/6); dropped before merge.
public class MyRecordingPlayerActivity extends BaseActivity {
}
