/*
 * Tests the PDF reader, which renders one page at a time of the file named by "fileName" in the
 * app's private files into a ZoomableImageView. Before each test a three-page file is copied
 * there. The tests cover the go-to-page dialog, the quality level that scales the rendered bitmap,
 * pinch zoom and drag on the image matrix, and a back press that shows the loaded ad.
 */
package com.lanlanex.gsebstd10science.pdfmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.lanlanex.gsebstd10science.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import testing.HostTest;

public class DisplayPDFTest extends HostTest {
    private DisplayPDF reader;

    @Before
    public void openTheDownloadedFile() throws Exception {
        // Files.copy throws if the target already exists, so this relies on each test starting
        // with no copy in place.
        Files.copy(Paths.get("stubs/data/files/chapter1.pdf"), context.getFileStreamPath("chapter1.pdf").toPath());
        reader = Robolectric.buildActivity(DisplayPDF.class, new Intent().putExtra("fileName", "chapter1.pdf")).setup().get();
    }

    private void goTo(String page) {
        // Clicking the page indicator opens the go-to-page dialog.
        reader.pageIndicator.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom container holds the page input as its first child.
        EditText input = (EditText) ((android.view.ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        input.setText(page);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posts, so the indicator is updated before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int pageWidth() {
        // Bitmap width in pixels follows the quality level.
        return ((BitmapDrawable) reader.pageView.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void goToPageTakesOnlyPagesOfTheDocument() {
        // 0 is before the first page, 4 is past the last of three, and empty is no number; each is
        // refused and the page stays 1/3.
        for (String page : new String[]{"0", "4", ""}) {
            goTo(page);
            assertTrue(page, toastIs("Invalid Page No."));
            assertEquals("1/3", reader.pageIndicator.getText().toString());
        }
        goTo("3");
        assertEquals("3/3", reader.pageIndicator.getText().toString());
    }

    @Test
    public void qualityStepsFromTwoToSixThenStops() {
        // 300 px per level: 600 at level 2, 1200 at 4, 1800 at 6; a click at 6 toasts and keeps
        // 1800.
        assertEquals(600, pageWidth());
        reader.findViewById(R.id.quality_button).performClick();
        assertTrue(toastIs("HQ - 4 Level"));
        assertEquals(1200, pageWidth());
        reader.findViewById(R.id.quality_button).performClick();
        assertEquals(1800, pageWidth());
        reader.findViewById(R.id.quality_button).performClick();
        assertTrue(toastIs("Full in HQ"));
        assertEquals(1800, pageWidth());
    }

    private static MotionEvent touch(int action, float... xs) {
        // Pointer ids equal their indexes, and every point has y 200 so only x distances matter.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = xs[i];
            points[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        // The trailing arguments give meta state 0, button state 0, precisions 1 and 1, then
        // device, edge flags, source and flags all 0.
        return MotionEvent.obtain(now, now, action, xs.length, ids, points, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private float[] matrix() {
        float[] values = new float[9];
        // getValues fills the 3×3 matrix row by row; MTRANS_X is the horizontal translation.
        reader.pageView.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void pinchZoomStopsAtFourAndDragWorksOnlyWhenZoomed() {
        ZoomableImageView page = reader.pageView;
        float centred = matrix()[Matrix.MTRANS_X];
        // A one-finger drag at zoom 1 must leave the translation unchanged.
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 150));
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100));
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100));
        assertEquals(centred, matrix()[Matrix.MTRANS_X], 0.01);

        page.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60));
        // Pointer index 1 is packed into the action's index bits, so the second finger lands at
        // 260, 200 px from the first.
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260));
        // Spreads 200 to 3200 make finger distances of 400 to 6400 against the starting 200,
        // ratios from 2 to 32, so zoom must clamp at 4.
        for (float spread = 200; spread <= 3200; spread *= 2) {
            page.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 160 - spread, 160 + spread));
        }
        // Lifting pointer 1 ends the pinch; the next single-finger move must not pan.
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 300));
        float lifted = matrix()[Matrix.MTRANS_X];
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -100));
        assertEquals("the pinch ends with its second finger", lifted, matrix()[Matrix.MTRANS_X], 0.01);
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -100));
        assertEquals(4f, page.currentZoom, 0.001);

        // Zoomed to 4, moving one finger 50 px shifts the translation by exactly 50.
        float before = matrix()[Matrix.MTRANS_X];
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150));
        assertEquals(before + 50, matrix()[Matrix.MTRANS_X], 0.01);
    }

    @Test
    public void backShowsTheLoadedAd() {
        // The ad is loaded once the activity is set up; back then shows it, toasts and finishes.
        assertTrue(reader.isAdReady());
        reader.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.isFinishing());
        assertTrue(toastIs("Please wait..."));
    }
}
