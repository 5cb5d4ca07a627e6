/*
 * Loads and shows full-screen interstitial ads and inline banner ads for one activity. The loaded
 * interstitial is held in ad until it is shown or a load fails. loadAd retries once after a
 * failure, and dismissing an ad or failing to show it starts a new load. Banners are placed into
 * the activity's banner_container view on the UI thread.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.lanlanex.gsebstd10science.R;

public class InterstitialAdManager {

    private Activity activity;
    private Context context;

    /**
     * Set by the first failed load and cleared only by a successful one, so after a failed retry,
     * later failures are not retried until some load succeeds.
     */
    private boolean retrying = false;
    private InterstitialAd ad;

    public InterstitialAdManager(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    private void loadAd() {
        // Only exceptions thrown while building the request or starting the load are caught here;
        // load failures arrive later through onAdFailedToLoad.
        try {
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(context, context.getResources().getString(R.string.interstitial_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    Log.d("AdMobInter", "Ad loaded.");
                    ad = interstitialAd;
                    retrying = false;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.e("AdMobInter", "Ad failed to load: " + loadAdError.getMessage());
                    ad = null;

                    if (!retrying) {
                        retrying = true;
                        Log.d("AdMobInter", "Retrying ad load...");
                        // One immediate retry: the flag is already true when this retry's own
                        // failure arrives, so the chain stops there.
                        loadAd();
                    }
                }
            });

        } catch (Exception e) {
            Log.e("AdMobInter", "Exception during ad request", e);
        }
    }

    public void requestAd() {
        loadAd();
    }

    public boolean isAdLoaded() {
        // True from onAdLoaded until the ad is shown or a later load fails.
        return ad != null;
    }

    public void showBannerAd() {
        final AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(context.getResources().getString(R.string.banner_ad_unit_id));

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.w("AdMobInter", "AdMob Banner failed, trying ADX...");

                // The fallback view uses the same banner unit id and request, and it is placed
                // right away without waiting for its own load result.
                final AdView adxAdView = new AdView(context);
                adxAdView.setAdSize(AdSize.BANNER);
                adxAdView.setAdUnitId(context.getResources().getString(R.string.banner_ad_unit_id));

                adxAdView.loadAd(adRequest);

                activity.runOnUiThread(() -> placeAdxBanner(adxAdView));
            }

            private void placeBanner(AdView adView) {
                LinearLayout bannerContainer = activity.findViewById(R.id.banner_container);
                if (bannerContainer != null) {
                    // Clearing the container first keeps a single banner in it; if the layout has
                    // no such view, nothing is placed.
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(adView);
                }
            }

            private void placeAdxBanner(AdView adView) {
                LinearLayout bannerContainer = activity.findViewById(R.id.banner_container);
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(adView);
                }
            }

            @Override
            public void onAdLoaded() {
                activity.runOnUiThread(() -> placeBanner(adView));
            }
        });
    }

    public void showInterstitialAd() {
        if (ad != null) {
            ad.show(activity);

            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d("AdMobInter", "Ad dismissed.");
                    loadAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.d("AdMobInter", "Ad failed to show: " + adError.getMessage());
                    Toast.makeText(activity, "Ad failed to show. Retrying...", Toast.LENGTH_SHORT).show();
                    loadAd();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d("AdMobInter", "Ad shown.");
                    // Once shown the ad is cleared, so a second call before the next load takes
                    // the else branch and requests a new ad.
                    ad = null;
                }
            });
        } else {
            // The user is told and a new load starts; when that ad arrives it is only stored, not
            // shown.
            Log.d("AdMobInter", "Ad not loaded yet. Requesting again.");
            Toast.makeText(activity, "Ad not ready. Requesting again...", Toast.LENGTH_SHORT).show();
            loadAd();
        }
    }
}
