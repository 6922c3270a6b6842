package com.oblalix.lte4gmode;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.facebook.ads.AdSettings;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import config.AppConfig;
import promoserver.PromoServer;

/**
 * Shared set-up: the promo server stand-in on a folder of lists that each test writes, the app's
 * static promo state cleared, and the host's part (connectivity, clock, waiting for fetches).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String SPLASH_LIST = "F45373D5778D7CCB8B881D6CB733CE1AC971FCB0BBA330E33B42EED1F884B2B3";
    static final String EXIT_LIST = "F45373D5778D7CCB8B881D6CB733CE1A27C3E896EBD9DDF2581C24CB1C803AE1";

    static File lists;
    static HttpServer server;
    Application app;
    private NetworkInfo online;

    @Before
    public void setUpHost() throws Exception {
        if (server == null) {
            lists = Files.createTempDirectory("lists").toFile();
            server = PromoServer.start(lists, 0);
        }
        for (File file : lists.listFiles()) {
            file.delete();
        }
        System.setProperty("promo.server", "http://127.0.0.1:" + server.getAddress().getPort());
        AppConfig.acLink = null;
        AppConfig.privacyLink = null;
        AppConfig.appList = new ArrayList<>();
        AppConfig.exitApps = new ArrayList<>();
        AdSettings.failLoads = false;
        app = RuntimeEnvironment.getApplication();
        online = connectivity().getActiveNetworkInfo();
    }

    /** Lets the fetches this test started answer within it, not in the next test. */
    @After
    public void tearDownHost() throws InterruptedException {
        finishFetches();
        AdSettings.failLoads = false;
    }

    /** A list answer in the promo server's format, one app per name. */
    static String listJson(String... names) {
        StringBuilder data = new StringBuilder();
        for (String name : names) {
            data.append(data.length() == 0 ? "" : ",").append("{\"name\":\"").append(name)
                    .append("\",\"icon\":\"http://127.0.0.1:1/").append(name).append(".png\",\"link\":\"https://example.com/")
                    .append(name).append("\"}");
        }
        return "{\"status\":true,\"ac_link\":\"https://example.com/more\",\"privacy_link\":\"https://example.com/privacy\",\"data\":[" + data + "]}";
    }

    static void serve(String id, String json) throws Exception {
        Files.write(new File(lists, id + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    void cache(String key, String json) {
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString(key, json).commit();
    }

    String cached(String key) {
        return AppConfig.getString(app, key);
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    void setOnline(boolean isOnline) {
        shadowOf(connectivity()).setActiveNetworkInfo(isOnline ? online : null);
    }

    /** Starts a screen as the system does, with the sticky connectivity broadcast it registers for. */
    <T extends Activity> T start(Class<T> screen) {
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Runs the main looper, letting background fetches finish, until done holds (at most 5 s). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the fetches that are under way (serial AsyncTasks) finish and hand on their answers. */
    static void finishFetches() throws InterruptedException {
        CountDownLatch fetchesDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(fetchesDone::countDown);
        fetchesDone.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps a control as a user does: scrolls its word into view, then touches the word's middle through the window. */
    static void tap(Window window, String word) {
        View root = window.getDecorView();
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !view.isShown() || !((TextView) view).getText().toString().equals(word));
        assertTrue("no word " + word + " shown", !found.isEmpty());
        View label = found.get(0);
        label.requestRectangleOnScreen(new Rect(0, 0, label.getWidth(), label.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        label.getLocationInWindow(at);
        float x = at[0] + label.getWidth() / 2f, y = at[1] + label.getHeight() / 2f;
        assertTrue(word + " is off the screen", x >= 0 && y >= 0 && x < root.getWidth() && y < root.getHeight());
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
