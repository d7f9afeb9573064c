/*
 * Sends TempoNotificationPublisher a broadcast that carries a notification and the id 7 as extras.
 * It then runs the main looper so the receiver handles it, and checks that the notification
 * manager holds exactly that notification under that id.
 */
package com.wellerel.illicotempo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TempoNotificationPublisherTest {

    @Test
    public void broadcastPostsTheCarriedNotificationAlone() {
        Context context = RuntimeEnvironment.getApplication();
        Notification carried = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle("carried").build();
        context.sendBroadcast(new Intent(context, TempoNotificationPublisher.class)
                .putExtra(TempoNotificationPublisher.NOTIFICATION_EXTRA_KEY, carried)
                .putExtra(TempoNotificationPublisher.NOTIFICATION_ID_EXTRA_KEY, 7));
        // The broadcast reaches the receiver only when the main looper runs, so the checks below
        // need this idle.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("carried", shadowOf(manager).getNotification(7).extras.getString(Notification.EXTRA_TITLE));
        // A size of one means the receiver posted the carried notification and nothing else.
        assertEquals(1, shadowOf(manager).size());
    }
}
