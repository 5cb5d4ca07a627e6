/*
 * Robolectric tests of QuizIndex's refer-code button and task list, using HostTest's context,
 * server, waitUntil and toastIs. They check that a looked-up id is shown, stored and shown again
 * on a fresh screen, that lookup failures raise a toast, and that task rows start their screens
 * only while clicks are enabled.
 */
package com.lanlanex.gsebstd10science.ey_quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlanex.gsebstd10science.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.HostTest;
import ui.PreferencesStore;
import ui.QuizAdapter;

public class QuizIndexTest extends HostTest {
    private QuizIndex start() {
        // setup drives the activity through create, start and resume, so its views are ready when
        // the test uses them.
        return Robolectric.buildActivity(QuizIndex.class).setup().get();
    }

    @Test
    public void referButtonFetchesSavesAndShowsTheUsersId() throws Exception {
        new PreferencesStore(context).setEmail("asha@example.com");
        QuizIndex activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.refer_code_text).getVisibility());

        activity.findViewById(R.id.refer_button).performClick();
        TextView code = activity.findViewById(R.id.refer_code_text);
        // The lookup finishes asynchronously, so the test waits for the code to appear instead of
        // checking right away.
        waitUntil(() -> code.getVisibility() == View.VISIBLE);

        assertEquals("Your refer code is : 101", code.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.refer_button).getVisibility());
        assertEquals(101, new PreferencesStore(context).getId());
        // A second activity shows the saved code without a click, so the id is read back from the
        // stored preferences.
        assertEquals("Your refer code is : 101", ((TextView) start().findViewById(R.id.refer_code_text)).getText().toString());
    }

    @Test
    public void unknownEmailAndUnreachableServerToast() throws Exception {
        new PreferencesStore(context).setEmail("nobody@example.com");
        QuizIndex activity = start();
        activity.findViewById(R.id.refer_button).performClick();
        waitUntil(() -> toastIs("User not found"));

        // Stopping the server makes the next lookup a request failure, and the stored id stays -1.
        server.stop();
        activity.findViewById(R.id.refer_button).performClick();
        waitUntil(() -> toastIs("Request failed"));
        assertEquals(-1, new PreferencesStore(context).getId());
    }

    @Test
    public void taskRowsOpenTheirScreensOnlyWhileClicksAreEnabled() {
        QuizIndex activity = start();
        RecyclerView list = activity.findViewById(R.id.task_list);
        View captchaRow = list.getChildAt(0);
        assertEquals("Fill captcha", ((TextView) captchaRow.findViewById(R.id.item_title)).getText().toString());
        assertEquals(View.GONE, captchaRow.findViewById(R.id.item_icon).getVisibility());

        captchaRow.performClick();
        // getNextStartedActivity consumes the intent it returns, so a later null means nothing new
        // was started, not that an old intent was left over.
        assertEquals(QuizSubCategory.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        list.getChildAt(1).performClick();
        assertEquals(QuizRead.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ((QuizAdapter) list.getAdapter()).setClickEnabled(false);
        captchaRow.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A tap while a change waits for layout has no row to open.
        ((QuizAdapter) list.getAdapter()).setClickEnabled(true);
        list.getAdapter().notifyDataSetChanged();
        captchaRow.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
