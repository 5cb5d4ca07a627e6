/*
 * Tests the background worker that reads the host server's feed, posts a notification for each
 * item newer than a stored marker link, and routes each tap by the item's link. poll runs one
 * worker pass, gathers each notification's text and tap intent, then clears them so the next pass
 * starts from none. The marker sits in "MySharedPref" under "NotificationLink" and after a pass
 * holds the newest item's link. With no marker three items are posted, with a marker matching no
 * item all four are, and a feed whose title and link lists differ in length posts nothing.
 */
package com.lanlanex.gsebstd10science.in_app_notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;

import com.lanlanex.gsebstd10science.ey_quiz.QuizSubCategory;
import com.lanlanex.gsebstd10science.ey_quiz.web_view_activity;
import com.lanlanex.gsebstd10science.pdfmanager.PostIndex;
import com.lanlanex.gsebstd10science.pdfmanager.SubCategory;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

import testing.HostTest;

public class Worker_SchTest extends HostTest {
    /**
     * Runs the worker on a background thread as WorkManager would; once its run ends, returns each
     * posted notification's text with its tap intent.
     */
    private Map<String, Intent> poll(int expected) throws Exception {
        // startWork on a Worker runs doWork on the given single-thread executor and returns a
        // future for its result.
        Worker_Sch worker = TestWorkerBuilder.from(context, Worker_Sch.class, Executors.newSingleThreadExecutor()).build();
        Future<ListenableWorker.Result> run = worker.startWork();
        waitUntil(run::isDone);
        // The run reports success even when it posts nothing, which the last test relies on.
        assertEquals(ListenableWorker.Result.success(), run.get());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(expected, shadowOf(manager).size());
        // Keyed by text in a TreeMap, so keySet prints in sorted order; two notifications with the
        // same text would collapse into one entry.
        Map<String, Intent> posted = new TreeMap<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // getSavedIntent recovers the Intent wrapped inside the notification's PendingIntent.
            posted.put(notification.extras.getString(Notification.EXTRA_TEXT), shadowOf(notification.contentIntent).getSavedIntent());
        }
        // Cancelling all makes a second poll in the same test count only its own notifications.
        manager.cancelAll();
        return posted;
    }

    private String marker() {
        // An absent marker reads as the empty string.
        return context.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE).getString("NotificationLink", "");
    }

    private void setMarker(String link) {
        context.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE).edit().putString("NotificationLink", link).apply();
    }

    private static void assertRoute(Intent intent, Class<?> screen, String extra, String value) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(extra));
    }

    @Test
    public void firstRunPostsTheFirstThreeEachRoutedByItsLink() throws Exception {
        Map<String, Intent> posted = poll(3);
        // A link holding one number opens SubCategory with it as cid; a link holding two opens
        // PostIndex with the first as cid and the second as sid.
        assertRoute(posted.get("Board exam timetable published"), SubCategory.class, "cid", "35");
        assertRoute(posted.get("Chapter 1 notes added"), PostIndex.class, "sid", "12");
        assertEquals("4", posted.get("Chapter 1 notes added").getStringExtra("cid"));
        assertRoute(posted.get("Daily captcha task"), QuizSubCategory.class, "cid", "7");
        assertEquals("3", posted.get("Daily captcha task").getStringExtra("sid"));
        // After the pass the marker is the link of the first, newest, item.
        assertEquals("https://docs-site.example/docs/35/", marker());
    }

    @Test
    public void laterRunsPostOnlyWhatIsNewerThanTheMarker() throws Exception {
        setMarker("https://docs-site.example/docs/4/12/");
        // With the marker set to the second item's link, only the one item above it counts as
        // newer.
        assertEquals("[Board exam timetable published]", poll(1).keySet().toString());
        assertEquals("https://docs-site.example/docs/35/", marker());

        // A marker that matches no item in the feed posts all four, and a web page link opens
        // web_view_activity with the link under "key".
        setMarker("https://gone.example/");
        assertRoute(poll(4).get("Study tips"), web_view_activity.class, "key", "https://news-feed.example/tips.html");
    }

    @Test
    public void aFeedWithFewerLinksThanTitlesPostsNothing() throws Exception {
        // Removing one link leaves four titles with three links; the worker then posts nothing and
        // leaves the marker unset.
        server.data.getJSONObject("feed").getJSONArray("link").remove(3);
        poll(0);
        assertEquals("", marker());
    }
}
