// Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging). Built from the message bundle as the
// real one is: the keys "gcm.notification.title" and "gcm.notification.body" make its notification part.
package com.google.firebase.messaging;

import android.os.Bundle;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** Null for a data-only message. */
    public Notification getNotification() {
        if (!bundle.containsKey("gcm.notification.title") && !bundle.containsKey("gcm.notification.body")) {
            return null;
        }
        return new Notification(bundle);
    }

    public static class Notification {
        private final String body;

        private Notification(Bundle bundle) {
            this.body = bundle.getString("gcm.notification.body");
        }

        public String getBody() {
            return body;
        }
    }
}
