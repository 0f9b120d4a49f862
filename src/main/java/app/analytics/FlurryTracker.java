/*
 * Sends events to Flurry, and starts or ends Flurry sessions only when GdprManager reports
 * isFirebaseAllowed for the given context. initialize builds the agent with logging off,
 * error-level log output and uncaught-exception capture.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.consent.GdprManager;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class FlurryTracker extends AnalyticsTracker implements AnalyticsTracker.SessionListener {
    @Override public void logEvent(AnalyticsEvent event) {
        Map<String, String> params = event.getParams();
        // An explicit "action" parameter wins; otherwise a non-empty event action is added, and it
        // goes into the event's own params map rather than a copy.
        if (!params.containsKey("action") && !TextUtils.isEmpty(event.getAction())) {
            params.put("action", event.getAction());
        }
        FlurryAgent.logEvent(event.getName(), params);
    }

    @Override public void startSession(Context context) {
        if (GdprManager.Companion.getInstance(context).isFirebaseAllowed()) {
            FlurryAgent.onStartSession(context);
        }
    }

    @Override public void initialize(Context context) {
        new FlurryAgent.Builder().withLogEnabled(false).withLogLevel(Log.ERROR).withCaptureUncaughtExceptions(true)
                .build(context, "YOUR_FLURRY_API_KEY");
    }

    @Override public void endSession(Context context) {
        if (GdprManager.Companion.getInstance(context).isFirebaseAllowed()) {
            FlurryAgent.onEndSession(context);
        }
    }
}
