/*
 * Thin wrapper over android.util.Log that writes every message under the single tag SingPlay,
 * prefixed with the caller's label in brackets, so debug("Player", "ready") logs "[Player] ready".
 */
package app.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "SingPlay";

    public static final Boolean ENABLED = true;

    public static int debug(String clazz, String msg) {
        if (ENABLED) {
            return Log.d(TAG, "[" + clazz + "] " + msg);
        }

        // Returns 0 when disabled; otherwise it returns Log's own result.
        return 0;
    }

    public static int error(String clazz, String msg) {
        if (ENABLED) {
            return Log.e(TAG, "[" + clazz + "] " + msg);
        }

        return 0;
    }

    public static int info(String clazz, String msg) {
        if (ENABLED) {
            return Log.i(TAG, "[" + clazz + "] " + msg);
        }

        return 0;
    }

    public static int warn(String clazz, String msg) {
        if (ENABLED) {
            return Log.w(TAG, "[" + clazz + "] " + msg);
        }

        return 0;
    }
}
