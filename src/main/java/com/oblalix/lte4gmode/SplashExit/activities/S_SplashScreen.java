/*
 * Shows the first splash for four seconds while an AdMob interstitial loads, then opens
 * S_FirstSplashActivity and finishes. onCreate creates the ad with its listener, requests it, and
 * posts goToFirstSplash with a 4000 ms delay. The ad is shown only if it has loaded by then, over
 * the newly started activity. onDestroy removes the pending callback, and back is ignored.
 */
package com.oblalix.lte4gmode.SplashExit.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.oblalix.lte4gmode.R;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.InterstitialAd;

public class S_SplashScreen extends AppCompatActivity {
    private InterstitialAd interstitial;
    private Handler handler;

    /**
     * Only creates the ad and attaches a listener whose methods just call their superclass; the
     * request is sent separately in requestInterstitialAd.
     */
    private void loadInterstitial(Context context) {

        // Create the interstitial.
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getResources().getString(R.string.admob_interstitial));

        interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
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

    private void requestInterstitialAd() {
        // Create ad request.
        if (interstitial != null) {
            interstitial.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        }
    }

    /**
     * Each branch starts S_FirstSplashActivity; they differ only in whether the loaded ad is
     * shown.
     */
    private void goToFirstSplash() {

        if (interstitial != null) {

            if (interstitial.isLoaded()) {
                // Show the ad if it's ready.
                startActivity(new Intent(S_SplashScreen.this, S_FirstSplashActivity.class));
                interstitial.show();
            } else {

                startActivity(new Intent(S_SplashScreen.this, S_FirstSplashActivity.class));
                // A not-yet-loaded ad is dropped and not shown later.
                interstitial = null;
            }
        } else {
            startActivity(new Intent(S_SplashScreen.this, S_FirstSplashActivity.class));

        }

        // Finishing removes the splash from the back stack, so back from the next screen does not
        // return here.
        finish();
    }

    /**
     * Empty body ignores back, so the user cannot leave during the delay.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.s_activity_splash_screen);

        // Registers the given string as a test device with the Facebook ad settings.
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");


        loadInterstitial(this);
        requestInterstitialAd();

        handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                goToFirstSplash();
            }
        };
        // After 4000 ms the move on happens whether or not the ad has loaded.
        handler.postDelayed(runnable, 4000);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback on this handler, so goToFirstSplash cannot
        // run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
