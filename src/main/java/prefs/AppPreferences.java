package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings (alarm levels and flags), kept in the app's SharedPreferences.
 */
public class AppPreferences {

    private static AppPreferences instance;
    private SharedPreferences preferences;

    /**
     * One instance, bound to the preferences of the context given last.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences();
        }
        instance.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return instance;
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }
}
