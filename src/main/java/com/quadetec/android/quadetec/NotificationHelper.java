/*
 * Builds and posts the app's notifications: an ongoing login notification with id 1001 on channel
 * "quadetec.login", and important server messages on "quadetec.alert" with the caller's id capped
 * at 1000. The static notificationShown flag is shared by both posting paths and by
 * cancelLoginNotification. Once anything has been posted, later posts skip the
 * isNotificationEnabled check until the login notification is cancelled and the flag is cleared.
 * The two Runnables wrap showing and cancelling the login notification for code that schedules
 * them. On API 26 and above, posting relies on createNotificationChannels having created the
 * channels that the builders name.
 */
package com.quadetec.android.quadetec;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.ui.util.ImportantMessageReceiver;
import com.quadetec.android.quadetec.ui.util.QuickLaunchReceiver;
import com.quadetec.android.q98.R;

public class NotificationHelper {
    private static boolean notificationShown;
    /**
     * nextNotificationId increments before returning, so generated ids stay at 1100 or above, away
     * from message ids (at most 1000) and the login id 1001.
     */
    private static int notificationIdCounter = 1100;
    static final Runnable loginNotifyTask = new Runnable() {
        @Override
        public void run() {
            // Id 1 makes the post go ahead whatever isNotificationEnabled returns. A null
            // application context makes the call return without doing anything.
            NotificationHelper.showLoginNotification(Quadetec.appContext(), 1);
        }
    };
    static final Runnable clearNotificationTask = new Runnable() {
        @Override
        public void run() {
            NotificationHelper.cancelLoginNotification();
        }
    };

    public static Notification buildLoginNotification(Context context) {
        String title = Quadetec.getAppName(context) + " " + context.getString(R.string.logon);
        String text = Client.getDeadlineText();
        // Tapping sends a broadcast to QuickLaunchReceiver. FLAG_IMMUTABLE satisfies the
        // mutability flag that API 31 requires for PendingIntents. Ongoing keeps the user from
        // swiping it away, and auto-cancel removes it when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "quadetec.login").setContentTitle(title).setContentText(text).setSmallIcon(R.drawable.alert_icon).setContentIntent(PendingIntent.getBroadcast(context, 0, new Intent(context, QuickLaunchReceiver.class), PendingIntent.FLAG_IMMUTABLE)).setOngoing(true).setAutoCancel(true);
        return builder.build();
    }

    private static void showLoginNotification(Context context, int id) {
        if (context == null) {
            return;
        }
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        Notification notify = buildLoginNotification(context);
        // The post happens if something is already shown, if id is 1, or if notifications are
        // enabled. The id argument only affects this test: the notification id is always 1001, so
        // repeated calls update one notification.
        if (notificationShown || id == 1 || Quadetec.isNotificationEnabled()) {
            manager.notify(1001, notify);
            notificationShown = true;
        }
    }

    public static void showImportantNotification(Context context, int msgId) {
        if (context == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) Quadetec.appContext().getSystemService(Context.AUDIO_SERVICE);
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        String title = Quadetec.getAppName(context) + " " + context.getString(R.string.important_message);
        String body = Client.serverMessage;
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, new Intent(context, ImportantMessageReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        int icon = Quadetec.getAlertIconRes();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "quadetec.alert").setContentTitle(title).setContentText(body).setSmallIcon(icon).setWhen(System.currentTimeMillis()).setContentIntent(pending);
        Notification notify = builder.build();
        // Assigning flags directly replaces any flags the builder set, leaving only auto-cancel.
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        // sound in normal ringer mode, vibration in vibrate mode
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            // In silent mode neither is set.
            notify.defaults = Notification.DEFAULT_SOUND;
        } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            notify.defaults = Notification.DEFAULT_VIBRATE;
        }
        if (notificationShown || Quadetec.isNotificationEnabled()) {
            // Message ids above 1000 are clamped to 1000, so such messages replace each other.
            // Smaller ids stay distinct and never touch the login notification 1001.
            manager.notify(Math.min(msgId, 1000), notify);
            notificationShown = true;
        }
    }

    static void cancelLoginNotification() {
        Context context = Quadetec.appContext();
        if (context != null) {
            NotificationManagerCompat.from(context).cancel(1001);
        }
        // The flag is cleared even when there is no context, so the next post goes back to
        // checking isNotificationEnabled.
        notificationShown = false;
    }

    static void createNotificationChannels(Context context) {
        // Channels exist only from API 26. Creating an existing channel again keeps the user's
        // settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            if (nm != null) {
                // Low importance shows the login entry without sound; alerts use default
                // importance.
                NotificationChannel login = new NotificationChannel("quadetec.login", context.getString(R.string.notification_channel_login), NotificationManager.IMPORTANCE_LOW);
                nm.createNotificationChannel(login);
                NotificationChannel alert = new NotificationChannel("quadetec.alert", context.getString(R.string.notification_channel_alert), NotificationManager.IMPORTANCE_DEFAULT);
                nm.createNotificationChannel(alert);
                // The third channel is created only when isTrendProduct is true.
                if (Quadetec.isTrendProduct()) {
                    nm.createNotificationChannel(new NotificationChannel("quadetec.trade", context.getString(R.string.notification_channel_trade), NotificationManager.IMPORTANCE_DEFAULT));
                }
            }
        }
    }

    /**
     * synchronized makes the read, increment and write of the shared counter one step. Values run
     * 1101, 1102 and on, and on reaching Integer.MAX_VALUE they restart at 1100, so the counter
     * never wraps to negative.
     */
    public static synchronized int nextNotificationId() {
        notificationIdCounter++;
        if (notificationIdCounter == Integer.MAX_VALUE) {
            notificationIdCounter = 1100;
        }
        return notificationIdCounter;
    }
}
