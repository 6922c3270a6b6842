/*
 * Shows battery health, temperature and an estimated time left, and opens dialogs for setting low
 * and high alarm levels. onCreate binds the views and starts the native banner ad load, using the
 * same flow as the ad screen above. It also registers batteryReceiver for battery-changed
 * broadcasts and starts BatteryService. Each broadcast refreshes the text and icon, keeps charging
 * flags in AppPreferences, and shows alarmDialog when the raw level equals a stored threshold.
 * onCreate, the receiver and onDestroy all share the alarmDialog field, and onDestroy unregisters
 * the receiver and dismisses the dialog.
 */
package com.oblalix.lte4gmode.App_cont.battery;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.oblalix.lte4gmode.App_cont.service.BatteryService;
import com.oblalix.lte4gmode.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;

import alarm.AlarmScreenActivity;
import app.batteryalarm.HighBatteryAlarmDialog;
import app.batteryalarm.LowBatteryAlarmDialog;

public class BatteryActivity extends AppCompatActivity {
    /**
     * Created in onCreate, dismissed by the receiver when charging starts and again in onDestroy;
     * the receiver's low-level branch replaces it with a new instance.
     */
    alarm.BatteryAlarmDialog alarmDialog;
    ImageView batteryImage, backButton;
    TextView batteryStatusView, temperatureView, remainingTimeView;

    LinearLayout lowAlarmLayout, highAlarmLayout;

    private LinearLayout adContainerView;
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout adLayout;

    /**
     * Loads asynchronously; the listener hides the card on error and binds through showAd on
     * success.
     */
    private void loadAd(Context mContext) {
        nativeBannerAd = new NativeBannerAd(mContext,mContext.getString(R.string.fb_banner_native));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("diversity", "onError: "+adError.getErrorMessage() );
                CardView cardView = findViewById(R.id.cv_native_ad);
                cardView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("divrsity", "onAdLoaded: "+ad);
                CardView cardView = findViewById(R.id.cv_native_ad);
                cardView.setVisibility(View.VISIBLE);
                // The card is made visible before this check; binding happens only for the ad
                // object currently held in the field.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                showAd(mContext,nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        nativeBannerAd.setAdListener(nativeAdListener);
        nativeBannerAd.loadAd();
    }

    private void showAd(Context mContext, NativeBannerAd nativeBannerAd) {

        // Clearing the previous binding and the host first keeps repeated loads from stacking
        // views.
        nativeBannerAd.unregisterView();
        adLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        adContainerView = (LinearLayout) inflater.inflate(R.layout.fb_banner_native_ads, adLayout, false);
        adLayout.addView(adContainerView);

        RelativeLayout adChoicesContainer =  adContainerView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(mContext, nativeBannerAd, adLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle =  adContainerView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext =  adContainerView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel =  adContainerView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView =  adContainerView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adContainerView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE keeps the button's space reserved when there is no call to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeBannerAd.registerViewForInteraction(
                adContainerView, nativeAdIconView, clickableViews);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery);

        // Must be found before loadAd, since showAd adds the inflated ad into it.
        adLayout = findViewById(R.id.native_banner_ad_container);
        loadAd(BatteryActivity.this);

