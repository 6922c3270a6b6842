/*
 * Runs a home screen whose tiles open system settings screens or in-app activities, with ads
 * placed around them. onCreate wires the tiles and the more-apps icon. Each onResume builds a
 * fresh AdMob interstitial, which the battery and information tiles show right after starting
 * their activity, and registers a connectivity receiver that onPause unregisters. The native
 * banner is loaded and then rendered into nativeBannerAdContainer, which must be assigned before a
 * load completes, as initAds does. AppConfig.appList is shared static state: onDataLoaded fills it
 * from the network fetch, parseSplashJson fills it from cached JSON, and the more-apps click reads
 * it to build the promotion dialog.
 */
package com.oblalix.lte4gmode.App_cont;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.oblalix.lte4gmode.App_cont.SSSSSSS.MainActivity;
import com.oblalix.lte4gmode.App_cont.battery.BatteryActivity;
import com.oblalix.lte4gmode.App_cont.hardware_details.HardwareDetailsActivity;
import com.oblalix.lte4gmode.R;
import com.oblalix.lte4gmode.SplashExit.Receiver.S_NetworkChangeReceiver;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.request.RequestOptions;
import config.AppConfig;
import decoder.ConfigStrings;
import loader.AdListLoader;
import model.AppItem;

/**
 * Home screen with shortcut tiles into system settings and in-app screens, plus a native banner,
 * an AdMob interstitial and a cross-promotion dialog fed from AppConfig.appList. As
 * AdListLoader.AdListListener it receives fetched app lists through onDataLoaded.
 */
public class HomeActivity extends AppCompatActivity implements AdListLoader.AdListListener {
    /**
     * Replaced on every onResume, and onPause unregisters the current one, so registrations follow
     * the resume and pause cycle one for one.
     */
    private S_NetworkChangeReceiver networkChangeReceiver;
    private FrameLayout networkButton;
    FrameLayout developerOptionButton;
    /**
     * Created in onCreate; loadAds and parseSplashJson call through it, so they need onCreate to
     * have run first.
     */
    private AdListLoader adListLoader;
    private AppConfig appSettings;
    /**
     * Holds the dialog built by showDialogAd so the button listeners inside it can dismiss it.
     */
    private Dialog dialog;

    private FrameLayout batteryButton;
    private FrameLayout howToUseButton;

    private FrameLayout informationButton,phoneSecretSettingButton;

    private NativeBannerAd nativeBannerAd;
    /**
     * Set in initAds before loadNativeBannerAd; showNativeBannerAd clears and refills it, so it
     * has to be assigned before a banner finishes loading.
     */
    private NativeAdLayout nativeBannerAdContainer;
    private LinearLayout nativeAdView;
    /**
     * Null while no ad is held; the listener from loadInterstitialAd clears it after the ad closes
     * or fails to load.
     */
    private InterstitialAd interstitialAd;

    private FrameLayout hardwareInfoButton;
    /**
     * Does nothing while no interstitial is held. The listener in loadInterstitialAd sets the
     * field back to null in onAdClosed() and on a failed load, so this null check covers those
     * states too.
     */
    private void showInterstitialAd(){
        if(interstitialAd!=null && interstitialAd.isLoaded()){
            interstitialAd.show();
        }
    }

