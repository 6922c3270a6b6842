/*
 * Shows the how-to-use screen with a native banner and a full-screen interstitial that opens as
 * soon as it loads. onCreate assigns the banner container before loading the banner, then starts
 * the interstitial behind a non-cancelable progress dialog. A five-second timer closes the dialog
 * if it is still open and drops the interstitial reference, so an ad that loads after that is not
 * shown. onDestroy releases the banner and any interstitial still referenced.
 */
package com.oblalix.lte4gmode.App_cont;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;

public class HowTOUseActivity extends AppCompatActivity {
    /**
     * Shown while the interstitial loads; either an ad callback or the timeout dismisses it.
     */
    private ProgressDialog  progressDialog;
    /**
     * Null after dismissal, error, timeout or destroy; onAdLoaded checks it to decide whether to
     * show.
     */
    private InterstitialAd interstitialAd;

    private NativeBannerAd nativeBannerAd;
    /**
     * Has to be assigned before loadNativeBannerAd, as onCreate does.
     */
    private NativeAdLayout nativeBannerAdContainer;
    private LinearLayout nativeAdView;


    private void loadNativeBannerAd(final Context context) {
        nativeBannerAd = new NativeBannerAd(context,context.getString(R.string.fb_banner_native));
        nativeBannerAd.setAdListener(new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("diversity","onError: "+adError.getErrorMessage());
                CardView cardView=  findViewById(R.id.cv_native_ad);
                cardView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("divrsity","onAdLoaded: "+ad);
                CardView cardView=  findViewById(R.id.cv_native_ad);
                cardView.setVisibility(View.VISIBLE);
                // Skips stale callbacks whose ad is not the one currently in the field.
                if(nativeBannerAd==null || nativeBannerAd!=ad){
                    return;
                }
                showNativeBannerAd(context, nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Request an ad
        nativeBannerAd.loadAd();
    }
    private void showNativeBannerAd(Context context,NativeBannerAd nativeBannerAd) {
        // Unregister the previous ad
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container
        nativeBannerAdContainer.removeAllViews();
        // Inflate the Ad view.
        LayoutInflater inflater = LayoutInflater.from(context);
        // The container supplies layout params only; addView on the next line attaches the view.
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.fb_banner_native_ads, nativeBannerAdContainer, false);
        nativeBannerAdContainer.addView(nativeAdView);

        // Create the Ad Choices icon
        RelativeLayout adChoicesContainer = nativeAdView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, nativeBannerAdContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Set the Text.
        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconViewContainer = nativeAdView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());
        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(nativeAdView, nativeAdIconViewContainer, clickableViews);
    }
    /**
     * Whichever happens first decides the outcome. A load shows the ad and closes the dialog, and
     * an error closes the dialog. The timer closes the dialog and nulls the field, so a later load
     * is dropped.
     */
    private void loadInterstitialAd() {
        progressDialog = new ProgressDialog(this, R.style.FbAdDialogStyle);
        progressDialog.setMessage("Loading Ads..");
        progressDialog.show();
        // A Handler created with no arguments binds to the current thread's Looper, here the main
        // thread, so run() executes on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Still showing means neither onAdLoaded nor onError has dismissed it within 5000
                // ms.
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                    interstitialAd=null;
                }
            }
        },5000); //time in milisecond

        // Back cannot close it, so the timer or an ad callback is the only way out.
        progressDialog.setCancelable(false);

        interstitialAd =new InterstitialAd(this,
                getString(R.string.fb_interstitial));
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void  onInterstitialDisplayed(final Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd=null;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.i("hr","onError:n "+adError.getErrorCode()+" "+adError.getErrorMessage());
                interstitialAd=null;
                progressDialog.dismiss();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // After a timeout the field is null, so a late load returns here without showing
                // anything.
                if (interstitialAd==null || !interstitialAd.isAdLoaded()){
                    return;
                }
                progressDialog.dismiss();
                interstitialAd.show();

            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_touse);
        nativeBannerAdContainer = findViewById(R.id.native_banner_ad_container);
        loadNativeBannerAd(this);
        loadInterstitialAd();

        ((ImageView)findViewById(R.id.imageViewBackButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field may already be null after dismissal, an error or the timeout.
        if(interstitialAd!=null){
            interstitialAd.destroy();
            interstitialAd =null;
        }
        // The banner is created in onCreate, so it is non-null by the time the activity is
        // destroyed.
        nativeBannerAd.destroy();
    }

}
