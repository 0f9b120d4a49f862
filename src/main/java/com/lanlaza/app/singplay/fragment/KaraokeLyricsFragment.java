/*
 * Shows the lyrics of one song over its album art and lets the user open an editor for them. The
 * song comes from the fragment arguments. Lyrics load in the background from a provider row keyed
 * by the song's path, fall back to the file's ID3 tag, and load again when the editor returns OK.
 * Entry and exit are animated: the views fade and slide in on creation, and close records the
 * scroll offset, reverses the animations and pops the fragment after 750 ms. A scroll offset can
 * be passed in and read back, and it is applied again each time lyrics finish loading.
 */
package com.lanlaza.app.singplay.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.activity.LyricsEditorActivity;
import app.util.AppConstants;
import app.consent.AlbumArtLoader;
import app.audio.decode.QuoteUtils;
import app.audio.decode.ViewAnimations;
import com.lanlaza.app.singplay.model.SongItem;
import com.lanlaza.mp3.mp3tag.Mp3File;

public class KaraokeLyricsFragment extends BaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<String> {
    public static final String TAG = KaraokeLyricsFragment.class.getSimpleName();

    public ImageView backgroundView;
    public View topContainer;
    public ImageButton editButton;
    public View contentContainer;
    public TextView lyricsView;
    public TextView emptyView;
    public ScrollView scrollView;
    /**
     * Set by close so later taps or back presses do not restart the exit.
     */
    public boolean closing;

    public SongItem song;
    /**
     * Null when the song has no path or the file could not be read, in which case the loader has
     * no tag to fall back on.
     */
    public Mp3File mp3File = null;
    /**
     * Applied after each load and saved by close, so callers can carry the position from one
     * instance to the next.
     */
    public int scrollPosition;

