/*
 * Receives push messages and turns each one into a system notification that opens the store
 * activity. onMessageReceived logs the sender and any payload, then showNotification takes the
 * title and body from the notification part when there is one, or from the "title" and "body" data
 * keys otherwise. Each message takes a fresh id from a shared atomic counter. onNewToken keeps the
 * refreshed registration token in AppSettings.FIRToken.
 */
package com.belberex.bedtime.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belberex.utils.AppUtils;
import com.belberex.utils.MyLog;

public class MyFirebaseMessagingService extends FirebaseMessagingService{
    // Starts from the time in ms so that ids do not repeat those of an earlier run still shown.
    private static final AtomicInteger nextNotificationId = new AtomicInteger((int) System.currentTimeMillis());
    private void showNotification(RemoteMessage remoteMessage){
        String title = null;
        String messageBody = null;
        // Data-only messages have no notification part, so the text comes from the data map; a
        // missing key leaves the title or body null.
        if (remoteMessage.getNotification() == null){
            title = remoteMessage.getData().get("title");
            messageBody = remoteMessage.getData().get("body");
        }else{
            title = remoteMessage.getNotification().getTitle();
            messageBody = remoteMessage.getNotification().getBody();
        }
        Intent intent = new Intent(this, BookStore.class);
        // Only the title is passed to the store as an extra; the body is not.
        intent.putExtra("title", title);
        // With CLEAR_TOP, a store instance already in the task is brought forward and the
        // activities above it are closed, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // One id per message, counted on from the service's first use, so messages that arrive
        // together each keep their notification; it is also the request code of the message's own
        // PendingIntent, so each notification opens the shelf with its own extras.
        int notificationId = nextNotificationId.getAndIncrement();
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
        // The channel id comes from a string resource looked up by name, so the builder and the
        // channel created below use the same id.
        String channelId = getString(AppUtils.getIDString("default_notification_channel_id", this));
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId).
                setSmallIcon(AppUtils.getIDDrawable("ic_stat_notify", this)).
                setContentText(messageBody).
                setContentTitle(title).
                setColor(Color.BLACK).
                setAutoCancel(true).
                setSound(defaultSoundUri).
                setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // With no manager, the notification is built but never posted.
        if (notificationManager != null){
            // Channels exist only from Android O on; calling this for every message does not
            // create a second channel with the same id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                NotificationChannel channel = new NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        // The data map is logged only when it is non-empty.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        showNotification(remoteMessage);
    }
	// Called when the registration token is refreshed.
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
		// The token is kept in a static field; it is logged only when MyLog.LEVEL equals 6.
		AppSettings.FIRToken = token;
        if(MyLog.LEVEL==6){
            MyLog.d("MyFirebaseMsgService", "Refreshed token: " + token);
        }
    }
}
