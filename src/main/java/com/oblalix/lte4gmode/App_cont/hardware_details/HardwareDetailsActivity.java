/*
 * Shows a screen of device build properties and the secure Android ID, and loads two ads alongside
 * them: a native banner placed into a container card, and a full-screen interstitial shown behind
 * a blocking progress dialog. onCreate looks up the ad container first, starts both ad loads,
 * wires the back arrow to finish, looks up the fifteen text views and then fills them through
 * showDeviceInfo. Ad results arrive later through listener callbacks. A 5-second timeout, an error
 * or a dismissal clears the interstitial field, and a later load callback then shows nothing.
 * onDestroy tears down whatever ad objects and dialog remain.
 */
package com.oblalix.lte4gmode.App_cont.hardware_details;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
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

public class HardwareDetailsActivity extends AppCompatActivity {

    /**
     * These fifteen views are assigned in onCreate before showDeviceInfo writes to them, so
     * showDeviceInfo must not be called earlier or it would touch null fields.
     */
    TextView manufacturerView;
    TextView brandView;
    TextView modelView;
    TextView boardView;
    TextView hardwareView;
    TextView serialView;
    TextView androidIdView;
    TextView bootLoaderView;
    TextView userView;
    TextView hostView;
    TextView versionView;
    TextView apiLevelView;
    TextView buildIdView;
    TextView buildTimeView;
    TextView fingerPrintView;
    /**
     * Created in loadInterstitialAd and then read by the timeout, the interstitial listener and
     * onDestroy.
     */
    private ProgressDialog progressDialog;
    /**
     * Set to null by the timeout, by onError and by onInterstitialDismissed; onAdLoaded treats
     * null as a request abandoned, and shows nothing.
     */
    private InterstitialAd interstitialAd;

    private NativeBannerAd bannerAd;
    /**
     * showBannerAd clears and fills this container, so it has to be assigned before the banner
     * load can complete; onCreate assigns it before calling loadBannerAd.
     */
    private NativeAdLayout nativeAdContainer;
    private LinearLayout bannerAdView;

