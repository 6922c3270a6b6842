/*
 * Drives the home screen and the screens it opens under Robolectric, checking the promo list fetch
 * and its offline cache, the More apps dialog, the settings and in-app tiles, the permission
 * answers and the network receiver. Each test brings a screen up through the helpers of the shared
 * base class (serve, cache, setOnline, start, waitFor, tap, nextStarted) and then reads back
 * views, toasts, started intents and AppConfig's static appList. Several checks assume that
 * appList starts each test empty, as the receiver test's check for zero shows.
 */
package com.oblalix.lte4gmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.AdSettings;
import com.oblalix.lte4gmode.App_cont.HomeActivity;
import com.oblalix.lte4gmode.App_cont.HowTOUseActivity;
import com.oblalix.lte4gmode.App_cont.SSSSSSS.MainActivity;
import com.oblalix.lte4gmode.App_cont.battery.BatteryActivity;
import com.oblalix.lte4gmode.App_cont.hardware_details.HardwareDetailsActivity;
import com.oblalix.lte4gmode.SplashExit.Receiver.S_NetworkChangeReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import config.AppConfig;

public class HomeScreensTest extends AppTestBase {

    /**
     * Reads the text of a view by id; it throws if the id is absent on that screen or if the view
     * is not a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void onlineHomeFetchesTheAppListAndShowsTheBanner() throws Exception {
        serve(SPLASH_LIST, listJson("Alpha", "Beta"));
        HomeActivity home = start(HomeActivity.class);
        // The list is filled after start returns, so the test polls rather than asserting at once.
        waitFor(() -> AppConfig.appList.size() == 2);
        // The banner title shows the ad's advertiser name, so a match shows the native ad callback
        // ran and filled the card.
        assertEquals("Sample advertiser", text(home, R.id.native_ad_title));
        // The stored splash_json is the served body plus a trailing newline, so the expected text
        // appends one.
        assertEquals(listJson("Alpha", "Beta") + "\n", cached("splash_json"));
    }

    @Test
    public void offlineHomeReadsTheCachedSplashList() throws Exception {
        // With the network off, the single entry named Cached can only come from the splash_json
        // cache written before start.
        setOnline(false);
        cache("splash_json", listJson("Cached"));
        start(HomeActivity.class);
        assertEquals("Cached", AppConfig.appList.get(0).getName());
    }

    @Test
    public void moreAppsShowsThePromoDialogOrToastsWhenTheListIsEmpty() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        // Nothing is served, so once pending work ends the list is still empty and More apps takes
        // the toast branch.
        finishFetches();
        tap(home.getWindow(), "More apps");
        assertEquals("Please Check Internet Connenction", ShadowToast.getTextOfLatestToast());

        serve(SPLASH_LIST, listJson("Alpha"));
        // initAds is called directly to fetch the now-served one-entry list again without
        // restarting the screen.
        home.initAds();
        waitFor(() -> AppConfig.appList.size() == 1);
        tap(home.getWindow(), "More apps");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Alpha", ((TextView) dialog.findViewById(R.id.dialog_ad_title)).getText().toString());
        // A non-null animation shows the dialog set its text view animating when it opened.
        assertTrue(dialog.findViewById(R.id.dialog_ad_text).getAnimation() != null);
        tap(dialog.getWindow(), "Download");
        // Download opens the entry's own link and closes the dialog in the same tap.
        assertEquals("https://example.com/Alpha", nextStarted().getDataString());
        assertTrue(!dialog.isShowing());

        // A second open builds a new dialog, read through getLatestDialog, and Dismiss only closes
        // it.
        tap(home.getWindow(), "More apps");
        tap(ShadowDialog.getLatestDialog().getWindow(), "Dismiss");
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void systemTilesOpenSettingsScreensOrToastWhenMissing() {
        HomeActivity home = start(HomeActivity.class);
        tap(home.getWindow(), "Developer options");
        // Developer options is started for a result, so it is read from the for-result queue, not
        // from nextStarted.
        ShadowActivity.IntentForResult developer = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("android.settings.APPLICATION_DEVELOPMENT_SETTINGS", developer.intent.getAction());
        tap(home.getWindow(), "Phone secret settings");
        assertEquals("com.android.settings.UsageStatsActivity", nextStarted().getComponent().getClassName());
        tap(home.getWindow(), "Network");
        assertEquals("com.android.settings.RadioInfo", nextStarted().getComponent().getClassName());

        // checkActivities(true) makes Robolectric refuse intents that no installed activity
        // handles, which sends every tile into its not-available toast.
        shadowOf(app).checkActivities(true);
        for (String tile : new String[]{"Developer options", "Phone secret settings", "Network"}) {
            // The toast record is cleared each round so a toast left by the previous tile cannot
            // pass the check.
            ShadowToast.reset();
            tap(home.getWindow(), tile);
            assertEquals("Not available in your device", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void appTilesOpenTheInAppScreensAndBackLeaves() {
        HomeActivity home = start(HomeActivity.class);
        // The two arrays pair by index: tapping tiles[i] must start screens[i].
        String[] tiles = {"Hardware info", "Battery", "Information", "How to use"};
        Class<?>[] screens = {HardwareDetailsActivity.class, BatteryActivity.class, MainActivity.class, HowTOUseActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            tap(home.getWindow(), tiles[i]);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        tap(home.getWindow(), "Back");
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeAsksForPermissionsThenContactsAndToastsOnlyAContactsDenial() {
        HomeActivity home = start(HomeActivity.class);
        // Home asks for its permissions at start under request code 79.
        assertEquals(79, shadowOf(home).getLastRequestedPermission().requestCode);
        ShadowToast.reset();

        // Request code 200 is ignored and a READ_CONTACTS grant under 79 stays silent; code 79
        // with empty arrays, which Android sends when a prompt is cancelled, shows the denial
        // toast.
        home.onRequestPermissionsResult(200, new String[0], new int[0]);
        assertNull(ShadowToast.getTextOfLatestToast());
        home.onRequestPermissionsResult(79, new String[]{"android.permission.READ_CONTACTS"}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowToast.getTextOfLatestToast());
        home.onRequestPermissionsResult(79, new String[0], new int[0]);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hardwareDetailsShowsTheBuildFieldsBehindTheLoadingDialogAndBackCloses() {
        // Only create runs first, so the loading dialog can be caught while still showing, before
        // the main looper runs the work that fills the screen.
        ActivityController<HardwareDetailsActivity> controller = Robolectric.buildActivity(HardwareDetailsActivity.class).create();
        HardwareDetailsActivity screen = controller.get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Idling the main looper runs the posted work, which dismisses the dialog and fills the
        // build fields.
        assertTrue(!loading.isShowing());
        assertEquals(Build.MODEL, text(screen, R.id.model));
        // Numeric Build fields are shown as their plain decimal strings.
        assertEquals(Build.VERSION.SDK_INT + "", text(screen, R.id.apilevel));
        assertEquals(Build.TIME + "", text(screen, R.id.buildTime));
        assertEquals(Build.FINGERPRINT, text(screen, R.id.fingerPrint));
        assertEquals("Sample advertiser", text(screen, R.id.native_ad_title));
        controller.start().resume().visible();
        tap(screen.getWindow(), "Back");
        assertTrue(screen.isFinishing());

        // A screen destroyed straight after create must take its loading dialog down with it.
        Robolectric.buildActivity(HardwareDetailsActivity.class).create().destroy();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void informationAndHowToUseShowTheBannerHideItOnErrorAndCloseOnBack() {
        for (Class<? extends Activity> type : new Class[]{MainActivity.class, HowTOUseActivity.class}) {
            // failLoads is static, so it is reset at the top of each round; otherwise the second
            // screen would start with the failure left by the first.
            AdSettings.failLoads = false;
            Activity screen = Robolectric.buildActivity(type).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("Sample advertiser", text(screen, R.id.native_ad_title));
            tap(screen.getWindow(), "Back");
            assertTrue(screen.isFinishing());

            AdSettings.failLoads = true;
            Activity failed = Robolectric.buildActivity(type).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // When the native ad fails to load, the whole ad card is hidden with GONE, not just
            // left empty.
            assertEquals(View.GONE, failed.findViewById(R.id.cv_native_ad).getVisibility());
        }
    }

    @Test
    public void networkReceiverForwardsOnlyToTheScreenThatRegisteredIt() throws Exception {
        setOnline(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
        cache("splash_json", listJson("Cached"));
        // A receiver built with no screen has nothing to forward to, so the cached list stays
        // unloaded.
        new S_NetworkChangeReceiver().onReceive(home, new Intent());
        assertEquals(0, AppConfig.appList.size());
        // The receiver built with home reloads the cached list even though onReceive gets a null
        // context.
        new S_NetworkChangeReceiver(home).onReceive(null, new Intent());
        assertEquals(1, AppConfig.appList.size());
    }
}
