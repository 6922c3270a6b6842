/*
 * Fetches a promo list over HTTP on an AsyncTask, turns a good JSON answer into AppItem objects
 * and hands them to the calling screen on the main thread. On any failure it hands on null
 * instead. fetch reads the raw body. readAnswer checks status and parses data through parseApps.
 * It then updates the shared AppConfig links and caches the raw answer in the package-named
 * SharedPreferences, where AppConfig.getString reads it back for offline use.
 */
package loader;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import config.AppConfig;
import model.AppItem;

/**
 * Fetches a promo list from the promo server. The answer has the form
 * {"status": true, "ac_link": "...", "privacy_link": "...", "data": [{"name", "icon", "link"}, ...]}.
 */
public class AdListLoader {

    public interface AdListListener {
        void onDataLoaded(ArrayList<AppItem> allApps, boolean isExitList);
    }

    /**
     * Fetches url in the background and hands the list to context, an AdListListener, on the main
     * thread, together with isExitList. A good answer is cached for the offline screens, under
     * "exit_json" for isExitList true and "splash_json" for false, and sets the non-empty links. Any
     * failure hands on null.
     */
    public void fetchAppList(final Context context, final String url, final boolean isExitList) {
        // execute() runs on AsyncTask's serial executor, so fetches started one after another run
        // in turn, not side by side.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // A non-200 answer also comes back as null, so every failure reaches
                    // readAnswer the same way.
                    return fetch(url);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            // Runs on the main thread. context must implement AdListListener, or the cast throws
            // ClassCastException.
            @Override
            protected void onPostExecute(String json) {
                ((AdListListener) context).onDataLoaded(readAnswer(context, json, isExitList), isExitList);
            }
        }.execute();
    }

    public ArrayList<AppItem> parseApps(JSONArray data) throws JSONException {
        ArrayList<AppItem> apps = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject app = data.getJSONObject(i);
            // getString throws JSONException when name, icon or link is missing. That fails the
            // whole list rather than skipping one entry.
            apps.add(new AppItem(app.getString("name"), app.getString("icon"), app.getString("link")));
        }
        return apps;
    }

    private ArrayList<AppItem> readAnswer(Context context, String json, boolean isExitList) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject answer = new JSONObject(json);
            if (!answer.getBoolean("status")) {
                return null;
            }
            // Data is parsed before the links are set and the answer is cached, so an answer with
            // a broken data array changes neither.
            ArrayList<AppItem> apps = parseApps(answer.getJSONArray("data"));
            // optString gives "" for a missing key, so an absent or empty link keeps the value
            // already held.
            if (!TextUtils.isEmpty(answer.optString("ac_link"))) {
                AppConfig.acLink = answer.optString("ac_link");
            }
            if (!TextUtils.isEmpty(answer.optString("privacy_link"))) {
                AppConfig.privacyLink = answer.optString("privacy_link");
            }
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putString(isExitList ? "exit_json" : "splash_json", json).apply();
            return apps;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // A non-200 status returns null rather than throwing, and finally still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, the last one too, gets a newline, so the cached answer is the body
                // plus a trailing "\n".
                body.append(line).append('\n');
            }
            reader.close();
            return body.toString();
        } finally {
            connection.disconnect();
        }
    }
}
