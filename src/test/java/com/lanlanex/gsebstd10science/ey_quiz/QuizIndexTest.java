package com.lanlanex.gsebstd10science.ey_quiz;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.lanlanex.gsebstd10science.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuizIndexTest {
    @Test
    public void showsReferButtonWhenNoIdIsSaved() {
        QuizIndex activity = Robolectric.buildActivity(QuizIndex.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.refer_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.refer_code_text).getVisibility());
    }
}
