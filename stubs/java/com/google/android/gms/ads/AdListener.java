// Stand-in for the Google Mobile Ads SDK, which cannot be had here: plain, loads at once, shows nothing.
package com.google.android.gms.ads;

/**
 * Only the two load callbacks; the SDK's AdListener also has onAdOpened, onAdClosed and others.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
