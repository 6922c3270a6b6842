/*
 * Runs the second splash screen. On create it requests a Facebook full-screen ad behind a progress
 * dialog that closes itself after five seconds, sets up a one-row horizontal app list and builds a
 * translucent dialog. Each resume registers a connectivity receiver and requests an AdMob
 * interstitial, which is shown only after the user opens the home screen or presses back. loadAds
 * picks where the promoted apps come from: with a connection it fetches the app and sponsor lists
 * through the loader, whose onDataLoaded callback stores them in AppConfig statics; offline it
 * parses cached JSON. Back opens the exit screen with request code 3, and an OK result from it
 * finishes this activity with OK as well.
 */
package com.oblalix.lte4gmode.SplashExit.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblalix.lte4gmode.App_cont.HomeActivity;
import com.oblalix.lte4gmode.R;
import com.oblalix.lte4gmode.SplashExit.Receiver.S_NetworkChangeReceiver;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;
import decoder.ConfigStrings;
import loader.AdListLoader;
import model.AppItem;
import app.promo.SecondSplashAdapter;

/**
 * Acts as the loader's callback target through AdListListener and as the click handler for the
 * start, more, rate and privacy buttons.
 */
public class S_SecondSplashActivity extends AppCompatActivity implements AdListLoader.AdListListener, View.OnClickListener {

    RecyclerView appsRecyclerView;
    private SecondSplashAdapter appsAdapter;
    private Dialog adDialog;
    /**
     * Created in onCreate; every fetch and the offline JSON parse go through this one instance.
     */
    private AdListLoader appListLoader;
    /**
     * Set to null on timeout, dismissal or error, so a late onAdLoaded sees null and does not show
     * the ad.
     */
    private InterstitialAd interstitialAd;
    private ProgressDialog progressDialog;
    RecyclerView.LayoutManager layoutManager;
    private AppConfig appConfig;
    private S_NetworkChangeReceiver networkReceiver;
    /**
     * Replaced on every onResume and set to null after it closes or fails, so
     * showAdmobInterstitial skips it until the next resume loads a new one.
     */
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    /**
     * Assigned in loadAds just before loadNativeBanner; bindNativeBanner depends on it being set
     * by the time the banner loads.
     */
    private NativeAdLayout nativeAdContainer;
    private NativeBannerAd nativeBannerAd;
    private LinearLayout nativeBannerView;

