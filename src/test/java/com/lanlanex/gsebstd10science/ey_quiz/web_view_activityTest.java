/*
 * Tests the in-app browser, which loads the URL from the "key" extra into a WebView and steps
 * through its history from a bottom navigation bar. Robolectric's WebView shadow records loads and
 * history, so the tests call the installed WebViewClient, DownloadListener and WebChromeClient
 * directly and read back what was loaded. Links meant for other apps or schemes, and downloads,
 * leave the WebView as ACTION_VIEW intents, and a start URL of that kind makes the page load a
 * home page instead.
 */
package com.lanlanex.gsebstd10science.ey_quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanlanex.gsebstd10science.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.HostTest;

public class web_view_activityTest extends HostTest {
    /**
     * The URL is passed under "key", the extra the activity reads; setup() runs it to resumed.
     */
    private web_view_activity open(String url) {
        return Robolectric.buildActivity(web_view_activity.class, new Intent().putExtra("key", url)).setup().get();
    }

    private static void assertOpenedOutside(web_view_activity browser, String url) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls check started
        // intents in order; the URL is the failure message.
        Intent outside = shadowOf(browser).getNextStartedActivity();
        assertEquals(url, Intent.ACTION_VIEW, outside.getAction());
        assertEquals(url, outside.getDataString());
    }

    @Test
    public void loadsTheKeyAndTheBottomBarMovesThroughHistory() {
        web_view_activity browser = open("https://news-feed.example/tips.html");
        WebView page = browser.findViewById(R.id.web_view);
        BottomNavigationView bar = browser.findViewById(R.id.bottom_navigation);
        assertEquals("https://news-feed.example/tips.html", shadowOf(page).getLastLoadedUrl());
        // With no history yet, back and forward each toast a limit message instead of navigating.
        bar.setSelectedItemId(R.id.backward_i);
        assertTrue(toastIs("Reached to the Minimum"));
        bar.setSelectedItemId(R.id.forward_i);
        assertTrue(toastIs("Reached to the Maximum"));

        // A true return means the activity took the link itself and loaded it into the same
        // WebView.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://news-feed.example/more.html"));
        assertEquals("https://news-feed.example/more.html", shadowOf(page).getLastLoadedUrl());
        // Two history entries are pushed so going back is possible and the back item calls goBack
        // instead of toasting.
        shadowOf(page).pushEntryToHistory("https://news-feed.example/tips.html");
        shadowOf(page).pushEntryToHistory("https://news-feed.example/more.html");
        bar.setSelectedItemId(R.id.backward_i);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        bar.setSelectedItemId(R.id.refresh_i);
        assertTrue(toastIs("Refreshing"));
    }

    @Test
    public void storeMessengerSocialMailAndPhoneLinksOpenOutside() {
        // A mail link as the start URL is sent outside at once, and the page then shows a home
        // page rather than staying empty.
        web_view_activity browser = open("mailto:help@example.com");
        assertOpenedOutside(browser, "mailto:help@example.com");
        WebView page = browser.findViewById(R.id.web_view);
        assertEquals("https://home-page.example/", shadowOf(page).getLastLoadedUrl());

        WebViewClient client = shadowOf(page).getWebViewClient();
        // Store, messenger, social, mail and phone links are each expected to start an outside
        // viewer.
        for (String url : new String[]{"https://play.google.com/store", "https://telegram.me/x", "https://t.me/x",
                "https://chat.whatsapp.com/x", "https://api.whatsapp.com/x", "mailto:a@b.c", "tel:123",
                "https://www.instagram.com/x"}) {
            client.shouldOverrideUrlLoading(page, url);
            assertOpenedOutside(browser, url);
        }
        // A download is also handed to an outside viewer with its URL rather than fetched in the
        // app.
        shadowOf(page).getDownloadListener().onDownloadStart("https://pdf-host.example/files/chapter1.pdf", "", "", "application/pdf", 1137);
        assertOpenedOutside(browser, "https://pdf-host.example/files/chapter1.pdf");

        // Progress below 100 shows the bar, and reaching 100 hides it.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.progress).getVisibility());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, browser.findViewById(R.id.progress).getVisibility());
    }
}
