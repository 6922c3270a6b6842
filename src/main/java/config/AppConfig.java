package config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import model.AppItem;

/**
 * Promo state shared by the screens: the links and the two lists that AdListLoader fetches
 * (appList with isExitList false, exitApps with isExitList true), the cached JSON and the online
 * check.
 */
public class AppConfig {

    public static String acLink;
    public static String privacyLink;
    public static ArrayList<AppItem> appList = new ArrayList<>();
    public static ArrayList<AppItem> exitApps = new ArrayList<>();

    private static AppConfig instance;

    public static AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * The JSON that AdListLoader cached under key, or "" when there is none.
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(key, "");
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