    private void initAppsList() {

        appsRecyclerView = (RecyclerView) findViewById(R.id.rv_splash_apps);
        appsRecyclerView.setHasFixedSize(true);
        // A grid with a span count of 1 in horizontal orientation gives a single scrolling row of
        // app items.
        layoutManager = new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false);
        appsRecyclerView.setLayoutManager(layoutManager);
    }

    private void initAdDialog() {
        adDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        adDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key can cancel the dialog, but touches outside it cannot.
        adDialog.setCancelable(true);
        adDialog.setCanceledOnTouchOutside(false);
        final WindowManager.LayoutParams lp1 = adDialog.getWindow().getAttributes();
        lp1.windowAnimations = R.style.DialogAnimation;
        adDialog.setContentView(R.layout.s_ad_dialog);
    }

    private void showAdmobInterstitial() {

        // Shows nothing if the ad was never created, was cleared by a close or a failure, or has
        // not finished loading; there is no retry here.
        if (adMobInterstitial != null) {
            if (adMobInterstitial.isLoaded()) {
                adMobInterstitial.show();
            }
        }

    }

    private void loadFacebookInterstitial() {

        progressDialog = new ProgressDialog(this, R.style.FbAdDialogStyle);
        progressDialog.setMessage("Loading Ads..");
        progressDialog.show();
        // Acts as a timeout: if the dialog is still up after 5000 ms, meaning the ad has neither
        // loaded nor failed, it is closed and the ad is dropped.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    // Clearing the field makes the guard in onAdLoaded ignore an ad that arrives
                    // after the timeout.
                    interstitialAd = null;
                }
            }
        };
        handler.postDelayed(runnable, 5000);

        // Blocks the back key from closing the dialog, so it closes only on load, error or
        // timeout.
        progressDialog.setCancelable(false);
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd = null;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("hr", "onError:n " + adError.getErrorCode() +  " " + adError.getErrorMessage());
                interstitialAd = null;
                progressDialog.dismiss();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Returns early when the timeout already cleared the field. In that case the
                // progress dialog has already been dismissed.
                if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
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

    private void loadSplashJson() {
        // Reads cached config stored under "splash_json". A missing or empty value skips all
        // parsing.
        String result = AppConfig.getString(S_SecondSplashActivity.this, "splash_json");
        JSONObject jsonObject;
        JSONArray jsonArray;
        if (!TextUtils.isEmpty(result)) {
            try {
                jsonObject = new JSONObject(result);
                // optString returns an empty string for a missing key, so the emptiness check
                // keeps any earlier link instead of overwriting it with blank.
                if (jsonObject.optString("ac_link") != null && !TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                    AppConfig.acLink = jsonObject.optString("ac_link");
                }
                if (jsonObject.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                    AppConfig.privacyLink = jsonObject.optString("privacy_link");
                }
                // getJSONArray throws when "data" is absent. Links set above stay set, and the
                // exception is only printed.
                jsonArray = jsonObject.getJSONArray("data");
                // With an empty array the list is left as it is rather than replaced with nothing.
                if (jsonArray.length() != 0) {
                    ArrayList<AppItem> appList = appListLoader.parseApps(jsonArray);
                    showAppList(appList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadNativeBanner(Context context) {

        nativeBannerAd = new NativeBannerAd(context, context.getString(R.string.fb_banner_native));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("diversity","onError: "+adError.getErrorMessage());
                // Hides the whole card when the banner fails, so no empty frame is left on screen.
                CardView cv = findViewById(R.id.cv_native_ad);
                cv.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("divrsity", "onAdLoaded: "+ad);
                CardView cv = findViewById(R.id.cv_native_ad);
                // The card is made visible before the identity check, so it shows even for a
                // callback the check then ignores.
                cv.setVisibility(View.VISIBLE);
                // Only binds when the callback is for the ad object currently held in the field.
                if(nativeBannerAd == null || nativeBannerAd != ad){
                    return;
                }
                // Inflate Native Banner Ad into Container
                bindNativeBanner(context, nativeBannerAd);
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

    private void bindNativeBanner(Context context, NativeBannerAd nativeBannerAd) {
        // Detaches the ad from any views registered earlier, before new views are inflated for it.
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the Ad view.
        nativeBannerView = (LinearLayout) inflater.inflate(R.layout.fb_banner_native_ads, nativeAdContainer, false);
        nativeAdContainer.addView(nativeBannerView);

        // Create native UI using the ad metadata.
        RelativeLayout adChoicesContainer = nativeBannerView.findViewById(R.id.ad_choices_container);
        // AdOptionsView is the ad network's choices control. It is placed at index 0 of its own
        // container after that container is emptied.
        AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, nativeAdContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Set the Text.
        TextView nativeAdTitle = nativeBannerView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeBannerView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeBannerView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = nativeBannerView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = nativeBannerView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // there is no call to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeBannerAd.registerViewForInteraction(
                nativeBannerView,
                nativeAdIconView,
                clickableViews);
    }

    private void showAppList(ArrayList<AppItem> filteredList) {
        // Shuffles the given list in place. When called with AppConfig.appList, the shared stored
        // order changes on each call.
        Collections.shuffle(filteredList);
        appsRecyclerView.setVisibility(View.VISIBLE);
        appsAdapter = new SecondSplashAdapter(this, filteredList);
        appsRecyclerView.setAdapter(appsAdapter);
    }

    private void loadAdmobInterstitial(Context context) {
        // Create the interstitial.
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        // Unit ID comes from string resources; the request goes out on the next line with a
        // default AdRequest.
        adMobInterstitial.setAdUnitId(context.getResources().getString(R.string.admob_interstitial));
        adMobInterstitial.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // After closing, the ad is dropped, so back or start will not show it again until
                // onResume loads a fresh one.
                adMobInterstitial = null;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed load also clears the field, which makes showAdmobInterstitial a no-op.
                adMobInterstitial = null;
                Log.i("dsityadmobintr", "onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i("dsityadmobintr", "onAdLeftApplication: ");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    private void openMoreLink() {

        try {
            // Uses the link from the cached JSON or other config. A null or empty link gets the
            // connection toast instead of an intent.
            if (AppConfig.acLink != null && !AppConfig.acLink.equals("")) {
                Uri uri = Uri.parse(AppConfig.acLink);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else {
                Toast.makeText(S_SecondSplashActivity.this, "Please Check Internet Connenction", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(S_SecondSplashActivity.this, "Please Check Internet Connenction", Toast.LENGTH_LONG).show();
        }


    }

    private void loadAppList() {

        // The false flag marks this fetch as the main app list; onDataLoaded routes results on
        // that flag.
        appListLoader.fetchAppList(this, ConfigStrings.decode("F45373D5778D7CCB8B881D6CB733CE1AC971FCB0BBA330E33B42EED1F884B2B3"), false);

    }

    private void loadSponsorList() {

        // The true flag marks this as the sponsor fetch, whose result goes to AppConfig.exitApps.
        appListLoader.fetchAppList(this, ConfigStrings.decode("F45373D5778D7CCB8B881D6CB733CE1A27C3E896EBD9DDF2581C24CB1C803AE1"), true);

    }

    @Override
    public void onDataLoaded(ArrayList<AppItem> items, boolean isSponsor) {

        if (isSponsor) {
            // Null results are turned into empty lists so the size checks in loadAds can run
            // without a null check.
            if (items == null) {
                items = new ArrayList<>();
            }
            // The sponsor list is the exit list, which the exit screen shows.
            AppConfig.exitApps = items;
        } else {
            if (items == null) {
                items = new ArrayList<>();
            }
            AppConfig.appList = items;

            // Only the main list is displayed here; the sponsor list is only stored.
            showAppList(AppConfig.appList);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 3 matches the request code used in onBackPressed. An OK result from the exit screen is
        // passed up and this screen closes.
        if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The exit screen starts first and the interstitial, if loaded, is shown over it.
        startActivityForResult(new Intent(S_SecondSplashActivity.this, S_ExitActivity.class), 3);
        showAdmobInterstitial();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_start:
                // Same order as back: start the home screen, then show any loaded interstitial on
                // top of it.
                startActivity(new Intent(S_SecondSplashActivity.this, HomeActivity.class));
                showAdmobInterstitial();
                break;

            case R.id.iv_more:
                if (AppConfig.isConnected(S_SecondSplashActivity.this)) {
                    openMoreLink();
                } else {
                    Toast.makeText(S_SecondSplashActivity.this, "Please Check Internet Connenction", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.iv_rate2:
                openRateApp();
                break;

            case R.id.iv_privacy:
                // Needs both a connection and a privacy link from config; otherwise only a toast
                // is shown.
                if (AppConfig.isConnected(S_SecondSplashActivity.this) && AppConfig.privacyLink != null) {
                    startActivity(new Intent(S_SecondSplashActivity.this, S_WebActivity.class));
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.s_activity_second_splash);
        // Created before any fetch or JSON parse can run, because both use it.
        appListLoader = new AdListLoader();

        appConfig = AppConfig.getInstance(this);

        // Starts the ad request, and its five-second progress dialog, as soon as the layout is
        // set.
        loadFacebookInterstitial();

        initAppsList();

        initAdDialog();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the Facebook interstitial if it is still held. A shown-and-dismissed or failed ad
        // is already null here.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if (nativeBannerAd != null) nativeBannerAd.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Each resume registers a new receiver object,
        // and this removes that one.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        networkReceiver = new S_NetworkChangeReceiver(S_SecondSplashActivity.this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Requests a new AdMob interstitial on every resume, replacing any earlier instance.
        loadAdmobInterstitial(this);
    }

    public void openRateApp() {
        // Opens this package's page through the market scheme. If no app handles it,
        // ActivityNotFoundException is caught and a toast is shown.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(S_SecondSplashActivity.this, "Please Check Internet Connenction", Toast.LENGTH_LONG).show();
        }
    }

    public void loadAds() {
        // The connection decides between network fetches and the cached JSON fallback.
        if (AppConfig.isConnected(this)) {

            loadAppList();
            loadNativeAd(this, (NativeAdLayout) findViewById(R.id.native_ad_container));
            // Must be assigned before loadNativeBanner, because its load callback binds into this
            // container.
            nativeAdContainer = findViewById(R.id.native_banner_ad_container);
            loadNativeBanner(this);

            // Fetches the sponsor list only when none is stored yet.
            if (AppConfig.exitApps.size() <= 0) {
                loadSponsorList();
            }


            // Reuses a stored app list if one exists; otherwise a fetch is started and its result
            // is shown in onDataLoaded.
            if (AppConfig.appList.size() > 0) {
                showAppList(AppConfig.appList);
            } else {
                loadAppList();
            }
        } else {
            // Offline path: links and apps come only from the cached "splash_json" string.
            loadSplashJson();
        }
    }

    public void loadNativeAd(final Context context, final NativeAdLayout container) {
        // Declared final so the listener below can use the same instance in onAdLoaded.
        final NativeAd nativeAd = new NativeAd(this, getString(R.string.fb_native));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("hik's", "onError:n " + adError.getErrorCode() +  " " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {

                nativeAd.unregisterView();

                LayoutInflater layoutInflater = LayoutInflater.from(context);
                // Inflated with the container as parent for layout params but not attached; the
                // next line adds it explicitly.
                LinearLayout adView = (LinearLayout) layoutInflater.inflate(R.layout.s_ad_unit_fb_second_splash, container, false);
                container.addView(adView);

                LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                // The ad choices control is put into the inflated ad layout's own choices
                // container at index 0.
                AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, container);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);

                AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                // Setting the Text
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                // INVISIBLE keeps the button's space when the ad has no call to action.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // You can use the following to specify the clickable areas.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Registers the whole ad view with media and icon views. Only the title and the
                // call-to-action button in the list take clicks.
                nativeAd.registerViewForInteraction(
                        adView,
                        nativeAdMedia,
                        nativeAdIcon,
                        clickableViews);

            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        nativeAd.loadAd();
    }
}
