/*
 * Exercises the daily captcha screen through Robolectric by driving its captcha text, input and
 * submit button directly through the activity's fields. A correct answer disables submit for a
 * wait, raises a stored count and timer, gives a fresh captcha and shows the ad. The twenty-fifth
 * success asks the host server for coins, and the server's answer picks the toast. Stored values
 * from an earlier day are reset when the screen starts. Every test leans on HostTest's context,
 * server, toast checks and ad log.
 */
package com.lanlanex.gsebstd10science.ey_quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.HostTest;
import ui.PreferencesStore;

public class QuizSubCategoryTest extends HostTest {
    /**
     * setup() drives the activity to resumed, and the wait for the ad matters because submit is
     * refused while no ad is loaded, as the last test shows.
     */
    private QuizSubCategory start() throws Exception {
        QuizSubCategory activity = Robolectric.buildActivity(QuizSubCategory.class).setup().get();
        waitUntil(() -> activity.adManager.isAdLoaded());
        return activity;
    }

    private static String solve(QuizSubCategory activity) {
        // The captcha is displayed with spaces between its characters, so they are stripped to get
        // the accepted answer; it is returned so a test can check a new one replaced it.
        String captcha = activity.captchaText.getText().toString().replace(" ", "");
        activity.captchaInput.setText(captcha);
        activity.submitButton.performClick();
        return captcha;
    }

    @Test
    public void solvedCaptchaCountsDownThenGivesANewOneAndShowsTheAd() throws Exception {
        QuizSubCategory activity = start();
        assertEquals("25 Captcha tasks left", activity.remainingText.getText().toString());

        String captcha = solve(activity);
        assertTrue(toastIs("Captcha Verified! Wait 5 seconds..."));
        assertFalse(activity.submitButton.isEnabled());
        // The main looper is paused, so idling five seconds is what lets the delayed step run that
        // re-enables submit and draws the next captcha.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertTrue(activity.submitButton.isEnabled());
        assertNotEquals(captcha, activity.captchaText.getText().toString().replace(" ", ""));
        assertEquals(1, activity.prefs.getInt(activity.countKey, 0));
        // The timer started at 5, the reset value, and one success raised it to 6, which is also
        // the next wait in seconds.
        assertEquals(6, activity.prefs.getInt(activity.timerKey, 0));
        // Remaining tasks are 25 minus the stored count: 25 - 1 = 24.
        assertEquals("24 Captcha tasks left", activity.remainingText.getText().toString());
        assertTrue(adLog().contains("Ad shown."));
    }

    @Test
    public void emptyAndWrongInputAreRefused() throws Exception {
        QuizSubCategory activity = start();
        activity.submitButton.performClick();
        assertEquals("Please enter the captcha", activity.captchaInput.getError().toString());

        String captcha = activity.captchaText.getText().toString();
        activity.captchaInput.setText("12");
        activity.submitButton.performClick();
        assertTrue(toastIs("Invalid captcha. Try again."));
        assertNotEquals(captcha, activity.captchaText.getText().toString());
        assertTrue(activity.submitButton.isEnabled());
        assertEquals(0, activity.prefs.getInt(activity.countKey, -1));
    }

    @Test
    public void theTwentyFifthCaptchaAwardsCoinsAndTheTimerWrapsToFive() throws Exception {
        // The user id picks the server's answer; this id gets a success.
        new PreferencesStore(context).setId(101);
        QuizSubCategory activity = start();
        // Count 24 makes the next solve the twenty-fifth, and timer 20 is the wait the following
        // idle must cover, showing the delay comes from the stored timer rather than a fixed five
        // seconds.
        activity.prefs.edit().putInt(activity.countKey, 24).putInt(activity.timerKey, 20).apply();

        solve(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitUntil(() -> toastIs("\uD83C\uDF89 10 coins added"));
        // Past its top the timer goes back to its start value of 5 instead of rising to 21.
        assertEquals(5, activity.prefs.getInt(activity.timerKey, 0));
        assertEquals("0 Captcha tasks left", activity.remainingText.getText().toString());

        // With the count at 25 a correct-looking submit is refused with the daily limit toast.
        solve(activity);
        assertTrue(toastIs("Daily limit reached. Try again tomorrow."));
    }

    @Test
    public void awardAnswersOtherThanSuccess() throws Exception {
        new PreferencesStore(context).setId(102);
        QuizSubCategory activity = start();
        // Calling the award directly reaches each server reply without solving 25 captchas first.
        activity.awardCaptchaCoins();
        waitUntil(() -> toastIs("\uD83C\uDF89 10 coins added"));
        // A second award for the same id on the same day is answered as already added.
        activity.awardCaptchaCoins();
        waitUntil(() -> toastIs("\u2757 Coins already added today"));

        // An id the server gives neither a success nor an already-added answer falls to the
        // generic toast.
        new PreferencesStore(context).setId(555);
        activity.awardCaptchaCoins();
        waitUntil(() -> toastIs("\u26A0\uFE0F Something went wrong."));

        // With the server stopped the request itself fails, which has its own toast, separate from
        // a bad reply.
        server.stop();
        activity.awardCaptchaCoins();
        waitUntil(() -> toastIs("Failed to update coins."));
    }

    @Test
    public void aNewDayResetsTheCountAndTimer() throws Exception {
        // The file and key names must be the ones the activity reads; a stored day other than
        // today counts as a new day, so count 7 and timer 12 must be discarded.
        context.getSharedPreferences("CaptchaPrefs", Context.MODE_PRIVATE).edit()
                .putString("last_date", "20000101").putInt("captcha_count", 7).putInt("captcha_timer", 12).apply();
        QuizSubCategory activity = start();
        assertEquals("25 Captcha tasks left", activity.remainingText.getText().toString());
        assertEquals(5, activity.prefs.getInt(activity.timerKey, 0));
    }

    @Test
    public void noNetworkOrNoAdStopsTheSubmit() throws Exception {
        QuizSubCategory activity = start();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored for the ad case.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is what the screen takes as no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        solve(activity);
        assertTrue(toastIs("No internet connection!"));

        // Failing the next ten ad loads leaves the second activity without an ad.
        AdRequest.failNextLoads = 10;
        // Built without start() because start() would wait forever for an ad that never loads.
        QuizSubCategory noAd = Robolectric.buildActivity(QuizSubCategory.class).setup().get();
        // Network restored so that the missing ad, not connectivity, is what refuses the submit.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        solve(noAd);
        assertTrue(toastIs("Ads not available. Please disable ad-blocker or check internet connection!."));
    }
}
