/*
 * Covers the first part of the launch chain under Robolectric: the timed launcher screen, the
 * first splash's three-column grid of promo apps and its offline cache rules, the gm preference
 * flag, the storage permission check, and the buttons that move on to the second splash. Checks
 * read the list from RecyclerView children and the AppConfig statics, and read the gm flag from
 * the shared preferences file named after the package.
 */
package com.oblalix.lte4gmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblalix.lte4gmode.SplashExit.activities.S_FirstSplashActivity;
import com.oblalix.lte4gmode.SplashExit.activities.S_SecondSplashActivity;
import com.oblalix.lte4gmode.SplashExit.activities.S_SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import config.AppConfig;

public class SplashScreensTest extends AppTestBase {

    /**
     * Reads the name label of a laid-out child, so the position must be an item that is on screen.
     */
    private static String nameAt(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.txtName)).getText().toString();
    }

    /**
     * Gives null while the gm flag has never been written.
     */
    private String gmFlag() {
        return app.getSharedPreferences(app.getPackageName(), 0).getString("gm", null);
    }

    @Test
    public void splashIgnoresBackThenOpensTheFirstSplashAfterFourSeconds() {
        // setup runs the full lifecycle so the delayed jump gets scheduled.
        S_SplashScreen splash = Robolectric.buildActivity(S_SplashScreen.class).setup().get();
        splash.onBackPressed();
        // At 3.9 s nothing has started and the earlier Back press has not finished the screen; 200
        // ms more (4.1 s in all) starts the first splash and finishes this one.
        advance(3900);
        assertFalse(splash.isFinishing());
        assertNull(nextStarted());

        advance(200);
        assertEquals(S_FirstSplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstSplashOnlineShowsTheSplashListInThreeColumnsAndFetchesTheExitList() throws Exception {
        serve(SPLASH_LIST, listJson("Alpha", "Beta", "Gamma", "Delta"));
        serve(EXIT_LIST, listJson("Exit1"));
        S_FirstSplashActivity screen = start(S_FirstSplashActivity.class);
        RecyclerView list = screen.findViewById(R.id.rvApplist);
        // Four children and one exit entry mean both the splash list and the exit list have
        // arrived.
        waitFor(() -> list.getChildCount() == 4 && AppConfig.exitApps.size() == 1);

        assertEquals("Alpha", nameAt(list, 0));
        assertEquals("Delta", nameAt(list, 3));
        // With three columns, items 0 and 2 share a row top and item 3 wraps onto a lower row.
        assertEquals(list.getChildAt(0).getTop(), list.getChildAt(2).getTop());
        assertTrue(list.getChildAt(3).getTop() > list.getChildAt(0).getTop());
        assertEquals("Exit1", AppConfig.exitApps.get(0).getName());
        assertEquals(listJson("Alpha", "Beta", "Gamma", "Delta") + "\n", cached("splash_json"));
        assertEquals("https://example.com/more", AppConfig.acLink);
        assertEquals("Sample advertiser", ((TextView) screen.findViewById(R.id.native_ad_title)).getText().toString());
        // An online start sets gm to 1.
        assertEquals("1", gmFlag());
        // back is ignored
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void promoCardShowsNameAndPlaceholderAndOpensItsLinkOrToasts() throws Exception {
        serve(SPLASH_LIST, listJson("Alpha"));
        S_FirstSplashActivity screen = start(S_FirstSplashActivity.class);
        RecyclerView list = screen.findViewById(R.id.rvApplist);
        waitFor(() -> list.getChildCount() == 1);
        View card = list.getChildAt(0);
        // Cards are a third of the screen width by integer division: a 320 px wide screen gives
        // 106 px.
        assertEquals(screen.getResources().getDisplayMetrics().widthPixels / 3, card.findViewById(R.id.cv_main).getLayoutParams().width);
        // The logo arrives after the card is laid out, so the test polls for a drawable.
        waitFor(() -> ((ImageView) card.findViewById(R.id.imgLogo)).getDrawable() != null);

        tap(screen.getWindow(), "Alpha");
        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/Alpha", opened.getDataString());

        // With checkActivities on and nothing able to open the link, the tap shows the Google Play
        // toast instead.
        shadowOf(app).checkActivities(true);
        tap(screen.getWindow(), "Alpha");
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstSplashOfflineShowsTheCachedSplashList() throws Exception {
        setOnline(false);
        cache("splash_json", listJson("Cached1", "Cached2"));
        S_FirstSplashActivity screen = start(S_FirstSplashActivity.class);
        RecyclerView list = screen.findViewById(R.id.rvApplist);
        waitFor(() -> list.getChildCount() == 2);
        // The second cached entry lands at position 1, so the list order is kept offline.
        assertEquals("Cached2", nameAt(list, 1));
        assertEquals("https://example.com/privacy", AppConfig.privacyLink);
    }

    @Test
    public void firstSplashOfflineShowsNothingForAFalseStatusEmptyDataOrNoCache() throws Exception {
        setOnline(false);
        // Three bad caches are tried: status false, a list with no entries and an empty string;
        // each must leave the list with no adapter at all.
        for (String json : new String[]{listJson("A").replace("\"status\":true", "\"status\":false"), listJson(), ""}) {
            cache("splash_json", json);
            S_FirstSplashActivity screen = start(S_FirstSplashActivity.class);
            finishFetches();
            assertNull(((RecyclerView) screen.findViewById(R.id.rvApplist)).getAdapter());
        }
    }

    @Test
    public void gmFlagGoesFromUnsetToPendingOfflineThenToSentOnceOnline() throws Exception {
        setOnline(false);
        Robolectric.buildActivity(S_FirstSplashActivity.class).create();
        // Offline starts write 0 and a repeat offline start keeps it at 0; the first online start
        // moves it to 1.
        assertEquals("0", gmFlag());
        Robolectric.buildActivity(S_FirstSplashActivity.class).create();
        assertEquals("0", gmFlag());

        setOnline(true);
        Robolectric.buildActivity(S_FirstSplashActivity.class).create();
        assertEquals("1", gmFlag());
    }

    @Test
    public void firstSplashAsksForMissingStoragePermissionsAndClosesOnDenial() {
        S_FirstSplashActivity screen = start(S_FirstSplashActivity.class);
        // The storage prompt is raised at start under request code 111.
        assertEquals(111, shadowOf(screen).getLastRequestedPermission().requestCode);

        // A granted write permission leaves the screen open; a denied read permission shows the
        // toast and finishes the screen.
        screen.onRequestPermissionsResult(111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(screen.isFinishing());

        screen.onRequestPermissionsResult(111, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("My App cannot run without Storage"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bothGetStartedButtonsOpenTheSecondSplash() {
        // Both labels must lead to the second splash, each tried on a fresh screen.
        for (String word : new String[]{"Get Started", "Start"}) {
            Activity screen = start(S_FirstSplashActivity.class);
            tap(screen.getWindow(), word);
            assertEquals(S_SecondSplashActivity.class.getName(), nextStarted().getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
    }
}
