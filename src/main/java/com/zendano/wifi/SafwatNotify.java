/*
 * Builds notifications on two channels, a default-importance one for messages and a
 * high-importance one that plays a raw sound with ringtone usage for calls. Both paths go through
 * post, which registers the channel, gives each notification its own id and attaches the tap
 * intent carrying the url in EXTRA_URL.
 */
package com.zendano.wifi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;

import java.util.concurrent.atomic.AtomicInteger;

/** Posts the push notifications; a tap opens MainActivity at the event's url. */
final class SafwatNotify {
    static final String MESSAGES = "safwat_messages";
    static final String CALLS = "safwat_calls";
    static final String EXTRA_URL = "url";
    /**
     * Starts at 1 in each process. One value serves as both the notification id and the
     * PendingIntent request code.
     */
    private static final AtomicInteger ids = new AtomicInteger(1);

    private SafwatNotify() {
    }

    static void showMessage(Context context, String title, String body, String url) {
        post(context, new NotificationChannel(MESSAGES, "الرسائل", NotificationManager.IMPORTANCE_DEFAULT), title, body, url);
    }

    static void showCall(Context context, String title, String body, String url) {
        NotificationChannel channel = new NotificationChannel(CALLS, "المكالمات", NotificationManager.IMPORTANCE_HIGH);
        channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.voice_ring),
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
        post(context, channel, title, body, url);
    }

    private static void post(Context context, NotificationChannel channel, String title, String body, String url) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        nm.createNotificationChannel(channel);
        // A distinct request code keeps each notification's PendingIntent apart. With
        // FLAG_UPDATE_CURRENT, a shared code would rewrite the url extra of earlier notifications.
        int id = ids.getAndIncrement();
        // NEW_TASK is needed because context can be the Application rather than an activity.
        Intent open = new Intent(context, MainActivity.class).putExtra(EXTRA_URL, url)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent tap = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        nm.notify(id, new Notification.Builder(context, channel.getId())
                .setSmallIcon(R.drawable.ic_stat_safwat)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(tap)
                .build());
    }
}
