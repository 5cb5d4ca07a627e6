/*
 * Tests the screen that lists the feed: it loads the same items the worker reads, shows one row
 * per item, opens a row's link on tap and enqueues the periodic poll as unique work. Without the
 * notification permission it asks for it, and a failed load toasts and hides the progress bar.
 */
package com.lanlanex.gsebstd10science.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.lanlanex.gsebstd10science.R;
import com.lanlanex.gsebstd10science.ey_quiz.web_view_activity;
import com.lanlanex.gsebstd10science.in_app_notification.Worker_Sch;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.StartApp;
import testing.HostTest;

public class NotificationListTest extends HostTest {
    @Test
    public void feedIsListedATapOpensItsLinkAndThePollIsScheduled() throws Exception {
        // With the permission granted no permission request is started, so the next started
        // activity is the one the row tap opens.
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        StartApp.createProviders();
        NotificationList list = Robolectric.buildActivity(NotificationList.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Rows appear only after the asynchronous load, and the feed holds four items.
        waitUntil(() -> rows.getChildCount() == 4);

        TextView title = rows.getChildAt(0).findViewById(R.id.row_title);
        assertEquals("Board exam timetable published", title.getText().toString());
        // The first row's title is bold.
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
        // The fourth row's text is the item's date as the screen formats it.
        assertEquals("12 Dec 2026", ((TextView) rows.getChildAt(3).findViewById(R.id.row_text)).getText().toString());
        // The fourth item links to a web page, so its tap opens web_view_activity with the link
        // under "key".
        rows.getChildAt(3).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(web_view_activity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://news-feed.example/tips.html", opened.getStringExtra("key"));

        // A single entry under the unique name shows the work is enqueued once and not duplicated.
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("My_Work_Manager").get();
        assertEquals(1, work.size());
        assertFalse(work.get(0).getState().isFinished());
        assertTrue(work.get(0).getTags().contains(Worker_Sch.class.getName()));
        // Two hours: 2 × 60 × 60 × 1000 = 7,200,000 ms.
        assertEquals(2 * 60 * 60 * 1000L, work.get(0).getPeriodicityInfo().getRepeatIntervalMillis());
    }

    @Test
    public void withoutThePermissionItAsksAndANetworkErrorToasts() throws Exception {
        // The server is stopped before the screen is built, so its first load fails.
        server.stop();
        NotificationList list = Robolectric.buildActivity(NotificationList.class).setup().get();
        // Robolectric records a permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(list).getNextStartedActivity().getAction());
        waitUntil(() -> toastIs("Something went wrong ! Check Internet !"));
        assertEquals(View.GONE, list.findViewById(R.id.progress_bar).getVisibility());
    }
}
