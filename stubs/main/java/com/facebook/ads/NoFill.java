// Stand-in for Facebook Audience Network's ad loading (audience-network-sdk 4.x): no ad server is reachable, so every
// load answers "no fill" to its listener on the main thread, as the real SDK reports errors.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    static void report(final Ad ad, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(ad, AdError.NO_FILL);
                }
            }
        });
    }
}
