/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification.
 * onMessageReceived checks the data payload and the notification payload separately, so a message
 * carrying both posts two notifications. Before each post on Android O and later it registers the
 * single channel named by NOTI_CHANNEL_ID through setupChannels. Every notification goes to that
 * channel with the launcher icon and the default notification sound.
 */
package com.belbelia.gallery.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.belbelia.gallery.R;
import com.belbelia.gallery.utils.LogUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private final String TAG = getClass().getSimpleName();

    /**
     * setupChannels and both builders use this id; on Android O and later a notification posted to
     * a channel id that has not been created is not shown.
     */
    private final String NOTI_CHANNEL_ID = "firebase_noti_id";

    /**
     * Creating a channel whose id already exists, with the same settings, leaves it unchanged, so
     * this can run before every notification.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setupChannels() {
        CharSequence adminChannelName = "firebase_channel";
        int adminImportance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel adminChannel = new NotificationChannel(NOTI_CHANNEL_ID, adminChannelName, adminImportance);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(adminChannel);
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtil.i(TAG, "onMessageReceived: " + remoteMessage.getData());
        /**
         * Data Message
         */
        if (remoteMessage.getData().size() > 0) {
            String title = remoteMessage.getData().get("title");
            String noti = remoteMessage.getData().get("body");
            String url = remoteMessage.getData().get("url");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setupChannels();
            }

            // Ids fall in 0 to 59999. Posting with an id that is already on screen replaces that
            // notification, so differing ids keep separate messages side by side.
            int notificationId = new Random().nextInt(60000);

            // A message without a url posts a notification that opens nothing.
            PendingIntent pendingIntent = null;
            if (url != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Every url shares request code 1, but intents with different data Uris count as
                // different, so each url gets its own PendingIntent. FLAG_UPDATE_CURRENT reuses
                // and updates the existing one for the same url.
                pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTI_CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(title)
                    .setContentText(noti)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true).setSound(uri);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }

        /**
         * Notification Message
         */
        if (remoteMessage.getNotification() != null) {
            // Only the body of the notification payload is read; its title is not shown.
            String messageBody = remoteMessage.getNotification().getBody();
            LogUtil.i(TAG, "Message Notification Body: " + messageBody);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setupChannels();
            }

            int notificationID = new Random().nextInt(60000);

            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Unlike the data branch, this notification has no title and no content intent.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTI_CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentText(messageBody)
                    .setAutoCancel(true).setSound(uri);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(notificationID, notificationBuilder.build());
        }
    }
}
