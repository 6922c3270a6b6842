/*
 * Shows a screen whose layout holds one native banner ad slot and a back button that closes it.
 * onCreate finds the ad host and starts loadAd. The load's listener hides the surrounding card on
 * error. On success it shows the card and passes the ad to showAd, which inflates and binds the ad
 * views. The ad is kept in a field so the listener can check it and onDestroy can release it.
 */
package com.oblalix.lte4gmode.App_cont.SSSSSSS;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.oblalix.lte4gmode.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Host for the inflated ad view; it is set in onCreate before loadAd, because showAd adds to
     * it.
     */
    private NativeAdLayout adLayout;
    private LinearLayout adContainerView;
    /**
     * Current ad: assigned before loading starts, compared with the callback's ad in onAdLoaded,
     * and destroyed in onDestroy.
     */
    private NativeBannerAd nativeBannerAd;

    /**
     * Builds the ad from the placement id in string resources, attaches the listener, then starts
     * an asynchronous load; results arrive only through the listener callbacks.
     */
    private void loadAd(Context mContext) {
        nativeBannerAd = new NativeBannerAd(mContext,mContext.getString(R.string.fb_banner_native));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("diversity", "onError: "+adError.getErrorMessage() );
                // A failed load removes the whole card from the layout with GONE, so no empty
                // frame is left on screen.
                CardView cardView = findViewById(R.id.cv_native_ad);
                cardView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("divrsity", "onAdLoaded: "+ad);
                CardView cardView = findViewById(R.id.cv_native_ad);
                cardView.setVisibility(View.VISIBLE);
                // The card is already visible at this point. The ad is bound only when the
                // callback's ad is the exact object held in the field.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                showAd(mContext,nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        nativeBannerAd.setAdListener(nativeAdListener);
        nativeBannerAd.loadAd();
    }

    private void showAd(Context mContext, NativeBannerAd nativeBannerAd) {

        // Clearing the old registration and the host first lets showAd run again without stacking
        // views or leaving old click targets.
        nativeBannerAd.unregisterView();
        adLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with attachToRoot false so the host's layout params apply, then added
        // explicitly on the next line.
        adContainerView = (LinearLayout) inflater.inflate(R.layout.fb_banner_native_ads, adLayout, false);
        adLayout.addView(adContainerView);

        RelativeLayout adChoicesContainer =  adContainerView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(mContext, nativeBannerAd, adLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle =  adContainerView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext =  adContainerView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel =  adContainerView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView =  adContainerView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adContainerView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the row doesn't shift when the
        // ad has no call to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Only the title and the button take clicks; the icon is passed separately as the ad's
        // icon view.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeBannerAd.registerViewForInteraction(
                adContainerView, nativeAdIconView, clickableViews);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_scrolling);
        adLayout = findViewById(R.id.native_banner_ad_container);
        loadAd(MainActivity.this);

        ImageView backButton = findViewById(R.id.imageViewBackButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Always assigned in onCreate by loadAd, so it is non-null here; this releases the ad.
        nativeBannerAd.destroy();
    }
}
