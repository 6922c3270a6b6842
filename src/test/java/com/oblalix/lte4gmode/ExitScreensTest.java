/*
 * Checks the exit screen against the test promo server and the cached exit list. It covers what
 * the grid and the exit dialog show after a good, failed, false-status or broken fetch, and the
 * offline path through exit_json. It also covers Back, Yes and No, and the thank-you and privacy
 * screens they lead to. Each test writes the answers it needs with serve or cache before it starts
 * a screen.
 */
package com.oblalix.lte4gmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblalix.lte4gmode.SplashExit.activities.S_ExitActivity;
import com.oblalix.lte4gmode.SplashExit.activities.S_ThankyouActivity;
import com.oblalix.lte4gmode.SplashExit.activities.S_WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import config.AppConfig;
import model.AppItem;

public class ExitScreensTest extends AppTestBase {

    @Test
    public void exitScreenReplacesTheHeldListByTheFreshOneAndCachesIt() throws Exception {
        // A list already held in AppConfig.exitApps must be replaced, not added to, by the fetched
        // one: two cells, the second being Fresh2.
        AppConfig.exitApps = new ArrayList<>();
        AppConfig.exitApps.add(new AppItem("Held", "", "https://example.com/held"));
        serve(EXIT_LIST, listJson("Fresh1", "Fresh2"));
        S_ExitActivity screen = start(S_ExitActivity.class);
        RecyclerView grid = screen.findViewById(R.id.rvApplist);
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals("Fresh2", ((TextView) grid.getChildAt(1).findViewById(R.id.txtName)).getText().toString());
        // Each card's width is the screen width divided by 3.2, truncated to int by the cast.
        assertEquals((int) (screen.getResources().getDisplayMetrics().widthPixels / 3.2),
                grid.getChildAt(0).findViewById(R.id.cv_main).getLayoutParams().width);
        // The cache holds the raw body, which fetch ends with a newline.
        assertEquals(listJson("Fresh1", "Fresh2") + "\n", cached("exit_json"));
        assertEquals(View.GONE, screen.findViewById(R.id.exit_dialog).getVisibility());
    }

    @Test
    public void aFailedFetchLeavesAnEmptyGridAndShowsTheDialog() throws Exception {
        // Nothing is served for EXIT_LIST here, so the fetch fails. The adapter is empty, the
        // dialog shows and nothing is cached.
        S_ExitActivity screen = start(S_ExitActivity.class);
        waitFor(() -> screen.findViewById(R.id.exit_dialog).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rvApplist)).getAdapter().getItemCount());
        assertEquals("", cached("exit_json"));
    }

    @Test
    public void aFalseStatusOrBrokenAnswerIsAFailureAndIsNotCached() throws Exception {
        // A false status and a JSON text cut short both fail in readAnswer before caching or
        // setting links, so exit_json stays empty and acLink stays null.
        for (String answer : new String[]{listJson("A").replace("\"status\":true", "\"status\":false"), "{\"status\":true,"}) {
            serve(EXIT_LIST, answer);
            S_ExitActivity screen = start(S_ExitActivity.class);
            waitFor(() -> screen.findViewById(R.id.exit_dialog).getVisibility() == View.VISIBLE);
            assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rvApplist)).getAdapter().getItemCount());
        }
        assertEquals("", cached("exit_json"));
        assertNull(AppConfig.acLink);
    }

    @Test
    public void offlineShowsTheCachedExitListOrTheDialogWithoutACache() throws Exception {
        // Offline, the screen reads exit_json, and a cached list fills both the grid and
        // AppConfig.exitApps.
        setOnline(false);
        cache("exit_json", listJson("Cached"));
        S_ExitActivity screen = start(S_ExitActivity.class);
        RecyclerView grid = screen.findViewById(R.id.rvApplist);
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals("Cached", AppConfig.exitApps.get(0).getName());
        assertEquals(View.GONE, screen.findViewById(R.id.exit_dialog).getVisibility());

        // An empty cache and a list with no apps both show the dialog at once.
        for (String json : new String[]{"", listJson()}) {
            cache("exit_json", json);
            S_ExitActivity empty = start(S_ExitActivity.class);
            assertEquals(View.VISIBLE, empty.findViewById(R.id.exit_dialog).getVisibility());
        }
    }

    @Test
    public void offlineFalseStatusChangesNothing() {
        setOnline(false);
        // A cached answer with a false status sets no adapter, keeps the dialog hidden and leaves
        // acLink unset.
        cache("exit_json", listJson("A").replace("\"status\":true", "\"status\":false"));
        S_ExitActivity screen = start(S_ExitActivity.class);
        assertNull(((RecyclerView) screen.findViewById(R.id.rvApplist)).getAdapter());
        assertEquals(View.GONE, screen.findViewById(R.id.exit_dialog).getVisibility());
        assertNull(AppConfig.acLink);
    }

    @Test
    public void backRevealsTheDialogAndNeverLeaves() {
        setOnline(false);
        cache("exit_json", listJson("Cached"));
        S_ExitActivity screen = start(S_ExitActivity.class);
        // The first Back shows the exit dialog; Back again keeps the screen open.
        screen.onBackPressed();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.exit_dialog).getVisibility());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void yesOpensTheThankYouScreenAndNoJustCloses() {
        S_ExitActivity screen = start(S_ExitActivity.class);
        // Yes starts S_ThankyouActivity and finishes; No finishes without starting anything.
        tap(screen.getWindow(), "Yes");
        assertEquals(S_ThankyouActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        S_ExitActivity other = start(S_ExitActivity.class);
        tap(other.getWindow(), "No");
        assertNull(nextStarted());
        assertTrue(other.isFinishing());
    }

    @Test
    public void thankYouScreenClosesTheAppAfterAPause() {
        S_ThankyouActivity screen = Robolectric.buildActivity(S_ThankyouActivity.class).setup().get();
        // The close is posted for 2000 ms, so it has not run at 1900 and has run by 2100.
        advance(1900);
        assertFalse(screen.isFinishing());
        advance(200);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void webScreenShowsThePrivacyLink() {
        AppConfig.privacyLink = "https://example.com/privacy";
        S_WebActivity screen = Robolectric.buildActivity(S_WebActivity.class).setup().get();
        // The WebView is the whole content, so it is the first child of android.R.id.content.
        WebView web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/privacy", shadowOf(web).getLastLoadedUrl());
    }
}
