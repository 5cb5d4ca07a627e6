package ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import i1.d_2;
import i1.h_2;
import i1.k_2;
import i1.l_2;

import resources.Ids;
import resources.Strings;

import u1.b_2;

public class InterstitialAdManager {

    private Activity activity;
    private Context context;

    /**
     * Allows one automatic reload after a failure. It is cleared only when a load succeeds, so
     * after a failed retry no further automatic retries happen until the next success.
     */
    private boolean retrying = false;
    private u1.a_2 ad;

    public InterstitialAdManager(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    private void loadAd() {
        try {
            i1.g_2 adRequest = new i1.g_2.a_2().g();

            // Loading is asynchronous; ad is set only in the callback, so isAdLoaded stays false
            // until then.
            u1.a_2.load(context, context.getResources().getString(Strings.interstitial_ad_unit_id), adRequest, new b_2() {
                @Override
                public void onAdLoaded(u1.a_2 interstitialAd) {
                    Log.d("AdMobInter", "Ad loaded.");
                    ad = interstitialAd;
                    retrying = false;
                }

                @Override
                public void onAdFailedToLoad(l_2 loadAdError) {
                    Log.e("AdMobInter", "Ad failed to load: " + loadAdError.c());
                    ad = null;

                    if (!retrying) {
                        retrying = true;
                        Log.d("AdMobInter", "Retrying ad load...");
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
        return ad != null;
    }

    public void showBannerAd() {
        final AdView adView = new AdView(context);
        adView.setAdSize(h_2.i);
        adView.setAdUnitId(context.getResources().getString(Strings.banner_ad_unit_id));

        i1.g_2 adRequest = new i1.g_2.a_2().g();
        adView.b(adRequest);

        adView.setAdListener(new d_2() {
            @Override
            public void onAdFailedToLoad(l_2 adError) {
                Log.w("AdMobInter", "AdMob Banner failed, trying ADX...");

                // The fallback uses the same unit id and request, and is placed on the UI thread
                // at once, replacing the container's contents without waiting for its own load
                // result.
                final AdView adxAdView = new AdView(context);
                adxAdView.setAdSize(h_2.i);
                adxAdView.setAdUnitId(context.getResources().getString(Strings.banner_ad_unit_id));

                adxAdView.b(adRequest);

                activity.runOnUiThread(() -> placeAdxBanner(adxAdView));
            }

            private void placeBanner(AdView adView) {
                // If the current layout has no banner container, the banner is dropped without
                // notice.
                LinearLayout bannerContainer = activity.findViewById(Ids.banner_container);
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(adView);
                }
            }

            private void placeAdxBanner(AdView adView) {
                LinearLayout bannerContainer = activity.findViewById(Ids.banner_container);
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(adView);
                }
            }

            @Override
            public void onAdLoaded() {
                // Container changes go through runOnUiThread so they run on the UI thread
                // whichever thread delivers the callback.
                activity.runOnUiThread(() -> placeBanner(adView));
            }
        });
    }

    public void showInterstitialAd() {
        if (ad != null) {
            ad.show(activity);

            ad.setFullScreenContentCallback(new k_2() {
                @Override
                public void b() {
                    Log.d("AdMobInter", "Ad dismissed.");
                    loadAd();
                }

                @Override
                public void c(i1.b_2 adError) {
                    Log.d("AdMobInter", "Ad failed to show: " + adError.c());
                    Toast.makeText(activity, "Ad failed to show. Retrying...", Toast.LENGTH_SHORT).show();
                    loadAd();
                }

                @Override
                public void e() {
                    Log.d("AdMobInter", "Ad shown.");
                    // Cleared once shown so the same ad is never shown twice; the next one comes
                    // from the dismiss or failure callback.
                    ad = null;
                }
            });
        } else {
            Log.d("AdMobInter", "Ad not loaded yet. Requesting again.");
            Toast.makeText(activity, "Ad not ready. Requesting again...", Toast.LENGTH_SHORT).show();
            // Every call without a loaded ad starts another load, even if one is already in
            // flight.
            loadAd();
        }
    }
}