    public final void close() {
        if (closing) {
            return;
        }
        // Read before the views animate away, so getScrollPosition returns the offset the user
        // last saw.
        scrollPosition = scrollView.getScrollY();

        ViewAnimations.scaleAndFadeOut(editButton, 1f, 0.7f, 250);
        ViewAnimations.animateAlpha(contentContainer, 1.0f, 0.0f, 250);
        ViewAnimations.translateYLinear(topContainer, (int)topContainer.getTranslationY(), getActionBarHeight(), 250, 250);
        ViewAnimations.animateAlphaDelayed(backgroundView, 1.0f, 0.0f, 250, 500);
        // The 750 ms delay lets the exit animations run before the pop; if the fragment is
        // detached by then, the pop is skipped.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                try {
                    getFragmentManager().popBackStackImmediate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 750);
        closing = true;
    }

    public final int getActionBarHeight() {
        TypedValue typedValue = new TypedValue();
        int actionBarHeight = 0;
        // Resolves the theme's action bar size and falls back to 48 dp; at a density of 2.0 that
        // fallback is 96 px.
        if (getContext().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }

        if (actionBarHeight == 0) {
            actionBarHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, getResources().getDisplayMetrics());
        }

        return actionBarHeight;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the lyrics editor; on OK, forceLoad makes the existing loader 0 read the
        // saved lyrics again.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getLoaderManager().initLoader(0, null, KaraokeLyricsFragment.this).forceLoad();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // A tap on the background, the lyrics or the empty message closes the screen.
        case R.id.karaoke_lyrics_background:
        case R.id.karaoke_lyrics_content:
        case R.id.karaoke_lyrics_empty:
            close();
            break;
        case R.id.karaoke_lyrics_edit:
            Intent intent = new Intent(getActivity(), LyricsEditorActivity.class);
            intent.putExtra("extra_data", song);
            // Passes the lyrics now on screen so the editor starts from them.
            intent.putExtra("extra_content", lyricsView.getText());
            startActivityForResult(intent, 1);
            // Zero for both animations suppresses the activity transition.
            getActivity().overridePendingTransition(0, 0);
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments that hold the song under extra_data; a missing Bundle makes this
        // throw.
        song = (SongItem)getArguments().getSerializable("extra_data");
        // Only a non-empty path is opened as an Mp3File; a parse failure is logged and leaves
        // mp3File null.
        if(song != null && song.getPath() != null && !song.getPath().isEmpty()) {
            try {
                mp3File = new Mp3File(song.getPath());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Failed to get mp3 properties from :" + song.getPath());
                mp3File = null;
            }
        } else {
            mp3File = null;
        }
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public Loader<String> onCreateLoader(int id, Bundle args) {
        return new AsyncTaskLoader<String>(getContext()) {
                @Override
                public String loadInBackground() {
                    String lyrics = null;
                    String storedLyrics = null;
                    try {
                        // The path goes through QuoteUtils.quote before matching and the stored
                        // data through unquote after reading; only the first row is used.
                        Cursor cursor = getActivity().getContentResolver().query(AppConstants.LYRIC_URI, new String[] { "data" }, "path=?", new String [] { QuoteUtils.quote(song.getPath()) }, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                storedLyrics = QuoteUtils.unquote(cursor.getString(0));
                            }
                            cursor.close();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                    // storedLyrics holds the provider value. A null or empty value falls back to the
                    // ID3 tag in the file.
                    if(TextUtils.isEmpty(storedLyrics)) {
                        // get lyric from ID3
                        if(mp3File != null) {
                            // For example, an empty provider value and a readable file give the
                            // tag's lyrics, while an empty value and no file leave lyrics null.
                            lyrics = mp3File.getId3v2TagChecked().getLyrics();
                        }
                    } else {
                        lyrics = storedLyrics;
                    }
                    return lyrics;
                }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_karaoke_lyric, container, false);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        close();
                    }
                    return true;
                }
                return false;
            }
        });
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        backgroundView = view.findViewById(R.id.karaoke_lyrics_background);
        backgroundView.setOnClickListener(this);
        // song must be non-null here, since its path and album id are read without a check.
        AlbumArtLoader.getInstance(getContext()).loadAlbumArt(backgroundView, song.getPath(), song.getAlbumId());
        ViewAnimations.animateAlpha(backgroundView, 0.0f, 1.0f, 250);

        topContainer = view.findViewById(R.id.karaoke_lyrics_top_container);
        ViewAnimations.translateYLinear(topContainer, getActionBarHeight(), 0, 250, 250);

        contentContainer = view.findViewById(R.id.karaoke_lyrics_content_container);
        ViewAnimations.animateAlphaDelayed(contentContainer, 0.0f, 1.0f, 250, 750);

        editButton = view.findViewById(R.id.karaoke_lyrics_edit);
        editButton.setOnClickListener(this);
        ViewAnimations.scaleAndFadeInDelayed(editButton, 0.7f, 1.0f, 250, 500);

        lyricsView = view.findViewById(R.id.karaoke_lyrics_content);
        lyricsView.setOnClickListener(this);

        emptyView = view.findViewById(R.id.karaoke_lyrics_empty);
        emptyView.setOnClickListener(this);

        scrollView = view.findViewById(R.id.karaoke_lyrics_scrollview);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Loader 0 is destroyed along with the view so its results are not delivered to views that
        // no longer exist.
        getLoaderManager().destroyLoader(0);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // forceLoad starts a load at once, even if the loader already holds a result.
        getLoaderManager().initLoader(0, null, this).forceLoad();
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        // A null or empty result shows the empty message and blanks the lyrics.
        if (TextUtils.isEmpty(data)) {
            emptyView.setVisibility(View.VISIBLE);
            lyricsView.setText("");
        } else {
            emptyView.setVisibility(View.GONE);
            lyricsView.setText(data);
        }

        // Posted so the scroll runs after the new text is laid out, since ScrollView limits
        // scrollTo to the height of the current content.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollPosition);
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }
}
