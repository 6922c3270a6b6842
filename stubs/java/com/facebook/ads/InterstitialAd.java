// Stand-in for the Audience Network SDK's InterstitialAd: lets the app's code run here; no ads are fetched or shown.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AdSettings.failLoads) {
                if (listener != null) listener.onError(this, new AdError(1001, "No fill"));
            } else {
                loaded = true;
                if (listener != null) listener.onAdLoaded(this);
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Unlike the SDK, no ad opens here, so onInterstitialDismissed never follows this call.
     */
    public boolean show() {
        if (listener != null) listener.onInterstitialDisplayed(this);
        return true;
    }
}
