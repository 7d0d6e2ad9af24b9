/*
 * Posts the app's notifications: the foreground notification tied to a connection service, and a
 * single file-transfer progress entry. Both use fixed ids, so each later notify replaces the same
 * entry and cancel removes it. The file-transfer builder and notification are static and shared.
 * showFiletransferProgressNotification creates them, and the update, complete, failed and canceled
 * methods change that same builder in place. Progress runs from 0 to PERCENT_STEP, and titles show
 * twice the step as a percentage.
 */
package net.jallanor.anysupport.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import net.jallanor.anysupport.ui.customize.KNORemoteActivity;
import net.jallanor.anysupportMobile.R;

public class AnySupportNotificationManager {
    private static final String TAG = "AnySupport Notification";
    /**
     * Maximum of the progress bar. With 50 steps, each step stands for 2 percent in the titles.
     */
    private static final int PERCENT_STEP = 50;
    /**
     * Fixed ids, so repeated notify calls update one entry each and the cancel calls can find
     * them.
     */
    private static final int NOTIFICATION_ID_CONNECTION     = 0x0002B973;
    private static final int NOTIFICATION_ID_FILE_TRANSFER  = 0x0004E729;
    private static final String NOTIFICATION_CHANNEL_ID = "anysuport_channel_main";
    private static final String NOTIFICATION_CHANNEL_ID_FILE_TRANSFER = "anysuport_channel_file";
    private static int notificationNumber = 100;
    private static Notification filetransferProgressNotification;
    /**
     * Assigned only in showFiletransferProgressNotification. The other file-transfer methods call
     * it directly, so they throw NullPointerException unless a show call has run first.
     */
    private static Notification.Builder filetransferProgressNotiBuilder;
    private static RemoteViews filetransferProgressView;

    private AnySupportNotificationManager() {}

