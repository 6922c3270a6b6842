/*
 * Runs the whole app rather than testing it: it starts the promo server on the folder named by
 * -Dlists, points the app at it through the promo.server property, can cut the network, then
 * follows each explicit screen change from the launcher for a fixed stretch of looper time. It
 * ends by printing the class of the screen left on top and its visible texts, then stops the
 * server.
 */
package com.oblalix.lte4gmode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblalix.lte4gmode.SplashExit.activities.S_SplashScreen;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import promoserver.PromoServer;

/**
 * The start (start.sh), not a test: runs the promo server stand-in on the folder -Dlists, then the
 * launcher under Robolectric as its host would, and prints the screen on top with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer server = PromoServer.start(new File(System.getProperty("lists")), 8080);
        // The property takes the port the returned server reports rather than the literal 8080.
        System.setProperty("promo.server", "http://127.0.0.1:" + server.getAddress().getPort());
        Context app = RuntimeEnvironment.getApplication();
        // -Doffline=true clears the active network, so the app sees no connection.
        if (Boolean.getBoolean("offline")) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        // A sticky broadcast stays readable, so receivers registered later still get the current
        // connectivity state.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        Activity top = Robolectric.buildActivity(S_SplashScreen.class).setup().get();
        // 100 rounds of 100 ms of looper time, about 10 s in all, each with a 20 ms real sleep
        // that gives work on other threads time to finish.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Only intents naming a component are followed, and each new screen is built with its
            // intent so it gets the extras.
            if (next != null && next.getComponent() != null) {
                top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        System.out.println("On top: " + top.getClass().getSimpleName());
        printTexts(top.getWindow().getDecorView());
        server.stop(0);
    }

    private static void printTexts(View view) {
        // Prints only TextViews that are shown and not empty, then walks the children depth first.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
