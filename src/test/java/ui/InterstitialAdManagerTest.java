/*
 * Exercises InterstitialAdManager in a real QuizSubCategory activity against the stubbed ads SDK.
 * It checks that the banner lands in banner_container and that an interstitial loads, shows and
 * loads again. AdRequest.failNextLoads scripts how many of the next loads fail, which drives the
 * retry and fallback paths. The main looper is idled after each call so that anything the manager
 * posted has run. Outcomes are read from isAdLoaded, the container's children, the "AdMobInter"
 * log and the latest toast.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanlanex.gsebstd10science.R;
import com.lanlanex.gsebstd10science.ey_quiz.QuizSubCategory;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.HostTest;

public class InterstitialAdManagerTest extends HostTest {
    /**
     * Built with setup(), so the layout is inflated and banner_container exists before any ad
     * call.
     */
    private final QuizSubCategory activity = Robolectric.buildActivity(QuizSubCategory.class).setup().get();
    private final InterstitialAdManager ads = new InterstitialAdManager(activity, activity);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerGoesIntoItsContainerAndTheInterstitialIsShownThenReloaded() {
        ads.showBannerAd();
        ads.requestAd();
        idle();
        LinearLayout container = activity.findViewById(R.id.banner_container);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertTrue(ads.isAdLoaded());

        ads.showInterstitialAd();
        idle();
        assertTrue(adLog().containsAll(List.of("Ad shown.", "Ad dismissed.")));
        // Loaded again after the dismissal, which is the reload the test name promises.
        assertTrue(ads.isAdLoaded());
    }

    @Test
    public void failedBannerIsReplacedByTheFallback() {
        LinearLayout container = activity.findViewById(R.id.banner_container);
        AdRequest.failNextLoads = 1;
        ads.showBannerAd();
        idle();
        // The one failure takes the banner, yet the container still holds one view, the fallback
        // logged just above.
        assertEquals(1, container.getChildCount());
        assertTrue(adLog().contains("AdMob Banner failed, trying ADX..."));
    }

    @Test
    public void aFailedLoadIsRetriedOnceOnly() {
        AdRequest.failNextLoads = 1;
        ads.requestAd();
        idle();
        // One failure: the first load fails, the retry succeeds.
        assertTrue(ads.isAdLoaded());

        InterstitialAdManager unlucky = new InterstitialAdManager(activity, activity);
        AdRequest.failNextLoads = 3;
        unlucky.requestAd();
        idle();
        assertFalse(unlucky.isAdLoaded());
        // Trace with 3: the first load fails (2 left), the single retry fails (1 left) and no
        // third try is made, so 1 remains.
        assertEquals(1, AdRequest.failNextLoads);

        unlucky.showInterstitialAd();
        // With one scripted failure left, showing an unloaded ad toasts and asks again; that
        // request leaves the ad still not loaded.
        assertTrue(toastIs("Ad not ready. Requesting again..."));
        idle();
        assertFalse(unlucky.isAdLoaded());
        unlucky.showInterstitialAd();
        idle();
        // This show's request finds no scripted failures left and loads the ad.
        assertTrue(unlucky.isAdLoaded());
    }
}
