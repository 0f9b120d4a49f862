package app.analytics;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracker extends AnalyticsTracker {
    /**
     * Turns Firebase Analytics collection on or off for the whole app.
     */
    public static void setCollectionEnabled(Context app, boolean enabled) {
        FirebaseAnalytics.getInstance(app).setAnalyticsCollectionEnabled(enabled);
    }
}
