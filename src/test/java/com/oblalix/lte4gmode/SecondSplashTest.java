/*
 * Checks the second splash screen under Robolectric: its shuffled horizontal row of promo apps,
 * the native and banner ads, the interstitial's loading dialog, the offline cache, and what each
 * button and Back do. Tests read the static lists and links in AppConfig, which the screen fills
 * from served or cached promo JSON, and use the shared base helpers to serve responses, switch
 * connectivity and tap views by their text.
 */
package com.oblalix.lte4gmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.NativeAdLayout;
import com.oblalix.lte4gmode.App_cont.HomeActivity;
import com.oblalix.lte4gmode.SplashExit.activities.S_ExitActivity;
import com.oblalix.lte4gmode.SplashExit.activities.S_SecondSplashActivity;
import com.oblalix.lte4gmode.SplashExit.activities.S_WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import config.AppConfig;

public class SecondSplashTest extends AppTestBase {

    @Test
    public void onlineShowsTheShuffledAppRowTheAdsAndFetchesTheExitList() throws Exception {
        serve(SPLASH_LIST, listJson("Alpha", "Beta", "Gamma"));
        serve(EXIT_LIST, listJson("Exit1", "Exit2"));
        S_SecondSplashActivity screen = start(S_SecondSplashActivity.class);
        RecyclerView row = screen.findViewById(R.id.rv_splash_apps);
        // The row and the exit list come from separate served lists, so the test polls until both
        // have landed.
        waitFor(() -> row.getChildCount() == 3 && AppConfig.exitApps.size() == 2);

        Set<String> names = new HashSet<>();
        // Names go into a set because the row order is shuffled; equal tops for all three children
        // show they sit on a single horizontal line.
        for (int i = 0; i < 3; i++) {
            names.add(((TextView) row.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
            assertEquals(row.getChildAt(0).getTop(), row.getChildAt(i).getTop());
        }
        assertEquals(Set.of("Alpha", "Beta", "Gamma"), names);
        // Each card is the screen width divided by 3.5, truncated to int: a 320 px wide screen
        // gives 91 px.
        assertEquals((int) (screen.getResources().getDisplayMetrics().widthPixels / 3.5),
                row.getChildAt(0).findViewById(R.id.cv_main).getLayoutParams().width);
        NativeAdLayout nativeAd = screen.findViewById(R.id.native_ad_container);
        // The large native ad shows its body text and the banner shows its call-to-action text.
        assertEquals("Sample ad body", ((TextView) nativeAd.findViewById(R.id.native_ad_body)).getText().toString());
        NativeAdLayout banner = screen.findViewById(R.id.native_banner_ad_container);
        assertEquals("Install", ((TextView) banner.findViewById(R.id.native_ad_call_to_action)).getText().toString());
        // the Facebook interstitial loaded, so its loading dialog is gone
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loadingDialogBlocksUntilTheInterstitialAnswersOrFails() throws Exception {
        // failLoads is set before create so the interstitial's load answers with an error.
        com.facebook.ads.AdSettings.failLoads = true;
        Robolectric.buildActivity(S_SecondSplashActivity.class).create();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The dialog cannot be cancelled, so the user cannot skip the wait.
        assertFalse(shadowOf(loading).isCancelable());
        // Once the clock moves on, the posted error callback runs and the failure alone closes the
        // dialog.
        advance(1);
        assertFalse(loading.isShowing());
    }

    @Test
    public void offlineShowsTheCachedSplashList() throws Exception {
        setOnline(false);
        cache("splash_json", listJson("Cached1", "Cached2"));
        S_SecondSplashActivity screen = start(S_SecondSplashActivity.class);
        RecyclerView row = screen.findViewById(R.id.rv_splash_apps);
        waitFor(() -> row.getChildCount() == 2);
        // The cached JSON also supplies acLink, not just the list entries.
        assertEquals("https://example.com/more", AppConfig.acLink);
    }

    @Test
    public void startOpensHomeAndMoreOpensTheAcLinkOrToasts() {
        S_SecondSplashActivity screen = start(S_SecondSplashActivity.class);
        tap(screen.getWindow(), "Start");
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // With acLink unset, More shows the internet toast; once a link is set and the device is
        // online it opens that link; offline it shows the toast even with a link.
        tap(screen.getWindow(), "More");
        assertEquals("Please Check Internet Connenction", ShadowToast.getTextOfLatestToast());

        AppConfig.acLink = "https://example.com/more";
        tap(screen.getWindow(), "More");
        assertEquals("https://example.com/more", nextStarted().getDataString());

        setOnline(false);
        ShadowToast.reset();
        tap(screen.getWindow(), "More");
        assertEquals("Please Check Internet Connenction", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateOpensTheMarketOrToastsWithoutAStore() {
        S_SecondSplashActivity screen = start(S_SecondSplashActivity.class);
        tap(screen.getWindow(), "Rate");
        // Rate opens the store page for the app's own package id.
        assertEquals("market://details?id=com.oblalix.lte4gmode", nextStarted().getDataString());

        // With checkActivities on, no app handles the market link, so Rate falls back to the
        // internet toast.
        shadowOf(app).checkActivities(true);
        tap(screen.getWindow(), "Rate");
        assertEquals("Please Check Internet Connenction", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyOpensTheWebScreenOnlyOnline() {
        S_SecondSplashActivity screen = start(S_SecondSplashActivity.class);
        // privacyLink is set before tapping so the online branch has a link to open.
        AppConfig.privacyLink = "https://example.com/privacy";
        tap(screen.getWindow(), "Privacy");
        assertEquals(S_WebActivity.class.getName(), nextStarted().getComponent().getClassName());

        setOnline(false);
        tap(screen.getWindow(), "Privacy");
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOpensTheExitScreenForResultAndAnOkResultFinishes() {
        S_SecondSplashActivity screen = start(S_SecondSplashActivity.class);
        // Back does not finish the screen; it starts the exit screen under request code 3.
        screen.onBackPressed();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        Intent exit = started.intent;
        assertEquals(S_ExitActivity.class.getName(), exit.getComponent().getClassName());

        // Only RESULT_OK from the exit screen finishes this one; a cancel leaves it open.
        shadowOf(screen).receiveResult(exit, Activity.RESULT_CANCELED, null);
        assertFalse(screen.isFinishing());
        shadowOf(screen).receiveResult(exit, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }
}
