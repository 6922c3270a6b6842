package task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import decoder.ConfigStrings;

/**
 * Sends the app id once to the promo server in the background. The answer is not read.
 */
public class SendGmTask extends AsyncTask<String, Void, Void> {

    public SendGmTask(Context context) {
    }

    @Override
    protected Void doInBackground(String... appIds) {
        try {
            URL url = new URL(ConfigStrings.decode("gm") + "?app_id=" + URLEncoder.encode(appIds[0], "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
