/*
 * Receives a broadcast and posts notifications from it. When the intent carries no notification
 * extra, it posts a fixed red-day alert under id 1. It then passes the notification from the extra
 * to notify, under the id from NOTIFICATION_ID_EXTRA_KEY, which defaults to 0.
 */
package com.wellerel.illicotempo;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

public class TempoNotificationPublisher extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        // Built with a fixed French title and text; it is posted only when the intent has no
        // notification extra.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setContentTitle("Alerte tempo")
                .setContentText("Demain jour rouge");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = notificationBuilder.build();
        // Posted only for a broadcast that carries no notification of its own. A fixed id of 1
        // means each such broadcast replaces the previous one of these.
        if (!intent.hasExtra(NOTIFICATION_EXTRA_KEY))
            notificationManager.notify(1, notification);

        Notification carriedNotification = intent.getParcelableExtra(NOTIFICATION_EXTRA_KEY);

        int id = intent.getIntExtra(NOTIFICATION_ID_EXTRA_KEY, 0);
        notificationManager.notify(id, carriedNotification);
    }

    /**
     * Keys under which senders put the Notification parcelable and its int id in the broadcast
     * intent.
     */
    public static String NOTIFICATION_EXTRA_KEY = "notification-extra-key";
    public static String NOTIFICATION_ID_EXTRA_KEY = "notification-id-extra-key";
}
