/*
 * Turns incoming Firebase Cloud Messaging data messages into system notifications.
 * onMessageReceived reads the title, body and image keys, recreates the notification channel with
 * the body as its description, then calls showNotification. showNotification optionally downloads
 * the image, opens NotificationList on tap and posts only when permission allows. Every message is
 * posted under id 1, so a new message replaces the one still shown.
 */
package com.lanlanex.gsebstd10science.notification;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.lanlanex.gsebstd10science.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Shared by createChannel and the builder in showNotification, which must use the same id.
     */
    String channelId = "MyNewNotification"; //Channel used for push notifications

    private void showNotification(String title,String msg,String imgUrl) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId);
        builder.setSmallIcon(R.drawable.notification_icon);
        // set the notification color
        builder.setColor(Color.RED);
        // set the content
        builder.setContentTitle(title);
        builder.setContentText(msg);

        // Needs a non-null string longer than ten characters that starts with http. Each
        // downloadBitmap call fetches the image separately, and a null bitmap from a failed
        // download is passed on as is.
        if (imgUrl != null && imgUrl.length() > 10 && imgUrl.startsWith("http")) {
            builder.setLargeIcon(downloadBitmap(imgUrl));
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(downloadBitmap(imgUrl)));
        }

        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setAutoCancel(true);

        // open the other activity on click of the notification
        Intent notificationIntent = new Intent(this, NotificationList.class);
        int buildVersion = Build.VERSION.SDK_INT;
        // Fixed request code 1 with FLAG_IMMUTABLE: every notification opens NotificationList with
        // no extras.
        PendingIntent intent = PendingIntent.getActivity(this, 1, notificationIntent,  PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(intent);

        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        // Post only where the notification permission is not needed or has been granted
        if (buildVersion < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(MyFirebaseMessagingService.this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            notificationManager.notify(1, builder.build());
        }
    }

    /**
     * Below API 26 this does nothing, since channels don't exist there. Recreating an existing
     * channel id keeps its importance but takes the new description.
     */
    private void createChannel(String dataString) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            NotificationChannel channel = new NotificationChannel(channelId,"NAME",NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(dataString);
            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Returns null on any exception, such as a bad URL or a failed connection; decodeStream also
     * gives null for data it cannot decode. The stream is closed by try-with-resources.
     */
    private Bitmap downloadBitmap(String url) {

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages with an empty data map, such as notification-only messages, are ignored here.
        // Missing keys read as null.
        if (!remoteMessage.getData().isEmpty()) {
            Map<String, String> datas = remoteMessage.getData();
            String titleString = datas.get("title");
            String shortDesc = datas.get("body");
            String bannerLink = datas.get("image");



            // create the notification channel
            createChannel(shortDesc);
            // notify user
            showNotification(titleString,shortDesc,bannerLink);
        }

    }

    /**
     * The new token is only passed to the superclass; nothing here stores or sends it.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }



}
