/*
 * Tests of QuizResult's per-question review, QuizState's summary and grading, and QuizData's
 * parcel form. Each test builds a QuizData through its CREATOR from a hand-written parcel, passes
 * it as the mUserQue extra, and reads the resulting rows and views. The picks passed to quiz
 * decide each question's outcome: an option's text is a correct or wrong pick, "E" is skipped and
 * null is unanswered.
 */
package com.lanlanex.gsebstd10science.ey_quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanlanex.gsebstd10science.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.HostTest;
import ui.QuizData;

public class QuizReviewTest extends HostTest {
    /** A quiz whose question i has options "a i", "b i", "c i" and a blank D, answer A, and the given picks. */
    static QuizData quiz(String... picks) {
        // Ten parallel lists, one per field, written to the parcel in the order CREATOR reads them
        // back.
        List<List<String>> lists = new ArrayList<>();
        for (int list = 0; list < 10; list++) {
            lists.add(new ArrayList<>());
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < picks.length; i++) {
            // Indices 4 and 7 to 9 carry the test cases: a blank D, a note only on question 0, the
            // pick, and distinct image addresses for questions 0 and 1 only.
            String[] row = {"Q" + i, "a " + i, "b " + i, "c " + i, "", "A", "because " + i, i == 0 ? "Note 0" : "",
                    picks[i], i == 0 ? "https://img.example/files/question1.png" : i == 1 ? "https://img.example/files/none.png" : ""};
            for (int list = 0; list < 10; list++) {
                lists.get(list).add(row[list]);
            }
            // The display order is reversed: with four picks it is [3, 2, 1, 0], so the first
            // review row shows Q3.
            order.add(picks.length - 1 - i);
        }
        Parcel parcel = Parcel.obtain();
        for (List<String> list : lists) {
            parcel.writeStringList(list);
        }
        parcel.writeList(order);
        // Rewinds the parcel so CREATOR reads from the start.
        parcel.setDataPosition(0);
        return QuizData.CREATOR.createFromParcel(parcel);
    }

    private static QuizResult review(QuizData quiz) {
        return Robolectric.buildActivity(QuizResult.class, new Intent().putExtra("mUserQue", quiz)).setup().get();
    }

