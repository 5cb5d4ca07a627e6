// Stand-in for the Google Mobile Ads SDK, which cannot be had here: plain, loads at once, shows nothing.
package com.google.android.gms.ads;

public class AdRequest {
    /** How many of the next loads (banner or interstitial) fail; only a test sets it. */
    public static int failNextLoads = 0;

    /**
     * Not in the SDK: with failNextLoads at 2, the next two calls return true and later ones
     * false.
     */
    public static boolean takeFailure() {
        if (failNextLoads > 0) {
            failNextLoads--;
            return true;
        }
        return false;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
