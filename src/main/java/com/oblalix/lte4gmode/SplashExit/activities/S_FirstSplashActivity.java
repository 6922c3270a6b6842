/*
 * Runs the first splash screen: a three-column grid of promoted apps, a native banner ad, a
 * one-time "gm" report and a storage permission request. onCreate handles the gm flag, asks for
 * storage permissions and sets up the grid; onResume registers a connectivity receiver that drives
 * onConnectionChanged. When online, it requests the splash list, loads a banner ad and, if
 * AppConfig holds no exit apps, prefetches the exit list for the exit screen; results come back
 * through onDataLoaded into AppConfig. When offline, it shows the splash list cached under
 * "splash_json".
 */
package com.oblalix.lte4gmode.SplashExit.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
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
import androidx.recyclerview.widget.RecyclerView;

import app.promo.FirstSplashAdapter;
import com.oblalix.lte4gmode.R;
import com.oblalix.lte4gmode.SplashExit.Receiver.S_NetworkChangeReceiver;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import config.AppConfig;
import decoder.ConfigStrings;
import loader.AdListLoader;
import model.AppItem;
import task.SendGmTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class S_FirstSplashActivity extends AppCompatActivity implements AdListLoader.AdListListener, View.OnClickListener {

    RecyclerView appList;
    private int launchCount;
    private AdListLoader appLoader;
    private FirstSplashAdapter appAdapter;
    private S_NetworkChangeReceiver networkReceiver;
    String gmStatus;
    /**
     * Static, so every instance of this activity shares it; checkAndFetchGm assigns it before any
     * use.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;
    private NativeBannerAd bannerAd;
    private LinearLayout adContainer;
    private NativeAdLayout adLayout;

    /**
     * Destroys any earlier ad before creating a new one, so repeated connectivity changes keep
     * only one live ad. The listener draws only when the callback's ad is still the current
     * bannerAd, so a replaced ad's late callback is not rendered.
     */
    private void loadBannerAd(final Context context) {
        if (bannerAd != null) bannerAd.destroy();
        bannerAd = new NativeBannerAd(context, context.getString(R.string.fb_banner_native));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("divrsity","onAdLoaded: "+ad);
                ((CardView)findViewById(R.id.cv_native_ad)).setVisibility(View.VISIBLE);
                if (bannerAd == null || bannerAd != ad) { return; }
                showBannerAd(context,bannerAd);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("diversity","onError: "+adError.getErrorMessage());
                // An error hides the ad card only for the current ad; a replaced ad's error leaves
                // the card alone.
                if (bannerAd == null || bannerAd != ad) { return; }
                ((CardView)findViewById(R.id.cv_native_ad)).setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(Ad ad) { }

            @Override
            public void onLoggingImpression(Ad ad) { }
            @Override
            public void onMediaDownloaded(Ad ad) {}
        };
        bannerAd.setAdListener(nativeAdListener);
        bannerAd.loadAd();
    }
    /**
     * Needs adLayout already set; onConnectionChanged looks it up before loading. The ad's old
     * views are unregistered and the container is cleared so that a repeat load does not stack
     * layouts. The banner layout is then inflated and filled from the ad's metadata.
     */
    private void showBannerAd(Context context, NativeBannerAd nativeBannerAd) {
        nativeBannerAd.unregisterView();
        adLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        adContainer =
                (LinearLayout)
                        inflater.inflate(
                                R.layout.fb_banner_native_ads, adLayout, false);
        adLayout.addView(adContainer);

        // Add the AdChoices icon
        RelativeLayout adChoicesContainer = adContainer.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd,adLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adContainer.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adContainer.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adContainer.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adContainer.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adContainer.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE, so the button keeps its space in the layout when the ad has
        // no call to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button respond to clicks; the icon view is passed
        // on its own as the ad's icon.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeBannerAd.registerViewForInteraction(
                adContainer,
                nativeAdIconView,
                clickableViews);
    }






    /**
     * Builds a new adapter on every call rather than updating the existing one.
     */
    private void showApps(ArrayList<AppItem> allApps) {
        appList.setVisibility(View.VISIBLE);
        appAdapter = new FirstSplashAdapter(S_FirstSplashActivity.this, allApps);
        appList.setAdapter(appAdapter);
    }




    /**
     * Adds the permission to the list only on API 23 or higher and only when it is not yet
     * granted. In that case it returns false when no rationale should be shown. It returns true
     * when the permission is already granted or the API level is below 23.
     */
    private boolean addIfNotGranted(List<String> arr, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            arr.add(permission);
            return !shouldShowRequestPermissionRationale(permission);
        }
        return true;
    }



    /**
     * The stored "gm" string is a three-state flag: absent, "0" for pending, and "1" for sent.
     * When the flag is absent and launchCount is 0, it is written as "0". While online, a "0"
     * starts SendGmTask and sets "1", so the task starts at most once unless preferences are
     * cleared; offline, "0" stays and the next launch tries again.
     */
    private void checkAndFetchGm(String app_id) {

        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        gmStatus = prefs.getString("gm", "");

        if (launchCount == 0 && gmStatus.equals("")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gm", "0");
            // commit writes synchronously, so the read right after it already sees "0".
            editor.commit();

            gmStatus = prefs.getString("gm", "");
        }

        if (AppConfig.isConnected(this)) {

            try {
                if (gmStatus.equals("0")) {
                    new SendGmTask(this.getApplicationContext()).execute(app_id);
                    prefsEditor = prefs.edit();
                    // The flag is set as soon as the task is started, whatever the task's outcome.
                    prefsEditor.putString("gm", "1");
                    prefsEditor.commit();
                }

            } catch (Exception ex) { }

        }
    }

    /**
     * Gathers whichever of read and write storage are still missing and asks for them in one
     * request under code 111, the code onRequestPermissionsResult checks for.
     */
    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> arr = new ArrayList<>();
            List<String> perm_arr = new ArrayList<>();
            if(!addIfNotGranted(perm_arr, Manifest.permission.READ_EXTERNAL_STORAGE)){
                arr.add("Read Storage");
            }
            if(!addIfNotGranted(perm_arr, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                arr.add("Write Storage");
            }
            if (perm_arr.size() > 0){
                // requests permissions
                requestPermissions(perm_arr.toArray(new String[perm_arr.size()]), 111);
            }
        }
    }

    /**
     * Uses the same encoded identifier as the exit screen's splash list; false marks the result as
     * the splash list in onDataLoaded.
     */
    private void loadAppList() {
        String adId = "F45373D5778D7CCB8B881D6CB733CE1AC971FCB0BBA330E33B42EED1F884B2B3";
        appLoader.fetchAppList(this, ConfigStrings.decode(adId), false);
    }

    /**
     * Uses the same encoded identifier as the exit screen's exit list; true routes the result into
     * AppConfig.exitApps only.
     */
    private void loadExitList() {
        String adId = "F45373D5778D7CCB8B881D6CB733CE1A27C3E896EBD9DDF2581C24CB1C803AE1";
        appLoader.fetchAppList(this, ConfigStrings.decode(adId), true);
    }

    /**
     * Works like the exit screen's fallback but reads "splash_json". Unlike that one, it shows
     * nothing and leaves AppConfig.appList untouched when the cache or its "data" array is empty.
     */
    private void loadCachedSplashJson() {
        String json = AppConfig.getString(this, "splash_json");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                if (jsonObj.getBoolean("status")) {

                    if (jsonObj.optString("ac_link") != null && !TextUtils.isEmpty(jsonObj.optString("ac_link"))) {
                        AppConfig.acLink = jsonObj.optString("ac_link");
                    }
                    if (jsonObj.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObj.optString("privacy_link"))) {
                        AppConfig.privacyLink = jsonObj.optString("privacy_link");
                    }

                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    if (jsonArray.length() != 0) {
                        ArrayList<AppItem> allApps = appLoader.parseApps(jsonArray);
                        showApps(allApps);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDataLoaded(ArrayList<AppItem> allApps, boolean isExitList) {
        // A splash result goes into AppConfig.appList and is shown. An exit result is only stored
        // in AppConfig.exitApps for the exit screen. In both cases a null or empty result becomes
        // a new empty list, so the size checks in onConnectionChanged never read null from these
        // results.
        if (!isExitList) {
            if (allApps != null && allApps.size() > 0)
                AppConfig.appList = allApps;
            else
                AppConfig.appList = new ArrayList<>();
            showApps(AppConfig.appList);
        } else {
            AppConfig.exitApps = (allApps != null && allApps.size() > 0) ? allApps : new ArrayList<AppItem>();
        }
    }




    /**
     * Left empty, so back does nothing here; the screen closes only through the start buttons or a
     * denied permission.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            // Both start buttons act the same way: they open the second splash screen and finish
            // this one, which removes it from the back stack.
            case R.id.ll_getstart:
                i = new Intent(S_FirstSplashActivity.this, S_SecondSplashActivity.class);
                startActivity(i);
                finish();
                break;
            case R.id.ll_getstart2:
                i = new Intent(S_FirstSplashActivity.this, S_SecondSplashActivity.class);
                startActivity(i);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.s_activity_first_splash);

        appLoader = new AdListLoader();

        // SendGmTask receives the app name from resources as its argument.
        checkAndFetchGm(getResources().getString(R.string.app_name));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestStoragePermissions();

        appList = (RecyclerView) findViewById(R.id.rvApplist);
        appList.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(S_FirstSplashActivity.this, 3, GridLayoutManager.VERTICAL, false);
        appList.setLayoutManager(gridLayoutManager);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the current banner ad; earlier ones were destroyed in loadBannerAd when they
        // were replaced.
        if (bannerAd != null) bannerAd.destroy();
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        // Only the storage request made with code 111 is handled here; other codes go to the
        // superclass.
        if (code != 111) {
            super.onRequestPermissionsResult(code, permissions, grantResults);
            return;
        }
        // The default is PERMISSION_GRANTED, so a permission absent from the results counts as
        // granted. For example, if only WRITE was requested, READ stays granted and passes the
        // check.
        Map<String, Integer> perms = new HashMap<>();
        // Initial
        perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        // Fill with results
        for (int i = 0; i < permissions.length; i++)
            perms.put(permissions[i], grantResults[i]);
        // Check for storage
        if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission Denied
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Toast.makeText(getApplicationContext(), "My App cannot run without Storage & Microphone Permissions.\nRelaunch My App or allow permissions in Applications Settings",
                        Toast.LENGTH_LONG) .show();
                finish();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        networkReceiver = new S_NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void onConnectionChanged() {
        if (AppConfig.isConnected(this)) {
            loadAppList();
            // adLayout has to be found before loadBannerAd, because showBannerAd draws into it
            // once the ad loads.
            adLayout = (NativeAdLayout) findViewById(R.id.native_banner_ad_container);
            loadBannerAd(this);
            // Assumes AppConfig.exitApps and AppConfig.appList are non-null.
            if (AppConfig.exitApps.size()<= 0) {
                loadExitList();
            }
            // A splash list held from an earlier load is shown at once, and the request above
            // later replaces it through onDataLoaded.
            if (AppConfig.appList.size() > 0) {
                showApps(AppConfig.appList);
            }
            else {
                loadAppList();
            }
        } else {
            // Offline, only the cached splash list is tried; no ad or exit list is requested.
            loadCachedSplashJson();
        }
    }
}
