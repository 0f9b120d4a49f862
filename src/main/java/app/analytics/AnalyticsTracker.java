/*
 * Defines the common shape of analytics back ends: an abstract tracker with initialize and
 * logEvent, a fluent event object carrying a name, action, category and string parameters, and an
 * optional session hook interface. Events are built with putParam and setCategory, then dispatched
 * through send to the shared AnalyticsManager instance.
 */
package app.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class AnalyticsTracker {
    public static final class AnalyticsEvent {
        public String category;
        public Map<String, String> params;
        public final String action;
        public final String name;

        public AnalyticsEvent(String name, String action, String category) {
            this.name = name;
            this.action = action;
            this.category = category;
            // Each event gets its own mutable map, and getParams returns this same map, so a
            // tracker that writes into it changes the event itself.
            this.params = new HashMap<>();
        }

        /**
         * Null keys or values are silently dropped; other values are stored as String.valueOf, so
         * putParam("count", 3) stores "3".
         */
        public AnalyticsEvent putParam(String key, Object value) {
            if (key != null && value != null) {
                this.params.put(key, String.valueOf(value));
            }
            return this;
        }

        public AnalyticsEvent setCategory(String category) {
            this.category = category;
            return this;
        }

        public String getName() {
            return name;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public String getCategory() {
            return category;
        }

        public void send() {
            AnalyticsManager.Companion.getInstance().logEvent(this);
        }

        public String getAction() {
            return action;
        }
    }

    public interface SessionListener {
        void startSession(Context context);
        void endSession(Context context);
    }

    public abstract void logEvent(AnalyticsEvent event);

    public abstract void initialize(Context context);
}