    /**
     * Creates the native banner with the placement id from string resources and starts an
     * asynchronous load. The listener then either collapses the card or makes it visible and
     * renders the ad.
     */
    private void loadBannerAd(final Context context)
    {

        bannerAd = new NativeBannerAd(context, context.getString(R.string.fb_banner_native));
        bannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("diversity", "onError: "+adError.getErrorMessage() );
                // GONE collapses the whole card, so a failed ad leaves no empty space on the
                // screen.
                CardView cv_native=findViewById(R.id.cv_native_ad);
                cv_native.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("divrsity", "onAdLoaded: "+ad );
                CardView cv_native=findViewById(R.id.cv_native_ad);
                cv_native.setVisibility(View.VISIBLE);
                // The card is already visible at this point, but rendering goes ahead only when
                // the callback's ad is the exact object held in bannerAd; a callback for any other
                // ad returns early.
                if (bannerAd == null || bannerAd != ad) {
                    return;
                }
                showBannerAd(context,bannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Request an ad
        bannerAd.loadAd();
    }
    /**
     * Rebuilds the ad view from scratch on each call. It unregisters the previous views, empties
     * the container, inflates a fresh layout, attaches the ad-choices view, fills the text fields
     * and registers click targets.
     */
    private void showBannerAd(Context context,NativeBannerAd adNative) {
        // Unregister last ad
        adNative.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the Ad view.
        bannerAdView = (LinearLayout) inflater.inflate(R.layout.fb_banner_native_ads, nativeAdContainer, false);
        nativeAdContainer.addView(bannerAdView);
        RelativeLayout adChoicesContainer = bannerAdView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(context, adNative, nativeAdContainer);
        adChoicesContainer.removeAllViews();
        // Index 0 places the options view first in its cleared container.
        adChoicesContainer.addView(adOptionsView, 0);
        // Create native UI using the ad metadata.
        TextView nativeAdTitle = bannerAdView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = bannerAdView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = bannerAdView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = bannerAdView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = bannerAdView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(adNative.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // the ad has no call to action.
        nativeAdCallToAction.setVisibility(adNative.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(adNative.getAdvertiserName());
        nativeAdSocialContext.setText(adNative.getAdSocialContext());
        sponsoredLabel.setText(adNative.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button are registered as clickable; the icon view
        // is passed separately as the ad's icon.
        adNative.registerViewForInteraction(
                bannerAdView,
                nativeAdIconView,
                clickableViews);
    }


    /**
     * Reads each value synchronously from Build constants and from the secure settings Android ID,
     * then writes each to its view. Numeric values are turned into text by string concatenation;
     * for example SDK_INT 29 becomes "29", and Build.TIME is the build time in milliseconds since
     * the epoch.
     */
    private void showDeviceInfo() {
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String board = Build.BOARD;
        String hardware = Build.HARDWARE;
        String serialnumber = Build.SERIAL;
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String bootloader = Build.BOOTLOADER;
        String user = Build.USER;
        String host = Build.HOST;
        String version = Build.VERSION.RELEASE;
        String api_level = Build.VERSION.SDK_INT + "";
        String buildId = Build.ID;
        String buildtime = Build.TIME + "";
        String fingerprint = Build.FINGERPRINT;

        manufacturerView.setText(manufacturer);
        brandView.setText(brand);
        modelView.setText(model);
        boardView.setText(board);
        hardwareView.setText(hardware);
        serialView.setText(serialnumber);
        androidIdView.setText(android_id);
        bootLoaderView.setText(bootloader);
        userView.setText(user);
        hostView.setText(host);
        versionView.setText(version);
        apiLevelView.setText(api_level);
        buildIdView.setText(buildId);
        buildTimeView.setText(buildtime);
        fingerPrintView.setText(fingerprint);

    }

    /**
     * Shows a non-cancelable dialog, arms a 5000 ms timeout, then creates and loads the
     * interstitial. The ad is shown only from onAdLoaded, and only if the timeout has not cleared
     * the field first.
     */
    private void loadInterstitialAd() {
        progressDialog = new ProgressDialog(this, R.style.FbAdDialogStyle);
        progressDialog.setMessage("Loading Ads..");
        progressDialog.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // If the dialog is still up after five seconds, the load counts as too slow.
                // Clearing the field makes a late onAdLoaded do nothing.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    interstitialAd = null;

                }
            }
        }, 5000);
        // Back presses cannot close the dialog; only the timeout, onError or onAdLoaded dismiss
        // it.
        progressDialog.setCancelable(false);

        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));

        interstitialAd.setAdListener(new InterstitialAdListener() {


            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }


            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd=null;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("hr","onError:n "+adError.getErrorCode()+" "+adError.getErrorMessage());
                interstitialAd = null;
                progressDialog.dismiss();
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Null means the timeout or onError has already given up, and isAdLoaded guards
                // against an unfinished ad. In either case nothing is shown and the dialog is left
                // as it is.
                if (interstitialAd == null || !interstitialAd.isAdLoaded()) {


                } else {

                    progressDialog.dismiss();
                    interstitialAd.show();
                }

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
    protected void onDestroy() {
        super.onDestroy();
        // The interstitial may already be null from the timeout, error or dismiss paths, so
        // destroy is called only when it is set.
        if (interstitialAd!=null)
        {
            interstitialAd.destroy();
            interstitialAd=null;
        }
        // bannerAd and progressDialog are both assigned in onCreate through loadBannerAd and
        // loadInterstitialAd, so they are non-null here.
        bannerAd.destroy();
        progressDialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware_details);
        // This lookup must come before loadBannerAd, because showBannerAd writes into this
        // container.
        nativeAdContainer=findViewById(R.id.native_banner_ad_container);
        loadBannerAd(this);
        loadInterstitialAd();
        ImageView imageView = findViewById(R.id.imageViewBackButton);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // All view lookups finish before showDeviceInfo runs, since that method writes to every
        // one of these fields.
        boardView = findViewById(R.id.Board);
        androidIdView = findViewById(R.id.android_id);
        apiLevelView = findViewById(R.id.apilevel);
        bootLoaderView = findViewById(R.id.boot_Loader);
        brandView = findViewById(R.id.brand);
        buildTimeView = findViewById(R.id.buildTime);
        buildIdView = findViewById(R.id.bulidID);
        fingerPrintView = findViewById(R.id.fingerPrint);
        hardwareView = findViewById(R.id.hardware);
        hostView = findViewById(R.id.host);
        manufacturerView = findViewById(R.id.manufacturer);
        modelView = findViewById(R.id.model);
        serialView = findViewById(R.id.serial_no);
        userView = findViewById(R.id.user);
        versionView = findViewById(R.id.version);
        showDeviceInfo();

    }
}
