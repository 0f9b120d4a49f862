// Stand-in for Flurry Analytics' FlurryAgent (flurry-android-analytics): keeps the logged events and the session
// state in memory.
package com.flurry.android;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    /** Test hook: the events that reached Flurry, as (name, params at the time of the call). */
    public static final List<Pair<String, Map<String, String>>> events = new ArrayList<>();

    private static boolean sessionActive;

    public static void logEvent(String eventId, Map<String, String> parameters) {
        events.add(new Pair<String, Map<String, String>>(eventId, new HashMap<>(parameters)));
    }

    public static void onStartSession(Context context) {
        sessionActive = true;
    }

    public static void onEndSession(Context context) {
        sessionActive = false;
    }

    public static boolean isSessionActive() {
        return sessionActive;
    }

    public static class Builder {
        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public Builder withLogLevel(int level) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        /** Nothing to set up: events stay in memory. */
        public void build(Context context, String apiKey) {
        }
    }
}
