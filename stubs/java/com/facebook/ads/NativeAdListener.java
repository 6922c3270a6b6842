// Stand-in for the Audience Network SDK's NativeAdListener callbacks.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
