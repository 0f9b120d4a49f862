/*
 * Lets the user edit the memo text attached to one recording, passed in as a serialized RecItem
 * under "extra_data" along with its current text under "extra_content". That starting text is kept
 * in originalContent. Back and Up compare the editor against it to decide whether to confirm
 * discarding. The done action stores the text in the memo content provider, keyed by the quoted
 * recording path, by updating first and inserting if no row matched. It then returns the text to
 * the caller as the activity result before closing.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.audio.decode.QuoteUtils;
import app.util.AppConstants;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.model.RecItem;

public class MemoEditorActivity extends BaseActivity {

    public EditText editText;
    public InputMethodManager imm;
    public RecItem recItem;
    public String originalContent;

    /**
     * Makes the window fill the screen in both directions and binds the editor. It must run after
     * setContentView, which onCreate calls first, because findViewById needs the inflated layout.
     */
    public final void initViews() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        editText = findViewById(R.id.content);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources remove the close transition after every finish, including the
        // ones triggered by finishAfterTransition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // When "extra_content" was missing, originalContent is null and equals returns false, so
        // the discard dialog appears even if nothing was typed.
        if (editText.getText().toString().equals(originalContent)) {
            super.onBackPressed();
        } else {
            showAlertDialog(R.string.msg_lyric_exit_without_save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming drops the edits: nothing is saved and no result is set.
                    ActivityCompat.finishAfterTransition(MemoEditorActivity.this);
                }
            }, new DialogInterface.OnClickListener() {
                // The second button leaves the editor open with its text intact.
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
        initViews();

        // "extra_data" is required: without it recItem is null and getTitle below throws.
        recItem = (RecItem) getIntent().getSerializableExtra("extra_data");
        originalContent = getIntent().getStringExtra("extra_content");

        getSupportActionBar().setTitle(recItem.getTitle());
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_navigation_back_n);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Null or empty text leaves the editor blank; otherwise the cursor is placed after the
        // last character so typing appends.
        if (!TextUtils.isEmpty(originalContent)) {
            editText.setText(originalContent);
            editText.setSelection(originalContent.length());
        }

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ab_lyrics_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // imm is null only if onCreate stopped before its last line.
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                // Up goes through onBackPressed so it gets the same unsaved-change check as the
                // back key.
                case android.R.id.home:
                    onBackPressed();
                    break;

                case R.id.action_done:
                    // The quoted path is both stored in the row and used as the where argument, so
                    // later lookups of the same recording match this row.
                    String path = QuoteUtils.quote(recItem.getPath());
                    String content = QuoteUtils.quote(String.valueOf(editText.getText()));

                    ContentValues values = new ContentValues();
                    values.put("path", path);
                    values.put("data", content);
                    // Works as an upsert: if no row has this path, update returns 0 and a new row
                    // is inserted instead.
                    int updated = getContentResolver().update(AppConstants.MEMO_URI, values, "path=?", new String[] { path });
                    if (updated <= 0) {
                        getContentResolver().insert(AppConstants.MEMO_URI, values);
                    }

                    Intent data = new Intent();
                    // The caller gets the text unquoted, in the form it was typed rather than the
                    // stored form.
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
        return true;
    }

}
