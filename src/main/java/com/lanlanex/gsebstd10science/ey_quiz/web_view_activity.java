/*
 * Shows the page given in the "key" extra in a WebView with JavaScript and pinch zoom, plus a
 * bottom bar for forward, back and reload. Links pass through handleUrl: store, messenger, social,
 * mail and phone links go to an outside app by ACTION_VIEW, and all others load in the same view.
 * Downloads are also handed to an outside app, and a progress bar follows page loading. Back press
 * closes the screen instead of stepping back through page history.
 */
package com.lanlanex.gsebstd10science.ey_quiz;

import com.lanlanex.gsebstd10science.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class web_view_activity extends AppCompatActivity {
    WebView webView;
    ProgressBar progressBar;
    /**
     * Set only from the "key" extra in onCreate.
     */
    String targetUrl;

    // === METHOD FOR NAVIGATION LOGIC ===
    private boolean handleNavigationItem(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.forward_i) {
            if (webView.canGoForward()) {
                webView.goForward();
            } else {
                Toast.makeText(getApplicationContext(), "Reached to the Maximum", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.backward_i) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                Toast.makeText(getApplicationContext(), "Reached to the Minimum", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.refresh_i) {
            webView.reload();
            Toast.makeText(getApplicationContext(), "Refreshing", Toast.LENGTH_SHORT).show();
        }
        return true; // Return true to indicate the item was handled
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // Any exception during setup is swallowed, including the one thrown by isEmpty when the
        // "key" extra is missing and getString returns null; the bottom bar and back handling
        // below are still attached.
        try {

            // Initialize the views
            progressBar = findViewById(R.id.progress);
            webView = findViewById(R.id.web_view);
            Bundle extras = getIntent().getExtras();

            // WEBVIEW SETTINGS
            webView.getSettings().setBuiltInZoomControls(true);
            // Pinch zoom stays on while the on-screen zoom buttons are hidden.
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setJavaScriptEnabled(true);

            // DOWNLOAD LISTENER
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // The WebView does not fetch the file itself; a Gujarati notice is shown and
                    // the link is opened by whatever app handles ACTION_VIEW.
                    Toast.makeText(web_view_activity.this, "આપ ફાઈલ ડાઉનલોડ કરવા જઈ રહ્યા છો. ફાઈલ ડાઉનલોડ થયા બાદ જોઈ શકાશે.", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });

            // WEBCHROMECLIENT
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    progressBar.setProgress(newProgress);
                    // The bar is visible while loading and hidden once progress reaches 100.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            });
            // WEBCHROMECLIENT

            // WEBVIEW CLIENT
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Both the older string overload and the newer request overload route to
                    // handleUrl, so links are handled the same on every API level.
                    return handleUrl(url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return handleUrl(request.getUrl().toString());
                }

                // store, messenger, social, mail and phone links go to outside apps
                private boolean handleUrl(String url) {
                    if (url.startsWith("https://play.google.com/") ||
                            url.startsWith("https://telegram.me/") ||
                            url.startsWith("https://t.me/") ||
                            url.startsWith("https://chat.whatsapp.com/") ||
                            url.startsWith("https://api.whatsapp.com/") ||
                            url.startsWith("mailto:") ||
                            url.startsWith("tel:") ||
                            url.startsWith("https://www.instagram.com/")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } else {
                        webView.loadUrl(url);
                    }
                    // Returning true tells the WebView not to load the link itself; internal pages
                    // load only through the loadUrl call above.
                    return true;
                }
            });
            // WEBVIEW CLIENT
            if (extras != null) {
                targetUrl = extras.getString("key");
                // An empty url leaves the view unloaded.
                if (!(targetUrl.isEmpty())){
                // This prefix list is shorter than handleUrl's, so the short Telegram and WhatsApp
                // API links given here load inside the WebView. Links that do match open outside,
                // and a fixed home page is loaded in the view behind them.
                if(targetUrl.startsWith("https://play.google.com/") ||
                        targetUrl.startsWith("https://telegram.me/") ||
                        targetUrl.startsWith("https://chat.whatsapp.com/") ||
                        targetUrl.startsWith("mailto:") ||
                        targetUrl.startsWith("tel:") ||
                        targetUrl.startsWith("https://www.instagram.com/")){
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)));
                    webView.loadUrl("https://home-page.example/");
                }else {
                    webView.loadUrl(targetUrl);
                }}
            }

        } catch (Exception e) {
        }
        // BOTTOM NAV
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);

        bottomNavigationView.setOnNavigationItemSelectedListener(item -> this.handleNavigationItem(item));
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Finishes at once, so page history is reachable only through the bottom bar.
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