    /**
     * Restores the links and the promotion list from the JSON string stored under "splash_json".
     * An empty or missing string leaves AppConfig untouched.
     */
    private void parseSplashJson() {
        String splash_json = AppConfig.getString(HomeActivity.this, "splash_json");

        if (!TextUtils.isEmpty(splash_json)) {
            try {
                JSONObject object = new JSONObject(splash_json);
                // optString returns an empty string for a missing key, so the isEmpty test is what
                // skips absent or blank links and keeps any earlier value.
                if (object.optString("ac_link") != null && !TextUtils.isEmpty(object.optString("ac_link"))) {
                    AppConfig.acLink = object.optString("ac_link");
                }
                if (object.optString("privacy_link") != null && !TextUtils.isEmpty(object.optString("privacy_link"))) {
                    AppConfig.privacyLink = object.optString("privacy_link");
                }
                // getJSONArray throws when "data" is absent or not an array; the catch then logs
                // it, and the links stored above stay set.
                JSONArray jsonArray = object.getJSONArray("data");
                // An empty array keeps the previous appList rather than clearing it.
                if (jsonArray.length() != 0) {
                    AppConfig.appList = adListLoader.parseApps(jsonArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Creates a new banner for the placement id in resources, attaches a listener and requests it.
     * The listener hides the cv_native_ad card on error and shows it on load, and only a load of
     * the current ad is rendered.
     */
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
               // Drops callbacks for an ad other than the one in the field, such as a stale ad
               // after a later load replaced it. The card is made visible before this check.
               if(nativeBannerAd==null || nativeBannerAd!=ad){
                   return;
               }
               // Uses the context captured from the method parameter.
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
    /**
     * Renders a loaded banner. It clears the container, inflates fb_banner_native_ads into it and
     * adds the AdChoices view. Then it fills the title, social context, sponsored label and
     * call-to-action, and registers the view so taps on the title and button count as ad clicks.
     */
    private void showNativeBannerAd(Context context,NativeBannerAd nativeBannerAd) {
        // Unregister the previous ad
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container
        nativeBannerAdContainer.removeAllViews();
        // Inflate the Ad view.
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false: the container supplies layout params only, and addView on the
        // next line attaches the view.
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
        // INVISIBLE rather than GONE keeps the button's space, so the row layout stays the same
        // with or without a call-to-action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());
        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // The icon container is passed separately as the icon view; the clickable list holds just
        // the title and the button.
        nativeBannerAd.registerViewForInteraction(nativeAdView, nativeAdIconViewContainer, clickableViews);
    }

    /**
     * Shows a dialog promoting one app. The list is shuffled in place, so the caller's list is
     * reordered too, and element 0 supplies the title, icon and link. get(0) needs a non-empty
     * list; the more_Apps click checks the size before calling.
     */
    private void showDialogAd(final ArrayList<AppItem> appItems) {
        dialog = new Dialog(this);
        // Back presses and outside taps don't close it; the dismiss and download buttons do.
        dialog.setCancelable(false);
        // It has to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ad);
        Button dialog_dismiss = dialog.findViewById(R.id.dialog_dismiss);
        Button dialog_download = dialog.findViewById(R.id.dialog_download);


        TextView dialog_ad_text = dialog.findViewById(R.id.dialog_ad_text);
        TextView dialog_ad_title = dialog.findViewById(R.id.dialog_ad_title);
        ImageView dialog_ad_icon = dialog.findViewById(R.id.dialog_ad_icon);
        // Picks a random app each time: [A, B, C] might become [C, A, B], and C is promoted.
        Collections.shuffle(appItems);
        dialog_ad_title.setText(appItems.get(0).getName());
        // The launcher icon shows until the remote icon has loaded.
        Glide.with(HomeActivity.this).load(appItems.get(0).getIcon()).apply(RequestOptions.placeholderOf(R.mipmap.ic_launcher)).into(dialog_ad_icon);

        final Animation shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        // The text keeps shaking while the dialog is open.
        shakeAnimation.setRepeatCount(Animation.INFINITE);
        dialog_download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent("android.intent.action.VIEW");
                // Hands the link to whatever activity handles ACTION_VIEW for that URI, then
                // closes the dialog.
                intent.setData(Uri.parse(appItems.get(0).getLink()));
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog_ad_text.startAnimation(shakeAnimation);
        dialog_dismiss.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds a new AdMob interstitial and starts loading it. It is called from each onResume, so
     * the field is replaced on every return to this screen.
     */
    private void loadInterstitialAd(final Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                super.onAdClosed();
                // Cleared so a used ad is not shown again; showInterstitialAd does nothing until
                // the next onResume loads another.
                interstitialAd = null;
            }

            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed load also leaves the field null, so the tiles simply navigate without
                // an ad.
                interstitialAd = null;
                Log.i("dsityadmobintr", "onAdFailedToLoad: " + errorCode);
            }

            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i("dsityadmobintr", "onAdLeftApplication: ");
            }

            public void onAdOpened() {
                super.onAdOpened();
            }

            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    /**
     * Wires each tile. The settings tiles target system screens that some devices lack.
     * startActivity then throws, and the catch shows a short toast.
     */
    private void setupButtons() {

        developerOptionButton = (FrameLayout) findViewById(R.id.DeveloperOptionButton);
        developerOptionButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"WrongConstant"})
            public void onClick(View view) {
                try {
                    startActivityForResult(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(HomeActivity.this, "Not available in your device", Toast.LENGTH_SHORT).show();
                }
            }
        });
        hardwareInfoButton = (FrameLayout) findViewById(R.id.HardwareInfoButton);
        hardwareInfoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Intent i = new Intent(HomeActivity.this, HardwareDetailsActivity.class);
                startActivity(i);
            }
        });
        phoneSecretSettingButton = (FrameLayout) findViewById(R.id.PhoneSecretSettingButton);
        phoneSecretSettingButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"WrongConstant", "ShowToast"})
            public void onClick(View view) {
                try {
                    Intent intent = new Intent("android.intent.action.MAIN");
                    // Opens a screen inside the system settings package by its explicit component
                    // name.
                    intent.setClassName("com.android.settings", "com.android.settings.UsageStatsActivity");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(HomeActivity.this, "Not available in your device", Toast.LENGTH_SHORT).show();
                }
            }
        });


        batteryButton = (FrameLayout) findViewById(R.id.batteryButton);
        batteryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this, BatteryActivity.class);
                startActivity(i);
                // Called after startActivity, so the ad opens as this tile's navigation begins; if
                // no ad is loaded, only the navigation happens.
                showInterstitialAd();
            }
        });

        networkButton = (FrameLayout) findViewById(R.id.networkButton);
        networkButton.setOnClickListener(new View.OnClickListener() {


            @SuppressLint({"WrongConstant"})
            public void onClick(View view) {

                try {
                    Intent intent = new Intent("android.intent.action.MAIN");
                    // Targets the RadioInfo component of the system settings package by name.
                    intent.setClassName("com.android.settings", "com.android.settings.RadioInfo");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(HomeActivity.this, "Not available in your device", Toast.LENGTH_SHORT).show();
                }
            }
        });
        informationButton = (FrameLayout) findViewById(R.id.information);
        informationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this, MainActivity.class);
                startActivity(i);
                // Same pattern as the battery tile: navigate first, then show any loaded
                // interstitial.
                showInterstitialAd();
            }
        });
        howToUseButton = (FrameLayout) findViewById(R.id.howtouse);
        howToUseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this, HowTOUseActivity.class);
                startActivity(i);
            }
        });
        // Dark status-bar icons. It takes effect only on API 23 and above.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

    }

    /**
     * Starts the remote fetch of the promotion list from the address decoded by ConfigStrings.
     */
    private void loadAds() {
        // The false flag routes the result into AppConfig.appList through onDataLoaded.
        adListLoader.fetchAppList(this, ConfigStrings.decode("F45373D5778D7CCB8B881D6CB733CE1AC971FCB0BBA330E33B42EED1F884B2B3"), false);
    }

    /**
     * isExitList picks the target list: true fills exitApps, false fills appList. A null result is
     * stored as an empty list, so readers such as the more_Apps click can call size() without a
     * null check.
     */
    public void onDataLoaded(ArrayList<AppItem> arrayList, boolean isExitList) {
        // For example, a null exit-list result sets exitApps to an empty list and returns, leaving
        // appList as it was.
        if (isExitList) {
            if (arrayList == null) {
                arrayList = new ArrayList<>();
            }
            AppConfig.exitApps = arrayList;
            return;
        }
        if (arrayList == null) {
            arrayList = new ArrayList<>();
        }
        AppConfig.appList = arrayList;
    }

    /**
     * Sets the layout, asks for permissions, and wires the back icon, the more-apps icon and the
     * tiles. adListLoader is created here, before anything that fetches or parses lists can run.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_home);


        requestStoragePermissions();
        ((ImageView) findViewById(R.id.backk)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        this.adListLoader = new AdListLoader();
        this.appSettings = AppConfig.getInstance(this);

        ((ImageView) findViewById(R.id.more_Apps)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // appList has to be non-null here; an empty list shows a connectivity toast
                // instead of the dialog.
                if (AppConfig.appList.size() > 0) {
                    HomeActivity.this.showDialogAd(AppConfig.appList);
                } else {
                    Toast.makeText(HomeActivity.this, "Please Check Internet Connenction", Toast.LENGTH_SHORT).show();
                }
            }
        });
        setupButtons();

    }

    protected void onPause() {
        super.onPause();
        // Unregisters the receiver registered by the latest onResume.
        unregisterReceiver(this.networkChangeReceiver);
    }

    @SuppressLint({"WrongConstant"})
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only the contacts request from requestContactsPermission, which uses code 79.
        // Other codes, such as 200 from requestStoragePermissions, return here.
        if (requestCode != 79) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as denied.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs each time the screen becomes visible: it reloads the interstitial and registers a new
     * connectivity receiver.
     */
    protected void onResume() {
        super.onResume();
        loadInterstitialAd(this);


        this.networkChangeReceiver = new S_NetworkChangeReceiver(this);
        // Listens for the connectivity-change broadcast with the receiver built on the line above.
        registerReceiver(this.networkChangeReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * requestPermissions is an Activity method from API 23. It asks for storage and contacts
     * together with code 200. If contacts is not granted when it checks, it then goes through
     * requestContactsPermission with code 79.
     */
    @TargetApi(23)
    public void requestStoragePermissions() {
        requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS"}, 200);
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED) {
            ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        } else {
            requestContactsPermission();
        }
    }

    public void requestContactsPermission() {
        // Requests READ_CONTACTS only while the system reports that no rationale is needed; once a
        // rationale should be shown, this method does nothing.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_CONTACTS")) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_CONTACTS"}, 79);
        }
    }

    /**
     * When online, fetches the app list and loads the native banner. Otherwise it falls
     * back to the JSON cached under "splash_json". AppConfig.appList must be non-null for the size
     * check.
     */
    public void initAds() {

        if (AppConfig.isConnected(this)) {
            loadAds();
            // Assigned before loadNativeBannerAd, so showNativeBannerAd finds the container when
            // the banner arrives.
            nativeBannerAdContainer = findViewById(R.id.native_banner_ad_container);
            loadNativeBannerAd(this);

            if (AppConfig.appList.size() <= 0) {
                loadAds();
            }


        } else {
            parseSplashJson();
        }


    }
}
