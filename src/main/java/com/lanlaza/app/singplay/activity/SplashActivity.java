/*
 * Splash screen that runs the app's startup sequence and then opens MainActivity. onCreate starts
 * the logo animation and, if a legacy database file exists, launches a background loader to
 * migrate it. That migration runs alongside startup and nothing waits for it. GDPR consent comes
 * next: if the notice has not been accepted, startup pauses until the consent dialog calls
 * continueStartup. continueStartup shows a one-time permission notice for a Korean locale, then
 * requests runtime permissions. Granted storage access leads to checkStorageAndLaunch, which
 * checks that external storage is mounted, increments a launch counter in Settings, and starts
 * MainActivity after 500 ms.
 */
package com.lanlaza.app.singplay.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.os.EnvironmentCompat;
import android.view.View;
import android.widget.TextView;

import app.audio.decode.QuoteUtils;
import app.audio.decode.UrlDecoder;
import app.consent.FavoriteStore;
import app.consent.GdprManager;
import app.util.AppConstants;
import app.util.Logger;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.common.Settings;
import com.lanlaza.app.singplay.fragment.GDPRNoticeFragment;
import com.lanlaza.app.singplay.fragment.PermissionNoticeFragment;
import com.lanlaza.app.singplay.fragment.PopupFragment;
import com.lanlaza.app.singplay.fragment.TransparentConfirmFragment;
import com.lanlaza.app.singplay.model.SongItem;
import com.lanlaza.app.singplay.view.LoadingView;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

public class SplashActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Boolean> {

    public static final String TAG = SplashActivity.class.getSimpleName();

    public Settings settings;
    public GdprManager gdprManager;

    /**
     * Holds the launch count after checkStorageAndLaunch reads and increments it.
     */
    public int launchCount;

    public TextView statusView;
    public LoadingView loadingView;
    /**
     * Loaded from the "permission_notice" setting in onCreate; while false with a Korean locale,
     * continueStartup shows the permission notice.
     */
    public boolean permissionNoticeShown = false;
    public boolean gdprAccepted = false;

