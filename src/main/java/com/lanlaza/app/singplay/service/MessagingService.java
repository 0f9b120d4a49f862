/*
 * Turns incoming push messages into a system notification. onMessageReceived parses a notification
 * body that looks like JSON into a PushMessage with Gson. showNotification then builds a
 * notification whose tap opens this app's store listing for the UPDATE type, or brings
 * MainActivity to the front for any other type.
 */
package com.lanlaza.app.singplay.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.GsonBuilder;
import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.activity.MainActivity;

public class MessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Bodies whose trimmed text does not start with "{" are ignored, and any exception while
        // reading, parsing or showing is printed and dropped.
        try {
            String data = message.getNotification().getBody();
            if (data.trim().startsWith("{")) {
                showNotification(PushMessage.fromJson(data));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showNotification(PushMessage message ) {
        if (message == null) return;

        Intent intent;
        // The type is compared with the enum ordinal, so 1 means UPDATE and any other number,
        // including 0, opens MainActivity.
        if (message.a == MessageType.UPDATE.ordinal()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanlaza.app.singplay"));
        }
        else {
            intent = new Intent(this, MainActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT with request code 0 makes the pending intent usable for a single launch.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder noti = new NotificationCompat.Builder(this)
                .setColor(getColor(R.color.colorPrimary))
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(message.b)
                .setContentText(message.c)
                .setAutoCancel(true)
                .setSound(sound)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0, so each new push replaces the previous notification.
        notificationManager.notify(0, noti.build());
    }

    public enum MessageType {NORMAL, UPDATE}
    public static class PushMessage {
        // Gson reads these by name: a is the message type, b the title, c the body.
        public int a;
        public String b;
        public String c;

        public static PushMessage fromJson(String json) {
            return new GsonBuilder().create().fromJson(json, PushMessage.class);
        }
    }
}
