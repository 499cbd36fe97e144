/*
 * Starts MyFirebaseMessagingService with an intent whose extras form the message, then reads what
 * it posted through the shadow NotificationManager. The tests cover a data message with a URL, one
 * without a URL, and a message whose text comes in the gcm.notification.body key.
 */
package com.belbelia.gallery.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Messages delivered the way the messaging stand-in delivers them: as the start intent's extras. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private List<Notification> deliver(Intent message) {
        // create and then startCommand(0, 1) run the service once, with flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Makes every test also require that the service created the firebase_noti_id channel.
        assertNotNull(manager.getNotificationChannel("firebase_noti_id"));
        // Robolectric gives each test a new application, so this list holds only this delivery's
        // notifications.
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void aDataMessagePostsItsTitleAndBodyAndOpensItsUrl() {
        List<Notification> posted = deliver(new Intent().putExtra("title", "New album")
                .putExtra("body", "Ten new images").putExtra("url", "https://example.org/album"));

        assertEquals(1, posted.size());
        assertEquals("New album", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ten new images", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent reads back the intent the PendingIntent was built from, so the tap action
        // is checked without firing it.
        Intent opened = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.org/album"), opened.getData());
    }

    @Test
    public void aDataMessageWithoutAUrlPostsANotificationThatOpensNothing() {
        List<Notification> posted = deliver(new Intent().putExtra("title", "New album"));

        assertEquals(1, posted.size());
        // Without a url extra, a notification is still posted, but with no content intent.
        assertNull(posted.get(0).contentIntent);
    }

    @Test
    public void aNotificationMessagePostsItsBody() {
        List<Notification> posted = deliver(new Intent().putExtra("gcm.notification.body", "Hello"));

        assertEquals(1, posted.size());
        // The body key alone is enough to post a notification, and its value becomes the content
        // text.
        assertEquals("Hello", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
