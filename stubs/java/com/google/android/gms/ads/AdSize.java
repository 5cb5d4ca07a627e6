// Stand-in for the Google Mobile Ads SDK, which cannot be had here: plain, loads at once, shows nothing.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    /**
     * Package-private fields, where the SDK offers getWidth() and getHeight().
     */
    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
