/*
 * Displays a PDF from the app's private files one page at a time as a bitmap, with previous, next,
 * go-to-page and render-quality controls, and offers an interstitial ad on back. onCreate opens a
 * PdfRenderer on the file named by the fileName extra. Each navigation method updates currentPage
 * and calls renderPage, which does nothing while renderer is null. scale multiplies the page size
 * in points to give the bitmap size and carries over to later pages. The renderer is closed in
 * onDestroy.
 */
package com.lanlanex.gsebstd10science.pdfmanager;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanlanex.gsebstd10science.R;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.IOException;

public class DisplayPDF extends AppCompatActivity {
    /**
     * Null until loadAd's callback stores a loaded ad, and set back to null once that ad has been
     * shown.
     */
    private InterstitialAd interstitialAd;
    ZoomableImageView pageView;
    PdfRenderer renderer;
    TextView pageIndicator;
    String fileName;
    /**
     * Stays 0 if the file fails to open, which keeps nextPage from moving.
     */
    int pageCount = 0;
    int currentPage = 0;
    /**
     * Bitmap pixels per PDF point; increaseQuality raises it through 2, 4 and 6.
     */
    int scale = 2;

    private void renderPage(int index){
        if (renderer!=null){
            PdfRenderer.Page page = renderer.openPage(index);
            // Page size is in points. Example: a 595 by 842 page at scale 2 gives a 1190 by 1684
            // ARGB_8888 bitmap, about 8 MB; at scale 6 it is 3570 by 5052, about 72 MB.
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth()*scale, page.getHeight()*scale, Bitmap.Config.ARGB_8888);
            // A null clip and a null transform render the whole page stretched over the bitmap.
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            pageView.setImageBitmap(bitmap);
            // PdfRenderer allows only one open page at a time, so the page must be closed before
            // the next renderPage call opens another.
            page.close();
            // The index is zero-based, so the indicator shows it plus one.
            pageIndicator.setText((index+1)+"/"+pageCount);
        }
    }

    private void goToPage(EditText pageNumberInput,DialogInterface dialog,int id){
        String pageNumberText = pageNumberInput.getText().toString();
        int pageNumber;
        try {
            pageNumber = Integer.parseInt(pageNumberText);
        } catch (NumberFormatException e) {
            // Empty or oversized input counts as an invalid page
            pageNumber = 0;
        }
        // Input is one-based. Example: with 10 pages, 10 opens index 9, while 0 or 11 gives the
        // toast.
        if(pageNumber<=pageCount && pageNumber>0){
            currentPage = pageNumber-1;
            renderPage(currentPage);
        }
        else
            Toast.makeText(this,"Invalid Page No.",Toast.LENGTH_SHORT).show();
    }

    private void showPageDialog(View view){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter page no...");
        final EditText pageNumberInput = new EditText(this);
        pageNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(pageNumberInput);
        // The lambda captures the input view, so its text is read only when OK is pressed.
        builder.setPositiveButton("OK", (dialog, which) -> goToPage(pageNumberInput,dialog,which));
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        builder.show();
    }

    private void previousPage(View view){
        if (currentPage>0){
            currentPage--;
            renderPage(currentPage);
        }
    }

    private void nextPage(View view){
        // With pageCount 0 the bound is -1, so currentPage 0 never advances.
        if (currentPage<pageCount-1){
            currentPage++;
            renderPage(currentPage);
        }
    }

    private void increaseQuality(View view){
        // Scale goes 2, 4, 6; at 6 only the toast appears. The new scale also applies to pages
        // rendered later.
        if (scale<6){
            scale+=2;
            renderPage(currentPage);
            Toast.makeText(this, "HQ - " +scale+" Level", Toast.LENGTH_SHORT).show();
        }
        else
            Toast.makeText(this, "Full in HQ", Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_pdf);

        //Load Ad
        loadAd();

        Intent intent = getIntent();
        fileName = intent.getStringExtra("fileName");
        // The permission request runs asynchronously and its result is not awaited, so the file is
        // opened below whatever the answer.
        requestStoragePermission();


        ImageButton previousBtn = findViewById(R.id.previous_button);
        ImageButton nextBtn = findViewById(R.id.next_button);
        ImageButton increaseQualityBtn = findViewById(R.id.quality_button);
        pageIndicator = findViewById(R.id.page_indicator);
        pageView = findViewById(R.id.pdf_page_view);
        // Resolves fileName inside the app's private files directory. If the file is missing,
        // opening it throws, the catch shows the error, and renderer stays null.
        File file = this.getFileStreamPath(fileName);
        try{
            // PdfRenderer takes ownership of this descriptor and closes it when the renderer is
            // closed.
            ParcelFileDescriptor fileDescriptor = this.getContentResolver().openFileDescriptor(Uri.fromFile(file),"r");
            renderer = new PdfRenderer(fileDescriptor);
            pageCount = renderer.getPageCount();
            currentPage = 0;
            renderPage(currentPage);
        }
        catch (IOException e){
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }

        //GoTo PageNo.
        pageIndicator.setOnClickListener(this::showPageDialog);

        //Next & Previous
        previousBtn.setOnClickListener(this::previousPage);
        nextBtn.setOnClickListener(this::nextPage);
        increaseQualityBtn.setOnClickListener(this::increaseQuality);

        //Handle onBackPressed
        getOnBackPressedDispatcher().addCallback(DisplayPDF.this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Handle the back button event
                if (isAdReady())
                    showAd();
                // The activity finishes on every back press, whether or not an ad was started.
                finish();
            }
        });

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // renderer is null when opening failed, so it is closed only if it was created.
        if(renderer!=null){
            renderer.close();
        }

    }

    /**
     * Loading is asynchronous; until onAdLoaded runs, isAdReady returns false and back skips the
     * ad.
     */
    public void loadAd(){
        // Create an AdRequest object
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load an interstitial ad
        InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        interstitialAd = null;
                    }
                });

    }

    public boolean isAdReady() {
        // Return whether the ad is ready
        if (interstitialAd != null) {
            return true;
        } else {
            // Ad is not ready
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
            return false;
        }
    }

    /**
     * Only on API 33 and later, and only when write access is not granted, are the two storage
     * permissions requested; the answer is not read in this class.
     */
    public void requestStoragePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            if(ContextCompat.checkSelfPermission(DisplayPDF.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(DisplayPDF.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},100);
            }
        }
    }

    /**
     * Callers must check isAdReady first, because interstitialAd is dereferenced directly.
     */
    public void showAd(){
        // Show the loaded ad and log its full-screen events
        interstitialAd.show(this);
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Log.d("TAG", "The ad was dismissed.");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                Log.d("TAG", "The ad failed to show.");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                // Drop the reference so the same ad is not shown again.
                interstitialAd = null;
                Toast.makeText(DisplayPDF.this,"Please wait...",Toast.LENGTH_LONG).show();
                Log.d("TAG", "The ad was shown.");
            }
        });

    }
}
