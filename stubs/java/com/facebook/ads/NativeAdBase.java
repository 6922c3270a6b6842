// Stand-in for the Audience Network SDK's native ad base: lets the app's code run here; no ads are fetched.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdBase implements Ad {
    private NativeAdListener listener;

    public NativeAdBase(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (AdSettings.failLoads) listener.onError(this, new AdError(1001, "No fill"));
            else listener.onAdLoaded(this);
        });
    }

    public void unregisterView() {
    }

    public void destroy() {
        listener = null;
    }

    public String getAdCallToAction() {
        return "Install";
    }

    public boolean hasCallToAction() {
        return true;
    }

    /**
     * These texts are fixed even before any load, whereas the SDK returns the loaded ad's own
     * fields.
     */
    public String getAdvertiserName() {
        return "Sample advertiser";
    }

    public String getAdSocialContext() {
        return "Sample social context";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }
}
