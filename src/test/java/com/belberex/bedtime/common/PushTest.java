/*
 * Delivers Firebase messaging intents straight to MyFirebaseMessagingService and checks what it
 * posts. Each message becomes its own notification on the default channel, whether its title and
 * body come under the gcm.notification keys or as plain extras. Tapping a notification opens
 * BookStore carrying that notification's title. A new-token intent must leave the token in
 * AppSettings.FIRToken.
 */
package com.belberex.bedtime.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    @Test
    public void pushMessagesBecomeNotificationsThatOpenTheShelf() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The shadow lists every notification the app has posted, for the checks below.
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

        // A notification-form message: title and body under the gcm.notification keys, plus a
        // sender.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender").putExtra("gcm.notification.title", "New book").putExtra("gcm.notification.body", "Owl's Night Watch"));
        assertPosted(notifications, "New book", "Owl's Night Watch");

        // A data-only message, with title and body as plain extras.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "Sleep well").putExtra("body", "A new story tonight"));
        assertPosted(notifications, "Sleep well", "A new story tonight");

        // Both messages came within the same second: each keeps its notification, and each opens
        // the shelf when tapped, in any order, with its own title.
        assertEquals(2, notifications.size());
        for (String title : new String[] {"Sleep well", "New book"}) {
            for (Notification posted : notifications.getAllNotifications()) {
                // Sends the pending intent of the notification with this title; the activity it
                // starts is read just below.
                if (title.equals(posted.extras.getString(Notification.EXTRA_TITLE))) posted.contentIntent.send();
            }
            // Each send starts one activity, taken off the queue in the order it was sent.
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(BookStore.class.getName(), opened.getComponent().getClassName());
            // Shows that each pending intent kept its own title extra instead of both carrying the
            // same one.
            assertEquals(title, opened.getStringExtra("title"));
        }

        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"));
        assertEquals("token-1", AppSettings.FIRToken);
    }

    static void deliver(Intent intent) {
        // Creates the service and runs onStartCommand with the intent, flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    static void assertPosted(ShadowNotificationManager notifications, String title, String body) {
        // Keeps the last posted notification with this title; if none matches it stays null and
        // the next line fails.
        Notification notification = null;
        for (Notification posted : notifications.getAllNotifications()) {
            if (title.equals(posted.extras.getString(Notification.EXTRA_TITLE))) notification = posted;
        }
        assertEquals(body, notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(context().getString(R.string.default_notification_channel_id), notification.getChannelId());
        // Reads the intent saved inside the pending intent without sending it.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BookStore.class.getName(), opens.getComponent().getClassName());
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
