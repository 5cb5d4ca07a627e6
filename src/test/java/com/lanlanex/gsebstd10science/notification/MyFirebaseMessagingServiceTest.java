/*
 * Tests the messaging service's handling of data messages: the title, body and optional image keys
 * become a notification on channel "MyNewNotification" whose tap opens NotificationList. Each test
 * hands an intent to handleIntent as a delivered message and reads notification id 1 from the
 * shadow manager. A picture is attached only for an image URL that qualifies, and an empty message
 * posts nothing.
 */
package com.lanlanex.gsebstd10science.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import testing.HostTest;

public class MyFirebaseMessagingServiceTest extends HostTest {
    private MyFirebaseMessagingService service;
    private NotificationManager manager;

    @Before
    public void createService() {
        // Granted up front so a missing permission can't be the reason nothing is posted.
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The service is rebuilt before every test, so nothing carries over between them.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a data message the way the platform hands one to the service. */
    private Notification deliver(String... data) {
        // The messaging library treats an intent with this RECEIVE action as an incoming message
        // and passes its extras on as the data map.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Arguments come in key and value pairs; an odd count would run past the array's end.
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        service.handleIntent(message);
        // Always id 1, so each delivery replaces the previous one, and null means nothing was
        // posted.
        return shadowOf(manager).getNotification(1);
    }

    @Test
    public void dataMessagePostsItsNotificationWithPictureThatOpensTheList() {
        Notification shown = deliver("title", "New notes", "body", "Chapter 2 is out", "image", "https://img.example/files/question1.png");
        assertEquals("New notes", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Chapter 2 is out", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("MyNewNotification", shown.getChannelId());
        // The picture comes from fetching the image URL, so its presence proves the fetch and
        // attach happened.
        assertNotNull(shown.extras.getParcelable(Notification.EXTRA_PICTURE));
        // The channel's description is taken from the message body.
        assertEquals("Chapter 2 is out", manager.getNotificationChannel("MyNewNotification").getDescription());
        assertEquals(NotificationList.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void onlyAnHttpImageUrlLongerThanTenCharactersIsFetched() {
        // The first is http but exactly ten characters, not more; the second is long enough but
        // not http. Neither may be fetched.
        for (String image : new String[]{"http://a.b", "ftp://img.example/files/question1.png"}) {
            assertNull(image, deliver("title", "t", "body", "b", "image", image).extras.getParcelable(Notification.EXTRA_PICTURE));
        }
        // A message with no image key gets no picture.
        assertNull(deliver("title", "t", "body", "b").extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void anEmptyDataMessageShowsNothing() {
        assertNull(deliver());
    }
}
