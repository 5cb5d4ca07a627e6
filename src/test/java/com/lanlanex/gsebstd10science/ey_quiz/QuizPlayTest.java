/*
 * Runs QuizPlay under Robolectric. A spin disables the button and leaves no winner until the main
 * looper's clock passes the length of the spin.
 */
package com.lanlanex.gsebstd10science.ey_quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.lanlanex.gsebstd10science.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuizPlayTest {
    @Test
    public void spinTurnsForThreeSecondsThenNamesTheHighlightedPrize() {
        QuizPlay play = Robolectric.buildActivity(QuizPlay.class).setup().get();
        SpinWheelView wheel = play.findViewById(R.id.spin_wheel);
        play.findViewById(R.id.spin_button).performClick();
        assertFalse(play.findViewById(R.id.spin_button).isEnabled());
        assertEquals(-1, wheel.getWinningIndex());

        // Advances the paused main looper by 3.1 s, just past the three-second spin, and runs the
        // callbacks posted in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(play.findViewById(R.id.spin_button).isEnabled());
        assertTrue(wheel.getWinningIndex() >= 0);
        // The expected text is built from the wheel's own label, so the test passes whichever
        // section wins.
        assertEquals("\uD83C\uDF89 You won: " + wheel.getSectionLabel(wheel.getWinningIndex()),
                ((TextView) play.findViewById(R.id.result_text)).getText().toString());
    }
}
