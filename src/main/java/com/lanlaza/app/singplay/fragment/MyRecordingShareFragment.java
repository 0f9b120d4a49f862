/*
 * Shares a recording as a video or audio file, either with an app picked from a list of share
 * targets or by saving it locally, after the user may edit title, artist and album and pick a
 * cover image. A list pick or the video button checks free space and calls startVideoExport, which
 * either reshares the last export or gets cover art and calls startExport. startExport sets an
 * ExportRecordingManager as the KaraokeEngine's mixing listener and starts mixing. The
 * onExportSucceeded and onExportFailed callbacks post onExportResult to the UI thread, which sends
 * an ACTION_SEND intent and resets the exporting flag and loading overlay.
 */
package com.lanlaza.app.singplay.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.adapter.BaseItemAdapter;
import app.adapter.ShareAdapter;
import ui.decoration.DividerItemDecoration;
import app.util.AppConstants;
import app.util.Logger;
import app.analytics.AnalyticsManager;
import app.analytics.AnalyticsTracker;
import app.consent.AlbumArtLoader;
import app.consent.ProgressCallback;
import app.audio.decode.BitmapUtils;
import app.audio.decode.FileUtils;
import app.audio.decode.Mp3Encoder;
import app.audio.decode.ViewAnimations;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.activity.MyRecordingShareActivity;
import com.lanlaza.app.singplay.common.analytics.EventName;
import com.lanlaza.app.singplay.common.analytics.FabricEventType;
import com.lanlaza.app.singplay.common.analytics.FabricShareEvent;
import com.lanlaza.app.singplay.common.manager.ExportRecordingManager;
import com.lanlaza.app.singplay.common.manager.ProjectFileManager;
import com.lanlaza.app.singplay.model.RecItem;
import com.lanlaza.app.singplay.model.ShareItem;
import com.lanlaza.app.singplay.service.KaraokeEngine;
import com.lanlaza.mp3.mp3tag.Mp3File;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own loader callback, click listener, list item listener and export progress
 * callback, so every one of these paths reads and writes the same public fields below.
 */
