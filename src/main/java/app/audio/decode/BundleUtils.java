package app.audio.decode;

import android.os.Bundle;
import android.util.Pair;

import java.io.Serializable;

/**
 * Builds fragment argument bundles.
 */
public class BundleUtils {

    public static Bundle createBundle(String key, Serializable value) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(key, value);
        return bundle;
    }

    /**
     * Integers and booleans are put as such, so they read back with getInt and getBoolean; other
     * values as serializables.
     */
    @SafeVarargs
    public static Bundle createBundleFromPairs(Pair<String, ?>... pairs) {
        Bundle bundle = new Bundle();
        for (Pair<String, ?> pair : pairs) {
            if (pair.second instanceof Integer) {
                bundle.putInt(pair.first, (Integer) pair.second);
            } else if (pair.second instanceof Boolean) {
                bundle.putBoolean(pair.first, (Boolean) pair.second);
            } else {
                bundle.putSerializable(pair.first, (Serializable) pair.second);
            }
        }
        return bundle;
    }
}
