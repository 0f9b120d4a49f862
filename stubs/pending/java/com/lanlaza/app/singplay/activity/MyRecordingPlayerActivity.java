/*
 * Placeholder for the recording player's activity (issues 5/6, a missing class listed in excluded.sources until its real
 * file exists): the karaoke screen names this class to open a saved take. build/android.sh uses this file only while
 * the path is excluded; delete it, and its excluded.sources line, once the real one is written.
 */
package com.lanlaza.app.singplay.activity;

public class MyRecordingPlayerActivity extends BaseActivity {
}