public class MyRecordingShareFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Boolean>, View.OnClickListener,
        BaseItemAdapter.ItemClickListener<ShareItem>, ProgressCallback {
    public static final String TAG = MyRecordingShareFragment.class.getSimpleName();

    /**
     * Both stay null until onExportResult builds them from recItem; dispatchShareIntent sends them
     * as EXTRA_TEXT and EXTRA_SUBJECT, and logShareEvent records shareText.
     */
    public String shareText;
    public String subject;

    /**
     * Stays null until startExport calls buildOutputPath; onExportSucceeded, onExportResult and
     * dispatchShareIntent all read the file at this path.
     */
    public String outputPath = null;
    /**
     * Fixed PNG location in the cache directory: saveAlbumArt overwrites it, and both exporters
     * read it as the cover image.
     */
    public String albumArtPath = AppConstants.CACHE_DIR + File.separator + "image.png";

    public RecyclerView recyclerView;
    public ShareAdapter shareAdapter;

    /**
     * True from the start of an export until the finally block of onExportResult; while it is true
     * the root view's key listener swallows every key, back included.
     */
    public boolean exporting;

    public RecItem recItem;
    public ExportRecordingManager exportManager;
    /**
     * Only built in audio mode, where it carries the sample format and ID3 tags for the MP3
     * encoder.
     */
    public Mp3Encoder.Mp3Property mp3Builder = null;
    /**
     * Audio mode writes the MP3 here first; onExportSucceeded then copies it to outputPath.
     */
    public String bgmPath = AppConstants.CACHE_DIR + File.separator + "bgm.mp3";
    public KaraokeEngine karaokeEngine;

    /**
     * Holds the last width animation; showMoreContents and hideMoreContents return early while it
     * runs, so two animations never fight over the list's width.
     */
    public Animator animator;
    public boolean moreMode;

    public ImageView moreView;
    public View loadingView;
    public ImageView albumArtView;
    public ImageView thumbView;
    public ProgressBar thumbProgress;
    /**
     * Becomes true once a user-picked image has loaded and its save has started; startVideoExport
     * then skips reloading the recording's own art and always runs a fresh export.
     */
    public boolean thumbnailSet;

    public ImageButton backButton;
    public ImageButton pickButton;
    public TextView titleView;
    public TextView artistView;
    public TextView albumView;
    public TextView actionBarTitle;

    /**
     * Cover bitmap loaded from the recording by startVideoExport; startExport saves it to
     * albumArtPath and then clears it.
     */
    public Bitmap albumArt;
    /**
     * At most one album-art save runs at a time: saveAlbumArtAsync cancels the previous task, and
     * onDestroyView cancels whatever is left.
     */
    public AsyncTask saveTask;

    public ProjectFileManager projectFileManager;
    public MyRecordingShareActivity.ShareMode shareMode;

    public View youtubeButton;
    public View moreContainer;

    /**
     * Set before every export; the save item from getShareTargets uses a package name that makes
     * onExportResult only show a toast instead of sending an intent.
     */
    public String targetPackage;
    public String targetName;
    public ProgressBar exportProgressBar = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // recItem must be present in the intent, because onCreateView reads its fields without a
        // null check.
        recItem = (RecItem) activity.getIntent().getSerializableExtra("extra_data");
        shareMode = (MyRecordingShareActivity.ShareMode) activity.getIntent().getSerializableExtra("extra_share_mode");
        // The cache directory must exist before saveAlbumArt or the audio exporter writes into it.
        File dir = new File(AppConstants.CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_myrecording_share, container, false);

        // While exporting, every key is consumed so back cannot leave mid-export; otherwise back
        // finishes the activity only on ACTION_UP, and consuming ACTION_DOWN too keeps it from
        // reaching default handling.
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if(exporting)
                    return true;

                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    if(keyEvent.getAction() == KeyEvent.ACTION_UP)
                        ActivityCompat.finishAfterTransition(activity);
                    return true;
                }
                return false;
            }
        });
        // The root view has to be focusable and focused in touch mode, or the key listener above
        // never receives back presses.
        v.setFocusableInTouchMode(true);
        v.requestFocus();

        albumArtView = v.findViewById(R.id.myrecording_share_albumart);
        AlbumArtLoader.getInstance(getContext()).loadAlbumArt(albumArtView, recItem.getOrigPath());

        thumbView = v.findViewById(R.id.myrecording_share_thumb);
        thumbProgress = v.findViewById(R.id.myrecording_share_thumb_progress);

        backButton = v.findViewById(R.id.myrecording_share_back);
        backButton.setOnClickListener(this);

        pickButton = v.findViewById(R.id.myrecording_share_pick);
        pickButton.setOnClickListener(this);
        // The image picker button is hidden below API 19, where ACTION_OPEN_DOCUMENT does not
        // exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            pickButton.setVisibility(View.GONE);
        }

        titleView = v.findViewById(R.id.myrecording_share_title);
        titleView.setOnClickListener(this);
        titleView.setText(recItem.getTitle());

        artistView = v.findViewById(R.id.myrecording_share_artist);
        artistView.setOnClickListener(this);
        artistView.setText(recItem.getArtist());

        albumView = v.findViewById(R.id.myrecording_share_album);
        albumView.setOnClickListener(this);
        albumView.setText(recItem.getAlbum());

        recyclerView = v.findViewById(R.id.myrecording_share_recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL, 0));
        // Horizontal layout manager that records the scroll state, so overscroll caused by a
        // finger drag can be told apart from a fling.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
            private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(int state) {
                scrollState = state;
            }

            @Override
            public int scrollHorizontallyBy(int dx, RecyclerView.Recycler r, RecyclerView.State s) {
                int value = super.scrollHorizontallyBy(dx, r, s);
                // Dragging past the start by more than half the "more" button collapses the list again
                if (moreMode && scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // dx minus value is the part of the requested scroll the list could not use,
                    // negative when pulled past the start. Example: moreView 100px wide, dx -70,
                    // value 0, so -70 < -50 and the list collapses.
                    if (dx - value < -moreView.getWidth()/2) {
                        hideMoreContents();
                    }
                }
                return value;
            }
        });


        youtubeButton = v.findViewById(R.id.myrecording_share_youtube);
        youtubeButton.setOnClickListener(this);

        moreView = v.findViewById(R.id.myrecording_share_more);

        moreContainer = v.findViewById(R.id.myrecording_share_more_container);
        moreContainer.setOnClickListener(this);

        loadingView = v.findViewById(R.id.myrecording_share_loading);

        actionBarTitle = v.findViewById(R.id.myrecording_share_actionbar_title);
        // The suffix is "Video" only for SHARE_WITH_VIDEO and "Audio" for any other mode, null
        // included.
        actionBarTitle.setText(String.format("%s %s", getString(R.string.text_myrecording_share), (shareMode == MyRecordingShareActivity.ShareMode.SHARE_WITH_VIDEO) ? "Video" : "Audio"));
        exportProgressBar = v.findViewById(R.id.progressShare);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both managers are shared singletons; initialize must run before startExport asks
        // projectFileManager for the song file.
        karaokeEngine = KaraokeEngine.Companion.getInstance(getContext());
        projectFileManager = ProjectFileManager.Companion.getInstance(getContext());
        projectFileManager.initialize();
        // These flags are reset each time the view is created, so a recreated view starts idle
        // with no custom thumbnail.
        exporting = false;
        moreMode = false;
        thumbnailSet = false;

        shareAdapter = new ShareAdapter(getContext(), recyclerView);
        shareAdapter.setItemClickListener(this);
        shareAdapter.addItems(getShareTargets());
        recyclerView.setAdapter(shareAdapter);

        // moreMode was just set to false, so the list starts visible at full width, with the more
        // button and the video button hidden.
        if (moreMode) {
            youtubeButton.setVisibility(View.VISIBLE);
            moreView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            youtubeButton.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            recyclerView.setLayoutParams(lp);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops a pending album-art save from running after the view is gone.
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        super.onDestroyView();
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // Marks the export as running and shows the overlay; onLoadFinished passes the loader's
        // Boolean straight to onExportResult, which clears the flag again.
        exporting = true;
        if (loadingView.getVisibility() != View.VISIBLE) ViewAnimations.fadeIn(loadingView, 500);

        return new AsyncTaskLoader<Boolean>(activity) {
            @Override
            public Boolean loadInBackground() {
                try {

                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        onExportResult(data);
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
        // Any result other than RESULT_OK, including a cancelled pick, is ignored.
        if (resultCode != Activity.RESULT_OK) return;

        // Request code 3 is the one the pick button passes to startActivityForResult in onClick.
        if (requestCode == 3) {
            Uri uri = data.getData();
            if (uri == null) return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(activity, uri)) {
                String []arr = uri.getLastPathSegment().split(":");
                String id = arr[arr.length - 1];
                Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.DATA }, MediaStore.Images.Media._ID + "=?", new String[]{ id }, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        uri = Uri.parse("file://" + cursor.getString(0));
                    }
                    cursor.close();
                }
            }
            Logger.debug(TAG, "[onActivityResult] uri: " + uri);

            if (uri != null) {
                // The static album art is swapped for the thumbnail view, and its spinner shows
                // until Glide reports success or failure.
                albumArtView.setVisibility(View.GONE);
                thumbView.setVisibility(View.VISIBLE);
                thumbProgress.setVisibility(View.VISIBLE);
                DrawableTypeRequest<Uri> request = Glide.with(getContext()).load(uri);
                request.listener(new AlbumArtLoader.NoOpRequestListener<Uri>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        Logger.debug(TAG, "[onResourceReady] size: " + resource.getIntrinsicWidth() + "x" + resource.getIntrinsicHeight());
                        Bitmap bitmap = BitmapUtils.toBitmap(resource);
                        saveAlbumArtAsync(bitmap);
                        thumbnailSet = true;
                        thumbProgress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // On a failed load only the spinner is hidden, so thumbnailSet stays as it
                        // was and the previous cover is still used.
                        thumbProgress.setVisibility(View.GONE);
                        return false;
                    }
                });
                // The decoded image is limited to 1280x720, which keeps the cover bitmap and the
                // saved PNG bounded in size.
                request.override(1280, 720);
                request.into(thumbView);

                AnalyticsTracker.AnalyticsEvent event = AnalyticsManager.Companion.getInstance().createSimpleEvent(EventName.PHOTO_CHANGE_SHARE.getEventName());
                event.setCategory(FabricEventType.FABRIC_EVENT_TYPE_SHARE.getEventType());
                event.send();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myrecording_share_back:
                if (activity != null) {
                    activity.onBackPressed();
                }
                break;
            case R.id.myrecording_share_pick: {
                final Intent intent;
                // Below API 19 the generic ACTION_GET_CONTENT picker is used; from API 19 on, the
                // document picker limited to openable content is used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                } else {
                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                }
                intent.setType("image/*");
                startActivityForResult(intent, 3);
                break;
            }
            case R.id.myrecording_share_album:
            case R.id.myrecording_share_artist:
            case R.id.myrecording_share_title: {
                // Opens a text-input overlay seeded with the tapped field's text; each change
                // updates that view and the matching recItem field, and clears shareReady so the
                // next share exports again with the new tags.
                InputMethodFragment fragment = new InputMethodFragment();
                fragment.setInitialText(((TextView) v).getText().toString());
                fragment.setTextWatcher(new InputMethodFragment.SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        ((TextView) v).setText(s.toString());
                        shareReady = false;
                        switch (v.getId()) {
                            case R.id.myrecording_share_title:
                                recItem.setTitle(s.toString());
                                break;
                            case R.id.myrecording_share_artist:
                                recItem.setArtist(s.toString());
                                break;
                            case R.id.myrecording_share_album:
                                recItem.setAlbum(s.toString());
                                break;
                        }
                    }
                });

                // commitAllowingStateLoss lets the overlay open even after state has been saved,
                // at the cost of losing it on restore.
                getFragmentManager().beginTransaction()
                        .add(android.R.id.content, fragment)
                        .addToBackStack(InputMethodFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
                break;
            }
            case R.id.myrecording_share_more_container:
                showMoreContents();
                break;
            case R.id.myrecording_share_youtube: {
                // The list is collapsed before the export starts, if it is showing.
                if (isRecyclerVisible()) {
                    hideMoreContents();
                }
                if (!hasEnoughDiskSpace()) {
                    return;
                }
                targetPackage = "com.google.android.youtube";
                targetName = "YouTube";
                startVideoExport();
                break;
            }
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View v, int position, ShareItem item) {
        // Each list item carries a resolved package and label; both are stored for the intent and
        // the analytics event before the export starts.
        if (!hasEnoughDiskSpace()) {
            return;
        }
        targetPackage = item.getPackageName();
        targetName = item.getName();
        startVideoExport();
    }

    /**
     * Needs 104857600 bytes free, which is 100 MiB (100 x 1024 x 1024); below that it shows a
     * popup, logs the free space and returns false, so the caller must not export.
     */
    public final boolean hasEnoughDiskSpace() {
        long freeSpace = FileUtils.getFreeSpace();
        if (freeSpace < 104857600L) {
            Logger.error(TAG, "Not enough disk space: " + freeSpace);

            final PopupFragment popup = new PopupFragment();
            popup.setContentResId(R.string.msg_not_enough_disk_space);
            popup.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, popup)
                    .addToBackStack(PopupFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
            return false;
        }
        return true;
    }

    /**
     * Despite the name this also serves audio mode. With shareReady set and no new thumbnail, the
     * last output is reshared, or a toast shown for the save target, without exporting. A picked
     * thumbnail goes straight to startExport; otherwise the recording's cover is loaded first.
     */
    public final void startVideoExport() {
        exporting = true;

        if (loadingView.getVisibility() != View.VISIBLE) ViewAnimations.fadeIn(loadingView, 500);

        Logger.debug(TAG, "startVideoExport isSetThumbnail: " + thumbnailSet);
        if (!thumbnailSet && shareReady) {
            if (targetPackage.equalsIgnoreCase("com.lanlaza.app.singplay.save")) {
                showToast(R.string.msg_export_success);
            } else {
                dispatchShareIntent();
            }
            logShareEvent();
            // The overlay is faded out at once, since no export ran.
            ViewAnimations.fadeOutDelayed(loadingView, 500, 0);
            exporting = false;
        } else {
            if (thumbnailSet) {
                startExport();
            } else {
                // The load is asynchronous; the loaded bitmap is kept in albumArt so that
                // startExport saves it to albumArtPath before building the exporter.
                AlbumArtLoader.getInstance(getContext()).loadAlbumBitmap(recItem.getOrigPath(), 0, new AlbumArtLoader.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        Logger.debug(TAG, "startVideoExport loadImage resource: " + bitmap);
                        albumArt = bitmap;
                        startExport();
                    }
                });
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final boolean saveAlbumArtAsync(Bitmap bitmap) {
        synchronized (MyRecordingShareFragment.this) {
            if (saveTask != null) {
                saveTask.cancel(true);
                saveTask = null;
            }
            saveTask = new AsyncTask<Bitmap, Void, Boolean>() {
                @Override
                public Boolean doInBackground(Bitmap... params) {
                    if (isCancelled()) return false;

                    return saveAlbumArt(params[0]);
                }
            }.execute(bitmap);
        }
        return true;
    }

    /**
     * A null bitmap falls back to the bundled default cover. The old file is deleted and the PNG
     * written at quality 100, which PNG, being lossless, ignores. Any exception or
     * OutOfMemoryError returns false, and the stream is closed in finally.
     */
    public final boolean saveAlbumArt(Bitmap bitmap) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.albumart);
        }
        FileOutputStream fout = null;
        try {
            File file = new File(albumArtPath);
            if (file.exists()) {
                file.delete();
            }
            fout = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fout != null) try { fout.close(); } catch (IOException ignored) {}
        }
        return true;
    }


    // Set after a successful export so the same file can be shared again without exporting anew
    public boolean shareReady = false;

    @Override
    public void onExportSucceeded() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String bgmPathInner = bgmPath;
                        try{
                            if (shareMode == MyRecordingShareActivity.ShareMode.SHARE_WITH_AUDIO) {
                                FileUtils.copyFile(new File(bgmPathInner), new File(outputPath));
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                            // A failed copy reports the export as failed, so no intent is sent for
                            // a missing or partial file.
                            onExportResult(false);
                            Logger.error(TAG, "Failed to copy mp3 : " + bgmPathInner + " -> " + outputPath);
                            return;
                        }
                        onExportResult(true);
                        Logger.info(TAG, "Export Done -> " + outputPath);

                    }
                });
            }
        });
        thread.start();
    }

    public void startExport() {
        // Requires a song file from projectFileManager; without one it only logs an error.
        if( projectFileManager.getSongFile() != null) {

            // The project info read from the song's folder supplies the channel count for both
            // exporters.
            ProjectFileManager.ProjectInfo info = projectFileManager.readProjectInfo(projectFileManager.getSongFile().getParentFile());
            String albumartPath = albumArtPath;

            if (loadingView.getVisibility() != View.VISIBLE) ViewAnimations.fadeIn(loadingView, 500);
            // Playback is stopped because the same engine is about to run the mixing pass.
            if (karaokeEngine.isPlaying()) karaokeEngine.stopPlayback();

            // A loaded cover is written to albumArtPath and then dropped, so a later export does
            // not save it again.
            if (albumArt != null) {
                Logger.debug(TAG, "albumart exitst");
                if (!saveAlbumArt(albumArt)) {
                    Logger.error(TAG, "albumart failed.");
                } else {
                    albumartPath = albumArtPath;
                }
                albumArt = null;
            }

            StringBuilder shareTextBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(recItem.getTitle())) {
                shareTextBuilder.append(recItem.getTitle());
            }
            if (!TextUtils.isEmpty(recItem.getArtist())) {
                if (shareTextBuilder.length() > 0) shareTextBuilder.append(" - ");
                shareTextBuilder.append(recItem.getArtist());
            }

            // The artist is passed as null, so the file name is the title plus a timestamp.
            outputPath = buildOutputPath(recItem.getTitle(), null, shareMode == MyRecordingShareActivity.ShareMode.SHARE_WITH_VIDEO);

            File outputFile = new File(outputPath);
            // Any file already at the output path is deleted before the exporter writes it.
            if (outputFile.exists()) {
                outputFile.delete();
            }

            if (shareMode == MyRecordingShareActivity.ShareMode.SHARE_WITH_VIDEO) {
                // Video mode writes straight to outputFile, using the engine's duration, the cover
                // at albumartPath, the default sample rate, the project's channel count and 16-bit
                // samples.
                exportManager = new ExportRecordingManager(activity.getApplicationContext(), this, outputFile,
                        karaokeEngine.getDuration(), new File(albumartPath), KaraokeEngine.Companion.fetchDefaultSampleRate(), info.getChannels(), 16);
            } else {
                // Audio mode encodes to bgmPath first; the old file there is deleted so the copy
                // in onExportSucceeded can only pick up this export's output.
                File baseOutputFile = new File(bgmPath);
                if (baseOutputFile.exists()) {
                    baseOutputFile.delete();
                }
                // Used when the recording has no album. Example: "SingPlay_" followed by the current
                // time as yyyyMMdd_HHmmss.
                String defaultAlbum = "SingPlay_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                if (karaokeEngine != null) {
                    mp3Builder = new Mp3Encoder.Mp3Property();
                    mp3Builder.setSampleRate(KaraokeEngine.Companion.fetchDefaultSampleRate());
                    mp3Builder.setChannels(info.getChannels());
                    mp3Builder.setBitsPerSample(16);
                    // 16-bit PCM in 1024-sample frames at the engine's default rate, with title,
                    // artist, album, cover and memo carried over as ID3 tags.
                    mp3Builder.setFrameSize(1024);
                    mp3Builder.setArtist(recItem.getArtist());
                    mp3Builder.setTitle(recItem.getTitle());
                    mp3Builder.setAlbum(TextUtils.isEmpty(recItem.getAlbum()) ? defaultAlbum : recItem.getAlbum());
                    mp3Builder.setAlbumArt(albumartPath);
                    mp3Builder.setComment(recItem.getMemo());
                    try {
                        // Lyrics come from the original file's ID3v2 tag; if reading fails they
                        // are left unset and the export goes on.
                        Mp3File mp3File = new Mp3File(recItem.getOrigPath());
                        mp3Builder.setLyric(mp3File.getId3v2TagChecked().getLyrics());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    exportManager = new ExportRecordingManager(activity.getApplicationContext(), this, baseOutputFile, mp3Builder);
                }
            }
            // The engine feeds the mixed audio to exportManager as its listener; the screen stays
            // on until onExportResult clears the flag.
            karaokeEngine.setMixingListener(exportManager);
            karaokeEngine.startMixing();

            if (getView() != null) getView().setKeepScreenOn(true);

        }else {
            Logger.error(TAG, "Faile to get project info");
        }
    }

    /**
     * shareReady is cleared first, then set only on success. Example: title "Song", artist "Me",
     * empty album gives subject "Song - Me" and text made of the fixed tag, then ",Song,Me". The
     * finally block runs even after the early returns: it logs the event, fades the overlay after
     * 1500 ms and clears both exporting and keep-screen-on.
     */
    public void onExportResult(boolean result) {
        Logger.debug(TAG, "[Loader] onLoadFinished start result:" + result);
        try {
            shareReady = false;
            if(!result) {
                int resource = shareMode == MyRecordingShareActivity.ShareMode.SHARE_WITH_VIDEO ? R.string.error_video_share_failed : R.string.error_audio_share_failed;
                showToast(resource);
                shareReady = false;
                return;
            }

            File file = new File(outputPath);
            if (file.exists()) {
                // The media scan broadcast makes the new file visible to gallery and music apps.
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                // The save target ends here with a toast; the file already sits in the public
                // folder, so no intent is needed.
                if (targetPackage.equalsIgnoreCase("com.lanlaza.app.singplay.save")) {
                    showToast(R.string.msg_export_success);
                    shareReady = true;
                    return;
                }

                StringBuilder shareTextBuilder = new StringBuilder();
                if (!TextUtils.isEmpty(recItem.getTitle())) {
                    shareTextBuilder.append(recItem.getTitle());
                }
                if (!TextUtils.isEmpty(recItem.getArtist())) {
                    if (shareTextBuilder.length() > 0) shareTextBuilder.append(" - ");
                    shareTextBuilder.append(recItem.getArtist());
                }

                StringBuilder tagShareTextBuilder = new StringBuilder();
                tagShareTextBuilder.append("NexSingPlay");
                if (!TextUtils.isEmpty(recItem.getTitle())) {
                    tagShareTextBuilder.append ("," + recItem.getTitle());
                }
                if (!TextUtils.isEmpty(recItem.getArtist())) {
                    tagShareTextBuilder.append ("," + recItem.getArtist());
                }
                if (!TextUtils.isEmpty(recItem.getAlbum())) {
                    tagShareTextBuilder.append ("," + recItem.getAlbum());
                }

                shareText = tagShareTextBuilder.toString();
                subject = shareTextBuilder.toString();

                // dispatchShareIntent runs inside the try, so a failure to start the target is
                // caught below and the finally cleanup still runs.
                dispatchShareIntent();
                shareReady = true;
            } else {
                int resource = shareMode == MyRecordingShareActivity.ShareMode.SHARE_WITH_VIDEO ? R.string.error_video_share_failed : R.string.error_audio_share_failed;
                showToast(resource);
                shareReady = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            logShareEvent();
            ViewAnimations.fadeOutDelayed(loadingView, 500, 1500);
            exporting = false;
            if (getView() != null) {
                getView().setKeepScreenOn(false);
            }
        }
    }

    public final void logShareEvent() {
        // Records the target name and package and shareText; the content type and the result
        // parameter are fixed values, whatever the mode or outcome.
        AnalyticsTracker.AnalyticsEvent event = AnalyticsManager.Companion.getInstance().createSimpleEvent(EventName.SHARE.getEventName());
        event.setCategory(FabricEventType.FABRIC_EVENT_TYPE_SHARE.getEventType());
        event.putParam(FabricShareEvent.METHOD.getEventName(), targetName);
        event.putParam(FabricShareEvent.CONTENT_TYPE.getEventName(), FabricShareEvent.MEDIA_TYPE_MP4.getEventName());
        event.putParam(FabricShareEvent.CONTENT_NAME.getEventName(), shareText);
        event.putParam("Target Package", targetPackage);
        event.putParam("Result", true);
        event.send();
    }

    /**
     * The title and artist are trimmed and joined with " - ", then "_" and a yyyy-MM-dd_HHmmss
     * stamp and the extension are added. Example: title " My Song ", artist null, video gives
     * "My_Song_<stamp>.mp4" in SingPlay/video on external storage. Spaces are replaced in the
     * whole absolute path, the folders included.
     */
    public final String buildOutputPath(String title, String artist, boolean video) {
        StringBuilder baseNameBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            baseNameBuilder.append(title.trim());
        }
        if (!TextUtils.isEmpty(artist)) {
            if (baseNameBuilder.length() > 0) baseNameBuilder.append(" - ");
            baseNameBuilder.append(artist.trim());
        }

        String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HHmmss").format(new Date());
        baseNameBuilder.append("_" + timeStamp);

        if (baseNameBuilder.length() == 0) {
            baseNameBuilder.append(new File(recItem.getOrigPath()).getName());
        }else {
            if(video) {
                baseNameBuilder.append(".mp4");
            } else {
                baseNameBuilder.append(".mp3");
            }
        }

        // Video goes into a video subfolder and audio into the SingPlay folder itself; missing
        // folders are created.
        File publicDir = Environment.getExternalStorageDirectory();
        File destDir;
        if(video) {
            destDir = new File(publicDir.getAbsolutePath() + File.separator + "SingPlay" + File.separator + "video");
        }else {
            destDir = new File(publicDir.getAbsolutePath() + File.separator + "SingPlay");
        }

        if(!destDir.exists()) {
            destDir.mkdirs();
        }
        File outFile = new File(destDir.getAbsolutePath() + File.separator + baseNameBuilder.toString());
        return outFile.getAbsolutePath().replaceAll(" ", "_");
    }

    public final void dispatchShareIntent() {
        File file = new File(outputPath);
        if (!file.exists()) return;

        Logger.debug(TAG, "dispatchShareIntent path:" + outputPath);

        Uri shareUri = FileProvider.getUriForFile(activity, "com.lanlaza.app.singplay.fileprovider", file);

        Logger.debug(TAG, "shareUri:" + shareUri.toString());
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(shareMode == MyRecordingShareActivity.ShareMode.SHARE_WITH_VIDEO ? "video/mp4" : "audio/mpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        if (!TextUtils.isEmpty(targetPackage)) {
            shareIntent.setPackage(targetPackage);
        }
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // From API 16 the grant flags on the intent are enough; below it, permission is granted to
        // the package directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            activity.grantUriPermission(targetPackage, shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        if (subject != null && subject.length() > 0) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (shareText != null && shareText.length() > 0) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        }
        this.startActivity(shareIntent);
    }

    @Override
    public void onProgress(int p) {
        exportProgressBar.setProgress(p);
        Logger.debug(TAG, "Export progress : " +p);
    }

    @Override
    public void onExportFailed() {
        karaokeEngine.stopMixing();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onExportResult(false);
                        Logger.info(TAG, "Export Stopped -> ");

                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Lists every activity that handles a plain send intent of the mode's MIME type, null mode
     * counting as video, sorted by ShareItem's own ordering. One preferred package per media type
     * is moved to the front, then the save entry is put before it, so save is always first.
     */
    public final List<ShareItem> getShareTargets() {
        String mimeType = (shareMode != null && shareMode == MyRecordingShareActivity.ShareMode.SHARE_WITH_AUDIO) ? "audio/mpeg" : "video/mp4";
        Intent intent = ShareCompat.IntentBuilder.from(activity)
                .setType(mimeType)
                .getIntent();
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);

        List<ShareItem> items = new LinkedList<>();
        for (ResolveInfo info : infos) {
            ShareItem item = new ShareItem();
            item.setPackageName(info.activityInfo.packageName);
            item.setName(info.loadLabel(pm).toString());
            item.setIcon(info.loadIcon(pm));
            items.add(item);
        }
        Collections.sort(items);

        // The break right after remove and add ends the loop before the iterator can see the
        // modified list and throw ConcurrentModificationException.
        for (ShareItem item : items) {
            if (mimeType.contains("video")) {
                if ("com.google.android.youtube".equalsIgnoreCase(item.getPackageName())) {
                    items.remove(item);
                    items.add(0, item);
                    break;
                }
            } else {
                if ("com.soundcloud.android".equalsIgnoreCase(item.getPackageName())) {
                    items.remove(item);
                    items.add(0, item);
                    break;
                }
            }
        }


        ShareItem saveItem = new ShareItem();
        saveItem.setPackageName("com.lanlaza.app.singplay.save");
        saveItem.setName(getString(R.string.text_record_save));
        saveItem.setIcon(getResources().getDrawable(R.drawable.ic_save_black_48dp));
        items.add(0, saveItem);

        return items;
    }

    public final boolean isRecyclerVisible() {
        return recyclerView.getVisibility() == View.VISIBLE;
    }

    /**
     * Ignored while an animation runs. The list grows from the more button's width to the root
     * width minus 80dp as its alpha goes from 0 to 1 over 250 ms. Example: root 1080px at density
     * 3 gives 80dp = 240px, so toWidth is 840.
     */
    public final void showMoreContents() {
        if (animator != null && animator.isRunning()) {
            return;
        }

        moreView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.scrollToPosition(0);

        // The more button was just set to GONE, but getWidth still returns its last laid-out width
        // until the next layout pass.
        final int fromWidth = moreView.getWidth();
        final int toWidth = getView().getWidth() - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        Logger.debug(TAG, "showMoreContents from:" + fromWidth + ", to:" + toWidth);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
                lp.width = fromWidth + (int) (fraction * (toWidth - fromWidth));
                Logger.debug(TAG, "showMoreContents Animator fraction:" + fraction + ", width:" + lp.width);
                recyclerView.setLayoutParams(lp);
                recyclerView.setAlpha(fraction);
            }
        });
        animator.setDuration(250L);
        animator.start();
        this.animator = animator;
    }

    /**
     * Reverse of showMoreContents, also ignored while an animation runs; the list only becomes
     * GONE and the more button VISIBLE once the animation ends.
     */
    public final void hideMoreContents() {
        if (animator != null && animator.isRunning()) {
            return;
        }

        final int fromWidth = recyclerView.getWidth();
        final int toWidth = moreView.getWidth();
        Logger.debug(TAG, "hideMoreContents from:" + fromWidth + ", to:" + toWidth);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
                // Linear interpolation of the width; example: from 840 to 150 at fraction 0.5
                // gives 840 + (int)(0.5 x -690) = 495.
                lp.width = fromWidth + (int) (fraction * (toWidth - fromWidth));
                Logger.debug(TAG, "hideMoreContents Animator fraction:" + fraction + ", width:" + lp.width);
                recyclerView.setLayoutParams(lp);
                recyclerView.setAlpha(1 - fraction);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                moreView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
        animator.setDuration(250L);
        animator.start();
        this.animator = animator;
    }

}