    /**
     * A builder on the connection's channel. API 26 and up requires a channel. Creating one again
     * with an existing id does not reset settings the user has changed.
     */
    private static Notification.Builder newConnectionNotificationBuilder(Service context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID
                    , context.getResources().getString(R.string.notification_title)
                    , NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            return new Notification.Builder(context.getApplicationContext(), NOTIFICATION_CHANNEL_ID);
        } else {
            return new Notification.Builder(context);
        }
    }

    public static void showConnectionNotification(Service context) {
        Notification notification = null;
        Notification.Builder notificationBuilder = newConnectionNotificationBuilder(context);

        notificationBuilder.setSmallIcon(R.drawable.icon_noti)
                            .setContentTitle(context.getResources().getString(R.string.notification_title))
                            .setContentText(context.getResources().getString(R.string.notification_ticker))
                            .setTicker(context.getResources().getString(R.string.notification_ticker))
                            .setAutoCancel( false);

        notification = notificationBuilder.build();
        // FLAG_ONGOING_EVENT stops the user from swiping the connection notification away.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        
        // startForeground posts the notification and also promotes the service to the foreground
        // under the same id.
        context.startForeground(NOTIFICATION_ID_CONNECTION, notification);
    }

    public static void dismissConnectionNotification(Service context) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID_CONNECTION);

        // stopForeground(true) also removes the service's foreground notification, after the
        // explicit cancel above.
        context.stopForeground(true);
    }

    /**
     * Puts the service in the foreground under the caller's id, then posts a notification with
     * empty title and text under that id and cancels it at once. Below API 26 a blank Notification
     * is passed to startForeground. The same builder is used for both builds, so the icon and
     * empty texts are added only after the startForeground build.
     */
    public static void startHiddenForground(Service context, int NotificationNumber) {

        // API 26 and up refuses a foreground notification without a channel and drops any other
        // one, so both take the connection's channel there. notify refuses one without a small
        // icon.
        Notification.Builder notificationBuilder = newConnectionNotificationBuilder(context);
        context.startForeground(NotificationNumber, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? notificationBuilder.build() : new Notification());
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NotificationNumber,
            notificationBuilder.setSmallIcon(R.drawable.icon_noti)
                                .setContentTitle("")
                                .setContentText("")
                                .build());
        notificationManager.cancel(NotificationNumber);

    }

    public static void showFiletransferProgressNotification(Context context, String path, boolean isSend, int currPercent) {
        String title = "";
        String text = "";

        Intent notificationIntent = new Intent(context, KNORemoteActivity.class);
        // REORDER_TO_FRONT brings an existing KNORemoteActivity instance forward instead of
        // stacking a new one when the notification is tapped.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // 알림바 정보 세팅
        if( isSend ) {
            // The title starts at 0 percent whatever currPercent holds; later values come from
            // updateFiletransferProgressNotification.
            title = String.format(context.getResources().getString(R.string.notification_title_sendfile), 0);
            text = String.format(
                    context.getResources().getString(R.string.notification_sendfile), path);

        } else {
            title = String.format(context.getResources().getString(R.string.notification_title_recvfile), 0);
            text = String.format(
                    context.getResources().getString(R.string.notification_recvfile), path);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A separate low-importance channel with sound, lights and vibration turned off, so
            // frequent progress updates stay silent.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_FILE_TRANSFER
                    , context.getResources().getString(R.string.notification_title)
                    , NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
            // Replaces any earlier builder, so the later update, complete, failed and canceled
            // calls act on the transfer shown most recently.
            filetransferProgressNotiBuilder = new Notification.Builder(context.getApplicationContext(), NOTIFICATION_CHANNEL_ID_FILE_TRANSFER);
        } else {
            filetransferProgressNotiBuilder = new Notification.Builder(context);
        }

        filetransferProgressNotiBuilder.setSmallIcon(R.drawable.filetransfer)
                                        .setContentTitle(title)
                                        .setContentText(text)
                                        .setTicker(context.getResources().getString(R.string.notification_ticker))
                                        .setProgress(PERCENT_STEP, 0, false)
                                        .setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE))
                                        .setAutoCancel(false)
                                        .setDefaults(0)
                                        .setOnlyAlertOnce(true);
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            filetransferProgressNotiBuilder.setSound(null, null);
        }

        filetransferProgressNotification = filetransferProgressNotiBuilder.build();
        filetransferProgressNotification.flags |= Notification.FLAG_ONGOING_EVENT;

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID_FILE_TRANSFER, filetransferProgressNotification);
    }

    public static void dismissFiletransferNotification(Context context) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID_FILE_TRANSFER);
    }


    public static void updateFiletransferProgressNotification(Context context, int currPercent, boolean isSend) {

        String title = "";

        // progress runs in PERCENT_STEP steps, shown as a percentage
        if( isSend ) {
            // currPercent is a step from 0 to PERCENT_STEP. For example, step 25 of 50 shows 50
            // percent in the title, and the bar is set to 25 of 50 below.
            title = String.format(context.getResources().getString(R.string.notification_title_sendfile), currPercent * 2);

        } else {
            title = String.format(context.getResources().getString(R.string.notification_title_recvfile), currPercent * 2);
        }

        filetransferProgressNotiBuilder.setContentTitle(title);
        filetransferProgressNotiBuilder.setProgress(PERCENT_STEP, currPercent, false);

        // The rebuilt notification needs the ongoing flag again, because build does not carry over
        // the flag added by hand earlier.
        filetransferProgressNotification = filetransferProgressNotiBuilder.build();
        filetransferProgressNotification.flags |= Notification.FLAG_ONGOING_EVENT;

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID_FILE_TRANSFER, filetransferProgressNotification);
    }

    public static void completeFiletransferProgressNotification(Context context, String path, String size, boolean isSend) {
        String title = "";

        if( isSend ) {
            title = context.getResources().getString(R.string.notification_title_sendfile_complete);

        } else {
            title = context.getResources().getString(R.string.notification_title_recvfile_complete);
        }

        filetransferProgressNotiBuilder.setContentTitle(title);
        // Fills the bar to its maximum. Auto-cancel and ongoing false, without the ongoing flag
        // added by hand, let the user tap or swipe the finished entry away.
        filetransferProgressNotiBuilder.setProgress(PERCENT_STEP, PERCENT_STEP, false);
        filetransferProgressNotiBuilder.setAutoCancel(true);
        filetransferProgressNotiBuilder.setOngoing(false);

        filetransferProgressNotification = filetransferProgressNotiBuilder.build();

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID_FILE_TRANSFER, filetransferProgressNotification);

    }

    public static void failedFiletransferProgressNotification(Context context, boolean isSend) {

        String title = "";

        if( isSend ) {
            title = context.getResources().getString(R.string.notification_title_sendfile_fail);

        } else {
            title = context.getResources().getString(R.string.notification_title_recvfile_fail);
        }

        // setProgress is not called, so the bar stays at the last step it reached; auto-cancel and
        // ongoing false make the entry dismissable.
        filetransferProgressNotiBuilder.setContentTitle(title);
        filetransferProgressNotiBuilder.setAutoCancel(true);
        filetransferProgressNotiBuilder.setOngoing(false);

        filetransferProgressNotification = filetransferProgressNotiBuilder.build();

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID_FILE_TRANSFER, filetransferProgressNotification);
    }

    public static void canceledFiletransferProgressNotification(Context context, boolean isSend) {

        String title = "";

        if( isSend ) {
            title = context.getResources().getString(R.string.notification_title_sendfile_cancel);

        } else {
            title = context.getResources().getString(R.string.notification_title_recvfile_cancel);
        }

        // Same as the failed case: the bar keeps its last step, and only the title and
        // dismissability change.
        filetransferProgressNotiBuilder.setContentTitle(title);
        filetransferProgressNotiBuilder.setAutoCancel(true);
        filetransferProgressNotiBuilder.setOngoing(false);

        filetransferProgressNotification = filetransferProgressNotiBuilder.build();

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID_FILE_TRANSFER, filetransferProgressNotification);
    }

}
