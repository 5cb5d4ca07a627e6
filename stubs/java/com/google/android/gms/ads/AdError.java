// Stand-in for the Google Mobile Ads SDK, which cannot be had here: plain, loads at once, shows nothing.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    /**
     * Message only; the SDK's AdError also takes a code and a domain.
     */
    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