        backButton = findViewById(R.id.imageViewBackButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        batteryImage = findViewById(R.id.imageViewBatteryMain);

        highAlarmLayout = findViewById(R.id.linearLayoutSetHighBatteryAlarm);
        lowAlarmLayout = findViewById(R.id.linearLayoutSetLowBatteryAlarm);

        lowAlarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LowBatteryAlarmDialog lowBatteryAlarmDialog = new LowBatteryAlarmDialog(BatteryActivity.this);
                lowBatteryAlarmDialog.show();
            }
        });

        highAlarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HighBatteryAlarmDialog highBatteryAlarmDialog = new HighBatteryAlarmDialog(BatteryActivity.this);
                highBatteryAlarmDialog.show();
            }
        });

        // Tapping the battery image also closes the screen, the same as the back button.
        batteryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        batteryStatusView = findViewById(R.id.textViewBatteryStatus);
        temperatureView = findViewById(R.id.textViewBatteryTemperature);
        remainingTimeView = findViewById(R.id.textViewBatteryTime);

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state
        // soon after registering instead of waiting for a change. It stays registered until
        // onDestroy.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        alarmDialog = new alarm.BatteryAlarmDialog(BatteryActivity.this);
        // Runs on every creation of the screen; starting an already running service just delivers
        // another start request to it.
        startService(new Intent(this, BatteryService.class));

    }

    /**
     * Runs on every battery change while the screen exists. It refreshes the health, temperature
     * and time text, swaps the icon by charging status, updates preference flags, and may show the
     * alarm dialog.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @SuppressLint("WrongConstant")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract the various properties of the battery
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            // Health codes other than the ones listed leave the text view blank.
            String healthString = "";
            if(health == BatteryManager.BATTERY_HEALTH_COLD) healthString = "COLD";
            else if(health == BatteryManager.BATTERY_HEALTH_DEAD) healthString = "DEAD";
            else if(health == BatteryManager.BATTERY_HEALTH_GOOD) healthString = "GOOD";
            else if(health == BatteryManager.BATTERY_HEALTH_OVERHEAT) healthString = "OVER HEAT";
            else if(health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) healthString = "OVER VOLTAGE";
            else if(health == BatteryManager.BATTERY_HEALTH_UNKNOWN) healthString = "UNKNOWN";
            else if(health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) healthString = "UNSPECIFIED FAILURE";
            batteryStatusView.setText(healthString);

            // Defaults to -1 when the extra is absent, and -1 matches none of the status branches
            // below.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            // Resetting the flag lets the charging toast show again next time.
            if(status == BatteryManager.BATTERY_STATUS_UNKNOWN) {
                prefs.AppPreferences.getInstance(context).putBoolean("isChargingDailogDisplay", false);
            }
            // Plugging in clears the alarm flags and closes any open alarm dialog.
            if(status == BatteryManager.BATTERY_STATUS_CHARGING) {
                prefs.AppPreferences.getInstance(context).putBoolean("isDailogAppear", false);
                prefs.AppPreferences.getInstance(context).putBoolean("isHighAlaramSet", false);
                prefs.AppPreferences.getInstance(context).putBoolean("isLowAlaramSet", false);
                alarmDialog.dismiss();
                alarmDialog.cancel();
                batteryImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_battery_charging));
                // The flag is set before showRemainingChargingTime is called. Later charging
                // broadcasts in the same session skip the toast until a non-charging or unknown
                // status clears the flag.
                if(!prefs.AppPreferences.getInstance(context).getBoolean("isChargingDailogDisplay", false)) {
                    prefs.AppPreferences.getInstance(context).putBoolean("isChargingDailogDisplay", true);
                    showRemainingChargingTime();
                }
            }
            // Any of these ends the charging session.
            if(status == BatteryManager.BATTERY_STATUS_DISCHARGING || status == BatteryManager.BATTERY_STATUS_NOT_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
                prefs.AppPreferences.getInstance(context).putBoolean("isChargingDailogDisplay", false);
                // Not-charging, discharging and full states switch back to the plain battery icon.
                batteryImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_battery_charge));
            }

            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            // The extra is in tenths of a degree, so a value of 315 is shown as 31.5 °C.
            temperatureView.setText((temperature/10.0f) + " \u00B0C");

            int levelBattery = -1;
            //get the battery level from the intent
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            //get the maximum battery level
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Guards against a missing level or scale (-1) and a zero scale. For example, level 45
            // with scale 50 gives 90 percent. If the guard fails, levelBattery stays -1.
            if (level >= 0 && scale > 0) {
                //calculate the battery level as percent
                levelBattery = (level * 100) / scale;
            }

            // Allows seven minutes per percent. At 50 percent, remaining is 350, shown as 5 H 50
            // M. With no valid level it is -7, shown as 0 H -7 M.
            int remaining = levelBattery * 7; //minutes
            int minute = remaining%60;
            int hour = remaining/60;
            remainingTimeView.setText(hour + " H " + minute + " M");

            // When the user has set no thresholds, they default to 99 and 10.
            int highAlarmLevel = prefs.AppPreferences.getInstance(context).getInt("highAlarmLevel", 99);
            int lowAlarmLevel = prefs.AppPreferences.getInstance(context).getInt("lowAlarmLevel", 10);

            // Compares the raw level, not the computed percent, so thresholds line up with percent
            // only when the scale is 100. A level matching neither threshold returns before the
            // dialog is shown.
            if(level == highAlarmLevel) {
                prefs.AppPreferences.getInstance(context).putBoolean("isLowAlaramSet", true);
                Toast.makeText(context, "high alram",  Toast.LENGTH_SHORT).show();

                Intent alarmIntent = new Intent(context, AlarmScreenActivity.class);
                alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                alarmIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } else if(level == lowAlarmLevel) {
                Toast.makeText(context, "low alram",  Toast.LENGTH_SHORT).show();

                Intent alarmIntent = new Intent(context, AlarmScreenActivity.class);
                alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                alarmIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // The low branch closes the dialog and replaces it with one built on the
                // receiver's context, while the high branch reuses the one created in onCreate.
                alarmDialog.dismiss();
                alarmDialog = new alarm.BatteryAlarmDialog(context);
            }
            else {
                return;
            }
            // Reached only from the two threshold branches; the back key can't cancel the dialog.
            alarmDialog.setCancelable(false);
            alarmDialog.show();
        }
    };
    /**
     * Registers a one-shot receiver for battery-changed broadcasts. Because that broadcast is
     * sticky, it fires right away with the current state, and the receiver unregisters itself
     * first so it runs once per call.
     */
    public void showRemainingChargingTime(){
        BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){
            @SuppressLint("WrongConstant")
            @Override
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(this);
                int remainingLevel = -1;
                //get the battery level from the intent
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                //get the maximum battery level
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                if (level >= 0 && scale > 0) {
                    //calculate the battery level as percent
                    remainingLevel = (level * 100) / scale;
                }
                // Allows two minutes per missing percent. At 80 percent it is 40, shown as 0 H 40
                // M. An unreadable level of -1 gives 202, shown as 3 H 22 M.
                int remaining = (100-remainingLevel) * 2; //minutes
                int minute = remaining%60;
                int hour = remaining/60;
                String waitingTime = "Remaining Chargin Time : -" + hour + " H " + minute + " M";
                Toast.makeText(context, waitingTime, Toast.LENGTH_SHORT).show();
            }
        };
        IntentFilter batFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mBatInfoReceiver, batFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the one-shot receiver in
        // showRemainingChargingTime has already unregistered itself.
        unregisterReceiver(batteryReceiver);
        alarmDialog.dismiss();
    }

}
