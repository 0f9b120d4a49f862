/*
 * Placeholder for the karaoke screen (issue 4) while its real file stays in excluded.sources: the song lists name this
 * class to open it. build/android.sh uses this file only while the real one is excluded; delete it once that compiles.
 */
package com.lanlaza.app.singplay.activity;

public class KaraokeActivity extends BaseActivity {
}
