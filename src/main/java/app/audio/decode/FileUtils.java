package app.audio.decode;

import android.os.Environment;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Bytes free for the app on the external storage, where the song projects are kept.
     */
    public static long getFreeSpace() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}