    private static QuizState summary(QuizData quiz) {
        return Robolectric.buildActivity(QuizState.class, new Intent().putExtra("mUserQue", quiz)).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static RadioButton option(View row, String text) {
        // Searches all five buttons by label and fails the test if none matches.
        for (int id : new int[]{R.id.option_a, R.id.option_b, R.id.option_c, R.id.option_d, R.id.option_e}) {
            RadioButton option = row.findViewById(id);
            if (option.getText().toString().equals(text)) {
                return option;
            }
        }
        throw new AssertionError("no option " + text);
    }

    @Test
    public void reviewMarksEachAnswerAndOpensTheSummary() throws Exception {
        // Display rows: Q3 picked A's text (correct), Q2 picked B (wrong), Q1 was skipped with E,
        // and Q0 has no pick.
        QuizResult result = review(quiz(null, "E", "b 2", "a 3"));
        ListView list = result.findViewById(R.id.result_list);
        View correct = list.getAdapter().getView(0, null, list);
        assertEquals("1 / 4", text(correct, R.id.question_count));
        assertEquals("Q3", text(correct, R.id.question_text));
        assertEquals("+10", text(correct, R.id.mark_text));
        assertEquals("Correct Answer !", text(correct, R.id.result_status));
        assertTrue(option(correct, "a 3").isChecked());
        assertEquals(Color.parseColor("#008000"), option(correct, "a 3").getCurrentTextColor());
        assertEquals("because 3", text(correct, R.id.answer_detail));
        // Q3 has an empty image address and an empty note, so both views are gone.
        assertEquals(View.GONE, correct.findViewById(R.id.question_image).getVisibility());
        assertEquals(View.GONE, correct.findViewById(R.id.note_text).getVisibility());

        View wrong = list.getAdapter().getView(1, null, list);
        assertEquals("-10", text(wrong, R.id.mark_text));
        assertEquals("Incorrect Answer !", text(wrong, R.id.result_status));
        assertTrue(option(wrong, "b 2").isChecked());
        assertEquals(Color.RED, option(wrong, "b 2").getCurrentTextColor());
        // D is blank, so only three of the four option buttons show.
        assertEquals(3, Collections.frequency(Arrays.asList(visible(wrong, R.id.option_a), visible(wrong, R.id.option_b),
                visible(wrong, R.id.option_c), visible(wrong, R.id.option_d)), true));

        View skipped = list.getAdapter().getView(2, null, list);
        assertEquals("You choose not to answer !", text(skipped, R.id.result_status));
        assertEquals("0", text(skipped, R.id.mark_text));
        assertTrue(((RadioButton) skipped.findViewById(R.id.option_e)).isChecked());

        View missing = list.getAdapter().getView(3, null, list);
        assertEquals("You didn't choose any option !", text(missing, R.id.result_status));
        // An unanswered question costs the same 10 marks as a wrong one.
        assertEquals("-10", text(missing, R.id.mark_text));
        assertEquals("Note 0", text(missing, R.id.note_text));
        ImageView image = missing.findViewById(R.id.question_image);
        // The image loads asynchronously from the test server's address, so the test waits for it.
        waitUntil(() -> showsServedImage(image));

        result.findViewById(R.id.details_toggle).performClick();
        assertEquals(View.VISIBLE, result.findViewById(R.id.details_text).getVisibility());
        result.findViewById(R.id.print_result).performClick();
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(QuizState.class.getName(), next.getComponent().getClassName());
        // Index 3 is still Q3, so the summary receives the lists in stored order, not display
        // order.
        assertEquals("Q3", ((QuizData) next.getParcelableExtra("mUserQue")).questionList.get(3));
    }

    private static boolean visible(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void anImageThatFailsToLoadToasts() throws Exception {
        // Order [1, 0] puts Q1 first. Its image address is the one whose load fails here, which
        // raises the toast.
        QuizResult result = review(quiz("E", "E"));
        ListView list = result.findViewById(R.id.result_list);
        list.getAdapter().getView(0, null, list);
        waitUntil(() -> toastIs("Check your internet ! Image Error !"));
    }

    @Test
    public void summaryCountsMissingAsWrongAndSkippedAsUnanswered() {
        QuizState state = summary(quiz(null, "E", "b 2", "a 3"));
        assertEquals("1", ((TextView) state.findViewById(R.id.correct)).getText().toString());
        assertEquals("2", ((TextView) state.findViewById(R.id.wrong)).getText().toString());
        assertEquals("1", ((TextView) state.findViewById(R.id.unattended)).getText().toString());
        // The marks are +10, -10, -10 and 0, so -10 out of 4 × 10 = 40 gives -25.00 percent.
        assertEquals("-25.00", ((TextView) state.findViewById(R.id.percent)).getText().toString());
        assertEquals("FAIL !", ((TextView) state.findViewById(R.id.grade)).getText().toString());
    }

    @Test
    public void eachGradeBoundaryAndOnlyAPlusShares() {
        String[] grades = {"FAIL !", "D", "C", "B", "B+", "A", "A+"};
        int[] colours = {0xffff0000, 0xff008000, 0xff0000ff, 0xffff00ff, 0xff444444, 0xffff0000, 0xff0000ff};
        // Correct answers run from 4 to 10 out of 10, with the rest skipped. Index correct - 4
        // selects the expected grade and colour: 4 correct gives FAIL, 5 gives D and 10 gives A+.
        for (int correct = 4; correct <= 10; correct++) {
            String[] picks = new String[10];
            for (int i = 0; i < 10; i++) {
                picks[i] = i < correct ? "a " + i : "E";
            }
            QuizState state = summary(quiz(picks));
            TextView grade = state.findViewById(R.id.grade);
            assertEquals(grades[correct - 4], grade.getText().toString());
            assertEquals(colours[correct - 4], grade.getCurrentTextColor());
            // The share button shows only on a full score.
            assertEquals(correct == 10, visible(state.getWindow().getDecorView(), R.id.share_btn));
            if (correct == 10) {
                Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lanlanex.gsebstd10science"));
                ResolveInfo browser = new ResolveInfo();
                browser.activityInfo = new ActivityInfo();
                browser.activityInfo.packageName = "browser";
                // Registers a handler for the store page so the view intent resolves.
                // checkActivities makes Robolectric refuse to start intents that resolve to
                // nothing.
                shadowOf(context.getPackageManager()).addResolveInfoForIntent(web, browser);
                shadowOf((android.app.Application) context).checkActivities(true);
                state.findViewById(R.id.share_btn).performClick();
                // The click must start the view intent for that same store page.
                assertEquals(web.getData(), shadowOf(state).getNextStartedActivity().getData());
            }
        }
    }

    @Test
    public void parcelRoundTripKeepsEveryListInItsPlace() {
        // One real pick and one null, so the round trip shows that a null selection survives; the
        // order is [1, 0].
        QuizData quiz = quiz("a 0", null);
        Parcel parcel = Parcel.obtain();
        // Writes with QuizData's own writeToParcel and reads back, so each assertion checks that
        // one field's list lands in the matching field.
        quiz.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        QuizData copy = QuizData.CREATOR.createFromParcel(parcel);
        assertEquals(Arrays.asList("Q0", "Q1"), copy.questionList);
        assertEquals(Arrays.asList("a 0", "a 1"), copy.optionAList);
        assertEquals(Arrays.asList("b 0", "b 1"), copy.optionBList);
        assertEquals(Arrays.asList("c 0", "c 1"), copy.optionCList);
        assertEquals(Arrays.asList("", ""), copy.optionDList);
        assertEquals(Arrays.asList("A", "A"), copy.answerList);
        assertEquals(Arrays.asList("because 0", "because 1"), copy.explanationList);
        assertEquals(Arrays.asList("Note 0", ""), copy.noteList);
        assertEquals(Arrays.asList("a 0", null), copy.selectedAnswerList);
        assertEquals(Arrays.asList("https://img.example/files/question1.png", "https://img.example/files/none.png"), copy.imageList);
        assertEquals(Arrays.asList(1, 0), copy.orderList);
    }
}
