/*
 * Shared constants for content provider URIs, the app's external storage folders and the audio
 * file extensions it recognises; classes get them by implementing the interface, as FavoriteStore
 * does.
 */
package app.util;

import android.net.Uri;
import android.os.Environment;

import com.lanlaza.app.singplay.provider.KaraokeProvider;
import com.lanlaza.app.singplay.provider.NoticeProvider;

import java.io.File;

public interface AppConstants {
    Uri FAVORITE_URI = Uri.withAppendedPath(KaraokeProvider.CONTENT_URI, "favorite");
    Uri LYRIC_URI = Uri.withAppendedPath(KaraokeProvider.CONTENT_URI, "lyric");
    Uri MEMO_URI = Uri.withAppendedPath(KaraokeProvider.CONTENT_URI, "memo");

    Uri NOTICE_URI = Uri.withAppendedPath(NoticeProvider.CONTENT_URI, "notice");

    String STORAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "SingPlay";
    String CACHE_DIR = STORAGE_DIR + File.separator + ".cache";

    /**
     * Extensions are lowercase and have no leading dot.
     */
    String[] AUDIO_EXTENSIONS = new String[]{"mp3", "m4a", "m4r", "aac", "flac", "ogg", "wav", "3gp", "mkv"};
}
