/*
 * Looks up a document record by three ids from the launching intent, downloads the file it names
 * into app-private storage, and then opens DisplayPDF with that file name. onCreate sends one
 * Volley GET. handlePostResponse reads the name and URL and calls startDownload, whose worker
 * thread runs downloadFile and posts percent text back through a main-thread Handler. A file
 * already stored under that name is opened without downloading. pdfFile and downloadPercent are
 * shared between the worker thread and the back-press handler, which asks for confirmation and
 * deletes the file while the percent is below 100.
 */
package com.lanlanex.gsebstd10science.pdfmanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.lanlanex.gsebstd10science.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewPDF extends AppCompatActivity {

    /**
     * Ids read from the intent extras in onCreate and used only as query parameters of the lookup
     * request.
     */
    String sid;
    String cid;
    String ssid;
    /**
     * Set by downloadFile on the worker thread and null until then, which is why the catch block
     * and the back-press dialog test it before deleting.
     */
    File pdfFile;
    ProgressBar progressBar;
    TextView progressText;
    /**
     * Written on the worker thread and read by the back-press handler: below 100 means not
     * finished, and 101 marks a file that was already stored.
     */
    int downloadPercent = 0;
    String fileName;

    /**
     * A new single-thread executor keeps the network and file I/O off the main thread; its thread
     * ends once the download is done.
     */
    private void startDownload(String filename, String url) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            downloadFile(filename, url, handler);
        });
        executor.shutdown();
    }

    /**
     * Runs on the executor thread; view changes go through handler, while startActivity and finish
     * are called straight from this thread.
     */
    private void downloadFile(String filename, String url, Handler handler) {
        try{
            pdfFile = getFileStreamPath(filename);
            if (!pdfFile.exists()){
                OutputStream output = openFileOutput(filename, MODE_PRIVATE);
                URL new_url = new URL(url);

                // A first connection only reads the declared length, which is -1 when the server
                // sends none; the body is read through openStream, and no percent is shown when
                // the length is unknown.
                int length = new_url.openConnection().getContentLength();
                // download the file
                InputStream input = new BufferedInputStream(new_url.openStream());

                // count is the number of bytes each read returned, so only that many are written;
                // read returns -1 at end of stream.
                byte[] data = new byte[8192];
                long total = 0;
                int count;
                long progress = 0;
                while ((count = input.read(data)) != -1)
                {
                    total += count;
                    output.write(data, 0, count);

                    // publishing the progress
                    if (length > 0) {
                        // Whole-number percent, e.g. 409600 of 4096000 bytes gives 10; each change
                        // is shown through the main thread's handler.
                        if(progress != (total * 100) / length){
                            downloadPercent = (int) ((total * 100) / length);
                            handler.post(() -> progressText.setText(downloadPercent + " %"));
                        }
                        // Remembers the last whole percent so the text changes once per percent
                        // rather than once per 8192-byte chunk.
                        progress = (total * 100) / length;
                    }
                }
                // Flushing and closing before the viewer starts lets DisplayPDF read the complete
                // file.
                output.flush();

                // closing streams
                output.close();
                input.close();

                if (pdfFile.exists()){
                    Intent intent = new Intent(ViewPDF.this, DisplayPDF.class);
                    intent.putExtra("fileName", filename);
                    startActivity(intent);
                    finish();
                }
            }else {
                Log.e("COUNT", "FILE EXISTS");
                // Any value of 100 or more lets back close the activity without the confirmation
                // dialog.
                downloadPercent = 101;
                Intent intent = new Intent(ViewPDF.this, DisplayPDF.class);
                intent.putExtra("fileName", filename);
                startActivity(intent);
                finish();
            }
        }catch (Exception e){
            // A network or file failure deletes what was written, so the next open fetches the file
            // again, and the error is shown; the activity stays open.
            Log.e("FERROR", e.toString());
            if (pdfFile != null) {
                pdfFile.delete();
            }
            handler.post(() -> Toast.makeText(ViewPDF.this, e.toString(), Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * The "post" field holds JSON text that is parsed a second time; its "Name" becomes the local
     * file name and "URL" the source. A missing field throws JSONException, which is logged and
     * shown as a toast, and no download starts.
     */
    private void handlePostResponse(JSONObject response) {
        JSONObject post;
        try {
            String data = response.getString("post");
            post = new JSONObject(data);
            fileName = post.getString("Name");
            startDownload(fileName, post.getString("URL"));
            // Logs each field of the record; values that cannot be read as strings are skipped.
            Iterator<String> iterator = post.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                try{
                    Log.e("JSONObject", key + " : " + post.getString(key));
                } catch (JSONException ignored) {}
            }
        } catch (JSONException e) {
            Log.e("JSONObject", e.toString());
            Toast.makeText(ViewPDF.this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showError(VolleyError error) {
        Log.e("JSONObject", error.toString());
        Toast.makeText(ViewPDF.this, error.toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pdf);
        progressText = findViewById(R.id.progress_text);
        progressBar = findViewById(R.id.progress_bar);

        Intent intent = getIntent();

        cid = intent.getStringExtra("cid");
        sid = intent.getStringExtra("sid");
        ssid = intent.getStringExtra("ssid");

        // The ids are appended without URL encoding, and a missing extra becomes the text "null".
        String url = "https://pdf-host.example/docs/json/post.php?cid="+cid+"&sid="+sid+"&ssid="+ssid;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, this::handlePostResponse, this::showError);

        // A queue made for this single request is stopped once it finishes, with a response or an
        // error.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(request);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Below 100 covers a download still running, one not yet started, and one that
                // failed.
                if (downloadPercent < 100){
                    AlertDialog.Builder builder = new AlertDialog.Builder(ViewPDF.this);
                    builder.setMessage("Sure ! Data not downloaded yet.");

                    // Add the buttons
                    builder.setPositiveButton("Yes", (dialog, which) -> {
                        // the download may not have started yet
                        if (pdfFile != null) {
                            pdfFile.delete();
                        }
                        finish();
                    });
                    builder.setNegativeButton("Cancel", (dialog, which) -> {
                        // Dismiss the dialog
                        dialog.cancel();
                    });

                    // Show the dialog
                    builder.show();
                }else {
                    finish();
                }
            }
        });
    }
}
