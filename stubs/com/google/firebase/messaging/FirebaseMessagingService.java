/*
 * Stand-in for Firebase Cloud Messaging's service (it needs Google's servers): a plain Service whose
 * callbacks the push channel, or a test, calls with the messages it delivers.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onMessageSent(String msgId) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
