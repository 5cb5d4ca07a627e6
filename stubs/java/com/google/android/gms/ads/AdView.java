// Stand-in for the Google Mobile Ads SDK, which cannot be had here: plain, loads at once, shows nothing.
// A load answers on the main looper, as the SDK's callbacks do.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize size) {
        setMinimumHeight(size.height);
    }

    /**
     * The ad unit id is ignored here, unlike the SDK.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is fetched here, unlike the SDK; only AdRequest.takeFailure decides whether the load
     * fails.
     */
    public void loadAd(AdRequest request) {
        boolean fails = AdRequest.takeFailure();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (fails) {
                listener.onAdFailedToLoad(new LoadAdError("No fill"));
            } else {
                listener.onAdLoaded();
            }
        });
    }
}
