package app.audio.decode;

import android.os.Bundle;
import android.util.Pair;

import java.io.Serializable;

/**
 * Builds fragment arguments from key/value pairs.
 */
public class BundleUtils {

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
