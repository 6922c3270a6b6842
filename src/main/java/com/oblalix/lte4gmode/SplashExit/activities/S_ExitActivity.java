/*
 * Shows an exit screen with a three-column grid of promoted apps and a yes/no dialog. On resume it
 * registers a connectivity receiver that calls onConnectionChanged. When online, that method shows
 * any exit apps already held in AppConfig.exitApps and requests a fresh exit list, which arrives
 * in onDataLoaded; when offline, it parses the exit JSON cached under "exit_json". Both paths end
 * in showApps. Yes opens the thank-you screen and finishes; No only finishes.
 */
package com.oblalix.lte4gmode.SplashExit.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.promo.ExitAdapter;
import com.oblalix.lte4gmode.R;
import com.oblalix.lte4gmode.SplashExit.Receiver.S_NetworkChangeReceiver;
import config.AppConfig;
import decoder.ConfigStrings;
import loader.AdListLoader;
import model.AppItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class S_ExitActivity extends AppCompatActivity implements AdListLoader.AdListListener, View.OnClickListener {

    private ImageView noButton, yesButton;
    private RecyclerView appList;
    private ExitAdapter appAdapter;
    private LinearLayout exitDialog;
    private AdListLoader appLoader;

    private S_NetworkChangeReceiver networkReceiver;

    /**
     * Makes the grid visible and replaces its adapter with a new one over the given list; this
     * method shows and animates the dialog only for an empty list.
     */
    private void showApps(ArrayList<AppItem> allApps) {
        appList.setVisibility(View.VISIBLE);
        if (allApps.size()>0){
        }else {
            exitDialog.setVisibility(View.VISIBLE);
            Animation slide = AnimationUtils.loadAnimation(S_ExitActivity.this, R.anim.s_anim_left_slide);
            exitDialog.setAnimation(slide);
        }
        appAdapter = new ExitAdapter(this, allApps);
        appList.setAdapter(appAdapter);
    }

    /**
     * Picks one of two encoded identifiers, decodes it and asks the loader for that list; the flag
     * is passed through so onDataLoaded can tell which list came back.
     */
    private void loadAppList(boolean isExitList) {
        String adId = isExitList ? "F45373D5778D7CCB8B881D6CB733CE1A27C3E896EBD9DDF2581C24CB1C803AE1"
                : "F45373D5778D7CCB8B881D6CB733CE1AC971FCB0BBA330E33B42EED1F884B2B3";
        appLoader.fetchAppList(this, ConfigStrings.decode(adId), isExitList);
    }

    /**
     * Needs setContentView to have run first; both buttons send their clicks to onClick.
     */
    private void initViews() {
        appList = (RecyclerView) findViewById(R.id.rvApplist);
        appList.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(S_ExitActivity.this, 3, GridLayoutManager.VERTICAL, false);
        appList.setLayoutManager(gridLayoutManager);

        exitDialog = (LinearLayout) findViewById(R.id.exit_dialog);
        exitDialog.setSelected(true);
        yesButton = (ImageView) findViewById(R.id.txtYes);
        yesButton.setOnClickListener(this);
        noButton = (ImageView) findViewById(R.id.txtNo);
        noButton.setOnClickListener(this);
    }

    /**
     * Offline fallback. A non-empty cache whose "status" is true updates the links and the exit
     * list; a false status changes nothing, and malformed JSON or a missing "status" or "data" key
     * is caught and only logged. An empty or missing cache shows the dialog instead.
     */
    private void loadCachedExitJson() {
        String json = AppConfig.getString(this, "exit_json");

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObj = new JSONObject(json);

                if (jsonObj.getBoolean("status")) {

                    // optString returns an empty string for a missing key, so the isEmpty check
                    // keeps an absent link from overwriting the current one.
                    if (jsonObj.optString("ac_link") != null && !TextUtils.isEmpty(jsonObj.optString("ac_link"))) {
                        AppConfig.acLink = jsonObj.optString("ac_link");
                    }
                    if (jsonObj.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObj.optString("privacy_link"))) {
                        AppConfig.privacyLink = jsonObj.optString("privacy_link");
                    }
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    // An empty "data" array still replaces AppConfig.exitApps with an empty list,
                    // so showApps then reveals the dialog.
                    if (jsonArray.length() != 0) {
                        AppConfig.exitApps = appLoader.parseApps(jsonArray);
                        showApps(AppConfig.exitApps);
                    } else {
                        AppConfig.exitApps = new ArrayList<>();
                        showApps(AppConfig.exitApps);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            exitDialog.setVisibility(View.VISIBLE);
            Animation slide = AnimationUtils.loadAnimation(S_ExitActivity.this, R.anim.s_anim_left_slide);
            exitDialog.setAnimation(slide);
        }
    }


    /**
     * Only exit-list results (isExitList true) are used here. Null becomes an empty list, so
     * showApps and the size check in onConnectionChanged never read null.
     */
    @Override
    public void onDataLoaded(ArrayList<AppItem> allApps, boolean isExitList) {

        if (isExitList) {
            if (allApps == null)
                allApps = new ArrayList<>();
            AppConfig.exitApps = allApps;
            showApps(AppConfig.exitApps);
        }
    }




    @Override
    public void onBackPressed() {
        // Back never leaves this screen; it only reveals the dialog when it is hidden, so the user
        // has to choose Yes or No.
        if (exitDialog.getVisibility() == View.GONE) {
            exitDialog.setVisibility(View.VISIBLE);
            Animation slide = AnimationUtils.loadAnimation(S_ExitActivity.this, R.anim.s_anim_left_slide);
            exitDialog.setAnimation(slide);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtYes:
                startActivity(new Intent(S_ExitActivity.this, S_ThankyouActivity.class));
                // falls through so this activity finishes as well

            case R.id.txtNo:
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.s_activity_exit);

        // The loader must exist before onResume registers the receiver, because
        // onConnectionChanged calls it on either path.
        appLoader = new AdListLoader();
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is made on each resume and unregistered in onPause, so broadcasts reach
        // this screen only while it is in the foreground. The connectivity broadcast is sticky, so
        // registering delivers the current state, and that is what starts the first load.
        networkReceiver = new S_NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void onConnectionChanged() {
        if (AppConfig.isConnected(this)) {
            // Assumes AppConfig.exitApps is non-null. Showing the held list fills the grid at
            // once, while the request below runs and onDataLoaded later replaces it.
            if (AppConfig.exitApps.size()>0){
                showApps(AppConfig.exitApps);
            }
            loadAppList(true);
        } else {
            loadCachedExitJson();
        }
    }
}
