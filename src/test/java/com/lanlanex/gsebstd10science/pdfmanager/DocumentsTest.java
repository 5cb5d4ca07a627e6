/*
 * Walks the documents chain from subcategory list to post list to downloader to reader against the
 * host server's data. SubCategory takes cid, PostIndex takes cid and sid, and ViewPDF takes those
 * plus ssid, downloads the post's file into private files and starts DisplayPDF with its name
 * under "fileName". Each tap's intent is fed to the next screen unchanged. It also covers unknown
 * ids and network failures, which toast the exception text and hide the progress bar, a failed
 * download leaving no file, and a back press during a download that asks before deleting.
 */
package com.lanlanex.gsebstd10science.pdfmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlanex.gsebstd10science.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.HostTest;

public class DocumentsTest extends HostTest {
    /**
     * Extras alternate key and value and are all strings.
     */
    private static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Waits for the list, checks its first row and taps it; returns the screen that the tap starts.
     * Only the first subcategory has an image: the second one's is blank, and posts have none.
     */
    private static Intent tapFirstRow(Activity list, String title) throws Exception {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Both lists hold two rows in the server's data.
        waitUntil(() -> rows.getChildCount() == 2);
        assertEquals(View.GONE, list.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(title, ((TextView) rows.getChildAt(0).findViewById(R.id.row_title)).getText().toString());
        ImageView image = rows.getChildAt(0).findViewById(R.id.row_image);
        // Subcategory images load asynchronously, so the row is awaited; post rows hide the image
        // view.
        if (list instanceof SubCategory) {
            waitUntil(() -> showsServedImage(image));
        } else {
            assertEquals(View.GONE, image.getVisibility());
        }
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.row_image).getVisibility());
        rows.getChildAt(0).performClick();
        // The started intent is returned so the caller can pass it straight to the next screen.
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void subcategoryThenPostThenDownloadOpensTheReader() throws Exception {
        Intent posts = tapFirstRow(open(SubCategory.class, "cid", "35"), "Chemical reactions");
        assertEquals(PostIndex.class.getName(), posts.getComponent().getClassName());
        assertEquals("35", posts.getStringExtra("cid"));
        assertEquals("12", posts.getStringExtra("sid"));

        // The intent built by the subcategory row already carries cid 35 and sid 12.
        Intent download = tapFirstRow(Robolectric.buildActivity(PostIndex.class, posts).setup().get(), "Chapter 1 notes");
        assertEquals("501", download.getStringExtra("ssid"));
        assertEquals("12", download.getStringExtra("sid"));

        ViewPDF viewer = Robolectric.buildActivity(ViewPDF.class, download).setup().get();
        // The reader is started only after the download, so both the started intent and the final
        // 100 % text are awaited.
        waitUntil(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        waitUntil(() -> "100 %".equals(viewer.progressText.getText().toString()));
        Intent reader = shadowOf(viewer).getNextStartedActivity();
        assertEquals("chapter1.pdf", reader.getStringExtra("fileName"));
        // 1137 bytes is the served file's size, so the whole file was saved.
        assertEquals(1137, context.getFileStreamPath("chapter1.pdf").length());

        DisplayPDF pages = Robolectric.buildActivity(DisplayPDF.class, reader).setup().get();
        assertEquals("1/3", pages.pageIndicator.getText().toString());
        pages.findViewById(R.id.next_button).performClick();
        pages.findViewById(R.id.next_button).performClick();
        // The third next click on a three-page file stays at 3/3 instead of wrapping.
        pages.findViewById(R.id.next_button).performClick();
        assertEquals("3/3", pages.pageIndicator.getText().toString());
        pages.findViewById(R.id.previous_button).performClick();
        assertEquals("2/3", pages.pageIndicator.getText().toString());

        // Opened after the first download, so chapter1.pdf is already in private files.
        ViewPDF again = Robolectric.buildActivity(ViewPDF.class, download).setup().get();
        waitUntil(() -> again.downloadPercent == 101);
    }

    @Test
    public void listParseFailureAndNetworkErrorHideTheProgressAndToast() throws Exception {
        // cid 99 is absent, so parsing fails and the JSONException text is the toast.
        Activity unknown = open(SubCategory.class, "cid", "99");
        waitUntil(() -> toastIs("org.json.JSONException: No value for id"));
        assertEquals(View.GONE, unknown.findViewById(R.id.progress_bar).getVisibility());
        open(PostIndex.class, "cid", "35", "sid", "99");
        waitUntil(() -> toastIs("org.json.JSONException: No value for id"));

        // A stopped server makes Volley fail with NoConnectionError, whose text is toasted.
        server.stop();
        Activity offline = open(PostIndex.class, "cid", "35", "sid", "12");
        waitUntil(() -> toastIs("com.android.volley.NoConnectionError: java.net.ConnectException: Connection refused"));
        assertEquals(View.GONE, offline.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void aFailedDownloadIsShownAndLeavesNoFile() throws Exception {
        // The post's file URL is pointed at a missing file, so the download fails with
        // FileNotFoundException.
        server.data.getJSONObject("files").getJSONObject("501").put("URL", "https://pdf-host.example/files/missing.pdf");
        open(ViewPDF.class, "cid", "35", "sid", "12", "ssid", "501");
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("java.io.FileNotFoundException"));
        assertFalse(context.getFileStreamPath("chapter1.pdf").exists());
    }

    @Test
    public void backDuringTheDownloadAsksAndYesDeletesTheFile() throws Exception {
        // ssid 999 is absent, so no download starts; the test then plants a file to stand where a
        // partial download would be.
        ViewPDF viewer = open(ViewPDF.class, "cid", "35", "sid", "12", "ssid", "999");
        waitUntil(() -> toastIs("org.json.JSONException: No value for post"));
        // Set directly because no download ever assigned it.
        viewer.pdfFile = context.getFileStreamPath("partial.pdf");
        assertTrue(viewer.pdfFile.createNewFile());

        viewer.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button deletes the file and finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !viewer.pdfFile.exists());
        assertTrue(viewer.isFinishing());
    }
}