    public final void checkStorageAndLaunch() {
        String storageState = EnvironmentCompat.getStorageState(Environment.getExternalStorageDirectory());
        Logger.debug(TAG, "[processFinalStep] storageState: " + storageState);
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            settings = Settings.getInstance(this);
            // On the first launch the key is absent and reads as 0, so 1 is stored; a stored 3
            // becomes 4.
            launchCount = settings.getIntOrZero("singplay_splash");
            Settings editor = Settings.getInstance(this);
            editor.putInt("singplay_splash", ++launchCount);
            editor.commit();

            launchMainDelayed(500);
        } else {
            // If storage is not mounted, startup stops at a popup whose OK button closes the
            // splash.
            final PopupFragment popupFragment = new PopupFragment();
            popupFragment.setContentResId(R.string.msg_not_enough_disk_space);
            popupFragment.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupFragment.dismiss();
                    ActivityCompat.finishAfterTransition(SplashActivity.this);
                }
            });
            // commitAllowingStateLoss lets the popup be added even when this runs after the
            // activity state was saved, for example from a permission callback.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, popupFragment)
                    .addToBackStack(PopupFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * The Handler is created on the main thread, so the runnable starts MainActivity there. finish
     * removes the splash, so back from MainActivity does not return to it.
     */
    public final void launchMainDelayed(int delayMillis) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, delayMillis);
    }

    /**
     * Loader id 0 matches the one destroyed in onDestroy. forceLoad is needed because this
     * loader's onStartLoading only shows the status text and never starts loading itself.
     */
    public final void startMigrationLoader() {
        getSupportLoaderManager().initLoader(0, null, this).forceLoad();
    }

    public final void requestAppPermissions() {
        // Request code 0 is the one handled in onRequestPermissionsResult. When this call returns
        // true, launch continues here without waiting for that callback.
        if (checkPermissions(0, new String[] {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO",
                "android.permission.READ_PHONE_STATE"})) {
            checkStorageAndLaunch();
        }
    }

    /**
     * The accepted flag is stored first, then both consents with the same timestamp.
     */
    public final void saveGdprConsent(long timestamp, boolean firebaseAllowed, boolean adsAllowed, boolean noticeAccepted) {
        gdprManager.setNoticeAccepted(noticeAccepted);
        gdprManager.updateFirebaseConsent(firebaseAllowed, timestamp);
        gdprManager.updateAdsConsent(adsAllowed, timestamp);
    }

    /**
     * The dialog cannot be dismissed by the user, so startup can only continue through the
     * listener.
     */
    public final void showGdprNotice() {
        final GDPRNoticeFragment fragment = new GDPRNoticeFragment();
        fragment.setCancelable(false);

        Bundle args = new Bundle();
        args.putInt(GDPRNoticeFragment.Companion.getGdprModeKey(), 0);
        args.putBoolean(GDPRNoticeFragment.Companion.getDialogModeKey(), false);
        fragment.setArguments(args);
        fragment.setListener(new GDPRNoticeFragment.Listener() {
            @Override
            public void onConsentChanged(final boolean firebaseAllowed, final boolean adsAllowed) {
                final long timestamp = new Date().getTime();
                // With both options allowed, consent is saved and startup continues at once. If
                // either is declined, a confirmation popup appears first, and nothing is saved
                // until it is clicked. The saved timestamp is the time of the original choice, not
                // of the confirmation.
                if (firebaseAllowed && adsAllowed) {
                    saveGdprConsent(timestamp, firebaseAllowed, adsAllowed, true);
                    fragment.dismiss();
                    continueStartup();
                } else {
                    final TransparentConfirmFragment confirmFragment =
                            TransparentConfirmFragment.newInstance(getString(R.string.gdpr_firebase_setting_uncheck_popup_msg));
                    confirmFragment.setListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmFragment.dismiss();
                            fragment.dismiss();
                            saveGdprConsent(timestamp, firebaseAllowed, adsAllowed, true);
                            continueStartup();
                        }
                    });
                    confirmFragment.show(getSupportFragmentManager(), "gdpr_confirm");
                }
            }
        });
        fragment.show(getSupportFragmentManager(), "gdpr");
    }

    /**
     * Added to the content area with a back-stack entry. Its button records that the notice was
     * shown before moving on to the permission request.
     */
    public final void showPermissionNotice() {
        final PermissionNoticeFragment fragment = new PermissionNoticeFragment();
        fragment.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.dismiss();
                Settings settings = Settings.getInstance(SplashActivity.this);
                // Stored so the notice appears only once. It is read back in onCreate.
                settings.putBoolean("permission_notice", true);
                settings.commit();
                requestAppPermissions();
            }
        });

        getSupportFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, fragment, "PermissionNotice")
                .addToBackStack(PermissionNoticeFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Left empty so the back key cannot interrupt startup while the splash is showing.
     */
    @Override
    public void onBackPressed() {

    }

    public void forceCrash(View view) {
        throw new RuntimeException("This is a crash");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        loadingView = findViewById(R.id.logo);
        loadingView.start();

        statusView = findViewById(R.id.status);

        // Migration is started before any consent or permission step and is not awaited, so
        // MainActivity may open while it is still running.
        if (hasLegacyDatabase()) {
            startMigrationLoader();
        }

        gdprManager = GdprManager.Companion.getInstance(this);
        gdprAccepted = gdprManager.isNoticeAccepted();
        permissionNoticeShown = Settings.getInstance(this).getBooleanOrFalse("permission_notice");

        // When isConsentGiven is false, the GDPR block is skipped and startup goes straight to
        // continueStartup. When the notice is not yet accepted, the early return hands
        // continuation to the dialog listener, so continueStartup runs once either way.
        if (gdprManager.isConsentGiven()) {
            if (!gdprAccepted) {
                showGdprNotice();
                return;
            }
            if (gdprManager.isFirebaseAllowed()) {
                gdprManager.startAnalytics();
            }
            // Applied on every launch with stored consent, whether or not analytics were started
            // above.
            gdprManager.applyFirebaseConsent(gdprManager.isFirebaseAllowed());
        }

        continueStartup();
    }

    public final void continueStartup() {
        // The notice is limited to devices whose default locale country is KR and that have not
        // yet stored "permission_notice". Everyone else goes directly to the permission request.
        if (!permissionNoticeShown && Locale.getDefault().getCountry().equalsIgnoreCase("KR")) {
            showPermissionNotice();
        } else {
            requestAppPermissions();
        }
    }

    /**
     * Either legacy file alone is enough to start the migration loader.
     */
    public final boolean hasLegacyDatabase() {
        if (getDatabasePath("karaoke.db").exists()) {
            return true;
        }
        if (getDatabasePath("lyrics.db").exists()) {
            return true;
        }
        return false;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        return new AsyncTaskLoader<Boolean>(this) {

            @Override
            public void onStartLoading() {
                // Only shows the status text. Loading starts because startMigrationLoader calls
                // forceLoad.
                statusView.setVisibility(View.VISIBLE);
            }

            // Moves favorites and lyrics from the legacy databases, then deletes them.
            @Override
            public Boolean loadInBackground() {
                try {
                    File oldDatabaseFile = getDatabasePath("karaoke.db");
                    if (oldDatabaseFile.exists()) {
                        // Existing favorites are cleared and then refilled in ascending date
                        // order, so the new store keeps the legacy order.
                        FavoriteStore.getInstance(SplashActivity.this).clearFavorites();

                        SQLiteDatabase db = SQLiteDatabase.openDatabase(oldDatabaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
                        if (db.isOpen()) {
                            Cursor cursor = db.rawQuery("SELECT id FROM favorite ORDER BY date ASC", null);
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    try {
                                        String id = cursor.getString(0);
                                        SongItem songItem = SongItem.fromId(SplashActivity.this, id);
                                        if (songItem != null) {
                                            FavoriteStore.getInstance(SplashActivity.this).addFavorite(songItem);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                cursor.close();
                            }
                        }
                        db.close();
                        // The legacy file is deleted after closing, however many rows were
                        // migrated, so this branch does not run again on the next launch.
                        oldDatabaseFile.delete();
                    }

                    File oldLyricFile = getDatabasePath("lyrics.db");
                    if (oldLyricFile.exists()) {
                        SQLiteDatabase db = SQLiteDatabase.openDatabase(oldLyricFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
                        if (db.isOpen()) {
                            Cursor cursor = db.rawQuery("SELECT * FROM " + "lyrics" + " ORDER BY _id ASC", null);
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    try {
                                        String path = UrlDecoder.decodeUrl(cursor.getString(cursor.getColumnIndex("name")));
                                        String data = UrlDecoder.decodeUrl(cursor.getString(cursor.getColumnIndex("data")));

                                        // Names are expected to end in an underscore and a hash
                                        // code. For "My_Song_42" the last underscore splits it
                                        // into title "My_Song" and hash "42". A name with no
                                        // underscore makes substring(0, -1) throw, and that row is
                                        // skipped.
                                        String title = path.substring(0, path.lastIndexOf("_"));
                                        String hashCode = path.substring(path.lastIndexOf("_") + 1, path.length());
                                        SongItem songItem = SongItem.fromTitle(SplashActivity.this, title);
                                        // A lyric is migrated only when a song with that title
                                        // exists and the hash code of its current path equals the
                                        // stored hash, so lyrics whose song path differs are
                                        // dropped.
                                        if (songItem != null && String.valueOf(songItem.getPath().hashCode()).equals(hashCode)) {
                                            ContentValues values = new ContentValues();
                                            values.put("path", QuoteUtils.quote(songItem.getPath()));
                                            values.put("data", QuoteUtils.quote(data));
                                            // The same update-then-insert pattern as the memo
                                            // editor, keyed by the quoted song path.
                                            int updated = getContentResolver().update(AppConstants.LYRIC_URI, values, "path=?", new String[] { QuoteUtils.quote(songItem.getPath()) });
                                            if (updated <= 0) {
                                                getContentResolver().insert(AppConstants.LYRIC_URI, values);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                cursor.close();
                            }
                        }
                        db.close();
                        oldLyricFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

        };
    }

    /**
     * The migration result is not acted on; startup continues on its own path.
     */
    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean success) {

    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
    }

    @Override
    public void onDestroy() {
        loadingView.stop();
        // Destroying loader 0 detaches its callbacks from this activity when the splash closes
        // while the migration is still running.
        if (getSupportLoaderManager().hasRunningLoaders()) {
            getSupportLoaderManager().destroyLoader(0);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Only READ_EXTERNAL_STORAGE decides (absent when it was granted before). An empty
                // array from a cancelled request, or a denial there, closes the app. Denying the
                // others does not stop launch.
                int storage = Arrays.asList(permissions).indexOf("android.permission.READ_EXTERNAL_STORAGE");
                if (grantResults.length > 0 && (storage < 0 || grantResults[storage] == PackageManager.PERMISSION_GRANTED)) {
                    // Logs each permission with the result at the same index. For example,
                    // permissions [READ, WRITE, RECORD, PHONE] with READ granted reach
                    // checkStorageAndLaunch even if WRITE was denied.
                    int i = 0;
                    for (String permission : permissions) {
                        Logger.debug(TAG, "onRequestPermissionsResult permission: " + permission + ", result: " + grantResults[i]);
                        i++;
                    }
                    checkStorageAndLaunch();
                } else {
                    finish();
                }
                break;

            default:
                // Other request codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
