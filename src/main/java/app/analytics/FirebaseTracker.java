/*
 * Forwards events to Firebase Analytics by copying each string parameter into a Bundle and logging
 * it under the event name; the action and category are not sent.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public class FirebaseTracker extends AnalyticsTracker {
    private FirebaseAnalytics firebaseAnalytics;

    public static void setCollectionEnabled(Context app, boolean enabled) {
        FirebaseAnalytics.getInstance(app).setAnalyticsCollectionEnabled(enabled);
    }

    @Override public void initialize(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Depends on initialize having run first, because firebaseAnalytics is only assigned there.
     */
    @Override public void logEvent(AnalyticsEvent event) {
        Bundle params = new Bundle();
        for (Map.Entry<String, String> param : event.getParams().entrySet()) {
            params.putString(param.getKey(), param.getValue());
        }
        firebaseAnalytics.logEvent(event.getName(), params);
    }
}
