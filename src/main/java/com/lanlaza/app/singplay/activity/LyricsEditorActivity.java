/*
 * Edits one text and compares it with the text it opened with to decide whether leaving needs
 * confirmation. Done writes a row with an update, or an insert when no row matched, then returns
 * the text and finishes with RESULT_OK. Any failure while saving keeps the screen open with an
 * error toast.
 */
package com.lanlaza.app.singplay.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import app.audio.decode.QuoteUtils;
import app.util.AppConstants;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.model.SongItem;

/**
 * Edits the lyrics of one song. The song arrives in "extra_data" and the lyrics shown in
 * "extra_content"; Done stores them in the lyric table under the song's quoted path, as the memo
 * editor does for memos, and returns them under "extra_content".
 */
public class LyricsEditorActivity extends BaseActivity {

    public EditText editText;
    public SongItem song;
    public String originalContent;

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations turns off the window exit animation when the activity
        // finishes.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // originalContent is "" when no extra was given, so an untouched empty field counts as
        // unchanged and back leaves at once.
        if (editText.getText().toString().equals(originalContent)) {
            super.onBackPressed();
        } else {
            // The first listener leaves without saving. The second does nothing, so the dialog
            // only closes and editing goes on.
            showAlertDialog(R.string.msg_lyric_exit_without_save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.finishAfterTransition(LyricsEditorActivity.this);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text_editor);
        initToolbar();
        editText = findViewById(R.id.content);

        // A missing "extra_data" leaves song null, and the title call below then throws during
        // onCreate.
        song = (SongItem) getIntent().getSerializableExtra("extra_data");
        CharSequence content = getIntent().getCharSequenceExtra("extra_content");
        originalContent = content != null ? content.toString() : "";

        getSupportActionBar().setTitle(song.getTitle());
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_navigation_back_n);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The cursor is put at the end of the loaded text, for example at position 5 for "hello".
        if (!TextUtils.isEmpty(originalContent)) {
            editText.setText(originalContent);
            editText.setSelection(originalContent.length());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ab_lyrics_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    break;

                case R.id.action_done:
                    // The same quoted path is both stored and used as the match argument, so a
                    // later save finds the row written earlier. For example, "Don't" is stored as
                    // "Don''t".
                    String path = QuoteUtils.quote(song.getPath());
                    String content = QuoteUtils.quote(String.valueOf(editText.getText()));

                    ContentValues values = new ContentValues();
                    values.put("path", path);
                    values.put("data", content);
                    // An update is tried first. Only when it matches no row is a new row inserted,
                    // so saving again rewrites the row instead of adding a second one.
                    int updated = getContentResolver().update(AppConstants.LYRIC_URI, values, "path=?", new String[] { path });
                    if (updated <= 0) {
                        getContentResolver().insert(AppConstants.LYRIC_URI, values);
                    }

                    Intent data = new Intent();
                    // unquote gives back the text as typed, for example "Don''t" becomes "Don't"
                    // again.
                    data.putExtra("extra_content", QuoteUtils.unquote(content));
                    setResult(Activity.RESULT_OK, data);

                    showToast(R.string.msg_lyric_saved);
                    ActivityCompat.finishAfterTransition(this);
                    break;

                default:
                    return super.onOptionsItemSelected(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.msg_recording_save_failed);
            return false;
        }
        // Handled items report true so the menu event goes no further.
        return true;
    }
}
