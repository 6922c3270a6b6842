/*
 * Runs as a started service that listens to battery-change broadcasts. On each broadcast it
 * refreshes an ongoing status notification and raises an alarm (screen, sound and notification)
 * when the charge level equals a stored high or low threshold. onStartCommand registers the
 * receiver once and sets up the notification manager and the tap intent that the receiver relies
 * on. The thresholds are re-read from AppPreferences on every broadcast, so a change saved
 * elsewhere applies at the next broadcast. After an alarm, a threshold moves by 2 when the
 * charging state runs against it. onDestroy unregisters the receiver and releases the player.
 */
package com.oblalix.lte4gmode.App_cont.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.oblalix.lte4gmode.App_cont.battery.BatteryActivity;
import com.oblalix.lte4gmode.R;

import alarm.AlarmScreenActivity;

import prefs.AppPreferences;

public class BatteryService extends Service {
    /**
     * Both thresholds are overwritten from preferences on each broadcast, so they hold only the
     * most recently read values.
     */
    public int highBatteryLevel;
    public int lowBatteryLevel;
    public BatteryService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Assigned in onStartCommand and attached to the ongoing status notifications.
     */
    PendingIntent contentIntent;

    public NotificationManager notificationManager;

    /**
     * Handles each ACTION_BATTERY_CHANGED broadcast in two steps: it first posts a status
     * notification based on the charging state, then compares the level against the two
     * thresholds.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context,Intent intent){
            int status=intent.getIntExtra(BatteryManager.EXTRA_STATUS,-1);
            // If nothing has been saved yet, the thresholds default to 99 and 10.
            highBatteryLevel=AppPreferences.getInstance(context).getInt("highAlarmLevel",99);
            lowBatteryLevel=AppPreferences.getInstance(context).getInt("lowAlarmLevel",10);
            Notification notification;
            // While charging, it posts the ongoing high-level notice and resets the three alarm
            // flags to false.
            if(status == BatteryManager.BATTERY_STATUS_CHARGING){
                notification = new Notification.Builder(context).setContentTitle("4G Lte")
                        .setContentText("High Battery Level - " +highBatteryLevel+"%").setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(contentIntent).setAutoCancel(false).build();
                notification.flags |= Notification.FLAG_NO_CLEAR;
                // Every notification in this service uses id 0, so each new one replaces the
                // previous one.
                notificationManager.notify(0,notification);
                AppPreferences.getInstance(context).putBoolean("isDailogAppear",false);
                AppPreferences.getInstance(context).putBoolean("isHighAlaramSet",false);
                AppPreferences.getInstance(context).putBoolean("isLowAlaramSet",false);
                // The net effect is that this flag ends up true; nothing in this service sets it
                // back to false.
                if (!AppPreferences.getInstance(context).getBoolean("isChargingDailogDisplay",false))
                {
                    AppPreferences.getInstance(context).putBoolean("isChargingDailogDisplay",true);

                }
            }else if(status == BatteryManager.BATTERY_STATUS_DISCHARGING || status == BatteryManager.BATTERY_STATUS_NOT_CHARGING){
                notification = new Notification.Builder(context).setContentTitle("4G Lte")
                        .setContentText("Low Battery Level - "+lowBatteryLevel+"%").setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(contentIntent).setAutoCancel(false).build();
                notification.flags |= Notification.FLAG_NO_CLEAR;
                notificationManager.notify(0,notification);

            }

           // Level is -1 when the extra is absent, which matches neither threshold.
           int batteryLevel= intent.getIntExtra(BatteryManager.EXTRA_LEVEL,-1);
           // The match is exact equality, so a level that skips past a threshold between
           // broadcasts raises no alarm. If both thresholds are equal, only the high branch runs.
           if (batteryLevel == highBatteryLevel){
               AppPreferences.getInstance(context).putBoolean("isLowAlaramSet",true);
               Toast.makeText(context,"high alram",Toast.LENGTH_SHORT).show();
               Intent intent1 = new Intent(context, AlarmScreenActivity.class);

               intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
               context.startActivity(intent1);
               // Releases the previous player before creating a new one, so at most one alarm
               // player is held at a time.
               if (alarmPlayer != null) alarmPlayer.release();
               alarmPlayer = MediaPlayer.create(context,R.raw.songs);
               alarmPlayer.start();
               NotificationManager vnotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
               Intent notifica = new Intent(context, BatteryActivity.class);

               notification = new Notification.Builder(context).setContentTitle("4G Lte")
                       .setContentText("High Battery alarm").setSmallIcon(R.mipmap.ic_launcher)
                       .setContentIntent(PendingIntent.getActivity(context, (int)System.currentTimeMillis(), notifica,0
                       )).setAutoCancel(true).build();
               notification.flags |= Notification.FLAG_AUTO_CANCEL;

               vnotificationManager.notify(0, notification);




               // When the device is not charging at the high level, the sound stops and the high
               // threshold rises by 2. For example, 96 becomes 98, and 98 becomes 100, which is
               // the largest value this can produce.
               if (status == BatteryManager.BATTERY_STATUS_DISCHARGING || status == BatteryManager.BATTERY_STATUS_NOT_CHARGING)
               {
                   alarmPlayer.stop();
                   if (highBatteryLevel<=98)
                   {
                       AppPreferences.getInstance(context).putInt("highAlarmLevel",highBatteryLevel+2);
                   }
               }
           }else if (batteryLevel==lowBatteryLevel)
           {
               Toast.makeText(context,"low alram",Toast.LENGTH_SHORT).show();
               Intent intent1 = new Intent(context, AlarmScreenActivity.class);

               intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
               context.startActivity(intent1);
               if (alarmPlayer != null) alarmPlayer.release();
               alarmPlayer = MediaPlayer.create(context,R.raw.songs);
               NotificationManager vnotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
               Intent notifica = new Intent(context, BatteryActivity.class);

               notification = new Notification.Builder(context).setContentTitle("4G Lte")
                       .setContentText("Low Battery alarm").setSmallIcon(R.mipmap.ic_launcher)
                       .setContentIntent(PendingIntent.getActivity(context, (int)System.currentTimeMillis(), notifica,0
                       )).setAutoCancel(true).build();
               notification.flags |= Notification.FLAG_AUTO_CANCEL;

               vnotificationManager.notify(0, notification);

               // Unlike the high branch, the sound starts only after the notification has been
               // posted.
               alarmPlayer.start();



               // If the device is charging when the low level is hit, the sound is stopped right
               // away.
               if (status == BatteryManager.BATTERY_STATUS_CHARGING)
               {

                   alarmPlayer.stop();
                   // Raises the low threshold by 2, for example 10 becomes 12, while it stays below
                   // the high threshold.
                   if (lowBatteryLevel+2 < highBatteryLevel)
                   {
                       AppPreferences.getInstance(context).putInt("lowAlarmLevel",lowBatteryLevel+2);
                   }
               }
           }

       }
    };

    /**
     * Holds the one current alarm sound; it is replaced on each alarm and released in onDestroy.
     */
    public MediaPlayer alarmPlayer;

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public int onStartCommand(Intent intent,int flags,int startId){
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state right away.
        // That delivery comes on the main thread after this method returns, so notificationManager
        // is already set when it arrives. It is set only below, so later starts don't register again.
        if (notificationManager == null)
            registerReceiver(this.batteryReceiver,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Assigning the manager also marks the receiver as registered, so this assignment must
        // stay after the null check above.
        notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        RemoteViews contentView = new RemoteViews(getPackageName(),R.layout.notification);
        Intent notifica = new Intent(this,BatteryActivity.class);
        // Rebuilt on every start, so status notifications built afterward use the newest intent.
        contentIntent=PendingIntent.getActivity(this,(int)System.currentTimeMillis(),notifica,0);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null manager means onStartCommand never ran and the receiver was never registered;
        // unregistering it would then throw IllegalArgumentException.
        if (notificationManager != null) unregisterReceiver(batteryReceiver);
        if (alarmPlayer != null) alarmPlayer.release();
    }

}
