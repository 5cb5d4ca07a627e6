/*
 * Runs a spin-the-wheel screen. Each tap rotates the SpinWheelView by five full turns plus a
 * random extra angle over three seconds, then works out which section the final angle falls in and
 * shows that section's label. currentRotation carries the wheel's resting angle between spins, so
 * each animation starts where the last one left the wheel. The button stays disabled while an
 * animation runs.
 */
package com.lanlanex.gsebstd10science.ey_quiz;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.lanlanex.gsebstd10science.R;

import java.util.Random;

public class QuizPlay extends AppCompatActivity {

    private SpinWheelView spinWheel;
    private Button spinButton;
    private TextView resultView;
    /**
     * Kept in the range 0 to under 360 after each spin; the fill-after animation leaves the wheel
     * drawn at that angle.
     */
    private float currentRotation = 0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_play);

        spinWheel = findViewById(R.id.spin_wheel);
        spinButton = findViewById(R.id.spin_button);
        resultView = findViewById(R.id.result_text);

        spinButton.setOnClickListener(this::onSpinClick);

        // Custom back press handler
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();  // Close the activity when back button is pressed
            }
        });
    }

    private void onSpinClick(View view) {
        spin();
    }

    private void spin() {
        spinButton.setEnabled(false);
        Random random = new Random();
        // 1800 is five full turns and nextInt(360) adds 0 to 359, so spinDegrees ranges from 1800
        // to 2159.
        final int spinDegrees = random.nextInt(360) + 1800;
        final float targetRotation = currentRotation + spinDegrees;
        spinWheel.setWinningIndex(-1);
        spinWheel.invalidate();
        final Animation spinAnimation = new RotateAnimation(
                currentRotation, targetRotation,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(3000);
        spinAnimation.setFillAfter(true);
        spinAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // Example with 8 sections: a target of 1900 gives finalAngle 100, sectionAngle 45
                // and raw index 2, which the next line turns into (8 - 2) % 8 = 6; the % maps a
                // raw 0 to 0 instead of 8.
                float finalAngle = targetRotation % 360;
                int sectionAngle = 360 / spinWheel.getNumSections();
                int winningIndex = (int) (finalAngle / sectionAngle);
                winningIndex = (spinWheel.getNumSections() - winningIndex) % spinWheel.getNumSections();
                spinWheel.setWinningIndex(winningIndex);
                spinWheel.invalidate();
                String result = spinWheel.getSectionLabel(winningIndex);
                resultView.setText("\uD83C\uDF89 You won: " + result);
                spinButton.setEnabled(true);
            }
        });
        spinWheel.startAnimation(spinAnimation);
        // This is set as soon as the animation starts, not at its end. The end listener uses only
        // the captured targetRotation, and the disabled button keeps a new spin from starting
        // before then.
        currentRotation = targetRotation % 360;
    }
}
