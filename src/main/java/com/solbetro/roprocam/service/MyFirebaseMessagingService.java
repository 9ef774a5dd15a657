/*
 * Receives Firebase Cloud Messaging messages and shows each notification body as a local Android
 * notification. onMessageReceived logs the sender and any data payload, then passes the
 * notification body to sendNotification. That method builds a notification on channel "push" whose
 * tap opens MainMenuActivity_JL. Messages that carry only data are logged and produce no
 * notification.
 */
package com.solbetro.roprocam.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.garretro.campalviper.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solbetro.jieli.ui.MainMenuActivity_JL;
import com.solbetro.roprocam.util.LuLog;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onCreate() {
        super.onCreate();

        LuLog.i("IDService", "消息服务已启动");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        LuLog.i("IDService", "===============通知来啦=================");
        LuLog.i("IDService", "onMessageReceived: " + remoteMessage.getFrom());


        if (remoteMessage.getData().size() > 0) {
            LuLog.i("IDService", "getData: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            //调用sendNotification来处理收到的消息体
            LuLog.i("IDService", "title: " + remoteMessage.getNotification().getTitle() + " body: " + remoteMessage.getNotification().getBody());

            // Only the body is forwarded; the sender's title is logged here but replaced by a
            // fixed title in sendNotification.
            sendNotification(remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);

        LuLog.i("IDService", "onMessageSent"+s);
    }

    /**
     * 推送消息
     */
    private void sendNotification(String body) {
        Intent intent = new Intent(this, MainMenuActivity_JL.class);
        // CLEAR_TOP reuses an existing MainMenuActivity_JL entry in the task and finishes the
        // activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
        // Request code 0 and the same intent are used every time. FLAG_ONE_SHOT lets the pending
        // intent be used for one tap only, and FLAG_IMMUTABLE keeps its intent from being filled
        // in by others.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "push")
                .setSmallIcon(R.mipmap.icon)
                .setLargeIcon(bmp)
                .setContentTitle("VIPER C3625 Message")
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id must match the "push" id given to the builder. Creating a channel that
        // already exists with the same values does nothing, so this can run on every message.
        notificationManager.createNotificationChannel(new NotificationChannel("push", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));

        // The fixed id 0 makes each new message replace the notification already shown, rather
        // than adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }



}
