/*
 * Drives the battery screen, its two alarm-level dialogs and the battery service through sticky
 * ACTION_BATTERY_CHANGED broadcasts, and checks what each one shows, stores and starts. battery
 * builds a state with scale 100, so the level reads as a percent. deliver sends the state sticky
 * and runs the main looper 1 ms so that registered receivers get it. Levels and flags are read
 * back through AppPreferences under the app's own keys, spelled as the app spells them. Unset keys
 * fall back to the default passed in each call.
 */
package com.oblalix.lte4gmode;

import static android.os.BatteryManager.BATTERY_HEALTH_GOOD;
import static android.os.BatteryManager.BATTERY_HEALTH_OVERHEAT;
import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_NOT_CHARGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oblalix.lte4gmode.App_cont.battery.BatteryActivity;
import com.oblalix.lte4gmode.App_cont.service.BatteryService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import alarm.AlarmScreenActivity;
import alarm.BatteryAlarmDialog;
import app.batteryalarm.HighBatteryAlarmDialog;
import app.batteryalarm.LowBatteryAlarmDialog;
import prefs.AppPreferences;

public class BatteryTest extends AppTestBase {

    /**
     * Temperature is in tenths of a degree Celsius, as BatteryManager reports it, so 312 is 31.2
     * °C.
     */
    private static Intent battery(int status, int level, int health, int temperature) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_HEALTH, health).putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
    }

    /** Opens the screen; the battery state then reaches it after onCreate, as on a device. */
    private BatteryActivity open(Intent state) {
        BatteryActivity screen = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        deliver(state);
        return screen;
    }

    /**
     * The broadcast is sticky, so a receiver registered later still gets the last state. Advancing
     * 1 ms runs the posted delivery.
     */
    private void deliver(Intent state) {
        app.sendStickyBroadcast(state);
        advance(1);
    }

    private static String text(BatteryActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private AppPreferences prefs() {
        return AppPreferences.getInstance(app);
    }

    @Test
    public void batteryScreenShowsHealthTemperatureTimeLeftAndStartsTheService() {
        // Discharging at 50% with good health gives 5 H 50 M, which is 350 minutes, seven per
        // percent. The service is started, and no dialog opens at 50%.
        BatteryActivity screen = open(battery(BATTERY_STATUS_DISCHARGING, 50, BATTERY_HEALTH_GOOD, 312));
        assertEquals("GOOD", text(screen, R.id.textViewBatteryStatus));
        assertEquals("31.2 \u00B0C", text(screen, R.id.textViewBatteryTemperature));
        assertEquals("5 H 50 M", text(screen, R.id.textViewBatteryTime));
        assertEquals(R.drawable.icon_battery_charge,
                shadowOf(((ImageView) screen.findViewById(R.id.imageViewBatteryMain)).getDrawable()).getCreatedFromResId());
        assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());

        // A level of -1 and an unknown health code of 0 leave the status line empty and give -7
        // minutes, again seven per percent.
        deliver(battery(BATTERY_STATUS_DISCHARGING, -1, BATTERY_HEALTH_OVERHEAT, 0).putExtra(BatteryManager.EXTRA_HEALTH, 0));
        assertEquals("", text(screen, R.id.textViewBatteryStatus));
        assertEquals("0 H -7 M", text(screen, R.id.textViewBatteryTime));
        deliver(battery(BATTERY_STATUS_DISCHARGING, 50, BATTERY_HEALTH_OVERHEAT, 0));
        assertEquals("OVER HEAT", text(screen, R.id.textViewBatteryStatus));
    }

    @Test
    public void chargingShowsTheChargingIconAndTheTimeToastOncePerSession() {
        // Charging at 70% shows the charging icon and one toast with the charging time, in the
        // app's own wording.
        BatteryActivity screen = open(battery(BATTERY_STATUS_CHARGING, 70, BATTERY_HEALTH_GOOD, 300));
        advance(1);
        assertEquals("Remaining Chargin Time : -1 H 0 M", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_battery_charging,
                shadowOf(((ImageView) screen.findViewById(R.id.imageViewBatteryMain)).getDrawable()).getCreatedFromResId());

        // A second charging state in the same session adds no toast. A discharging state in
        // between starts a new session, so charging again gives a second toast.
        deliver(battery(BATTERY_STATUS_CHARGING, 71, BATTERY_HEALTH_GOOD, 300));
        assertEquals(1, ShadowToast.shownToastCount());

        deliver(battery(BATTERY_STATUS_DISCHARGING, 71, BATTERY_HEALTH_GOOD, 300));
        deliver(battery(BATTERY_STATUS_CHARGING, 72, BATTERY_HEALTH_GOOD, 300));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void alarmDialogShowsWhenTheLevelEqualsAStoredLevelAndChargingClosesIt() {
        // The stored high level of 80 equals the delivered level of 80, so the screen toasts and
        // opens a BatteryAlarmDialog.
        prefs().putInt("highAlarmLevel", 80);
        BatteryActivity screen = open(battery(BATTERY_STATUS_DISCHARGING, 80, BATTERY_HEALTH_GOOD, 300));
        Dialog alarm = ShadowDialog.getLatestDialog();
        assertTrue(alarm instanceof BatteryAlarmDialog && alarm.isShowing());
        assertEquals("high alram", ShadowToast.getTextOfLatestToast());

        // A charging state closes the shown alarm dialog.
        deliver(battery(BATTERY_STATUS_CHARGING, 81, BATTERY_HEALTH_GOOD, 300));
        assertFalse(alarm.isShowing());

        // Level 10 raises the low alarm although no low level is stored, and a new dialog opens.
        // The same state delivered again closes it.
        deliver(battery(BATTERY_STATUS_DISCHARGING, 10, BATTERY_HEALTH_GOOD, 300));
        assertEquals("low alram", ShadowToast.getTextOfLatestToast());
        Dialog low = ShadowDialog.getLatestDialog();
        assertTrue(low != alarm && low.isShowing());
        deliver(battery(BATTERY_STATUS_DISCHARGING, 10, BATTERY_HEALTH_GOOD, 300));
        assertFalse(low.isShowing());
    }

    @Test
    public void destroyedBatteryScreenClosesItsAlarmAndNoLongerListens() {
        // Only setup is called here, so the level-10 state arrives after onCreate and opens the
        // low alarm dialog.
        ActivityController<BatteryActivity> controller = Robolectric.buildActivity(BatteryActivity.class).setup();
        deliver(battery(BATTERY_STATUS_DISCHARGING, 10, BATTERY_HEALTH_GOOD, 300));
        Dialog alarm = ShadowDialog.getLatestDialog();
        // Destroying the screen closes the dialog and stops listening. The next alarm-level state
        // opens no dialog, so the latest one is still the old one.
        controller.pause().stop().destroy();
        assertFalse(alarm.isShowing());
        deliver(battery(BATTERY_STATUS_DISCHARGING, 10, BATTERY_HEALTH_GOOD, 300));
        assertSame(alarm, ShadowDialog.getLatestDialog());
    }

    @Test
    public void alarmTilesOpenTheLowAndHighDialogsAndBackCloses() {
        BatteryActivity screen = open(battery(BATTERY_STATUS_DISCHARGING, 50, BATTERY_HEALTH_GOOD, 300));
        // Taps go through the window by the shown words, so each tile must be on screen. Each tap
        // opens the matching dialog, and Back finishes the screen.
        tap(screen.getWindow(), "Set low alarm");
        assertTrue(ShadowDialog.getLatestDialog() instanceof LowBatteryAlarmDialog);
        tap(screen.getWindow(), "Set high alarm");
        assertTrue(ShadowDialog.getLatestDialog() instanceof HighBatteryAlarmDialog);
        tap(screen.getWindow(), "Back");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void highDialogStepsWithinTheBarAndApplyStoresTheLevelAndFlag() {
        // Built on the application context. With no stored high level, the bar starts at 99%.
        HighBatteryAlarmDialog dialog = new HighBatteryAlarmDialog(app);
        dialog.show();
        TextView label = dialog.findViewById(R.id.textViewCurrentLevel);
        assertEquals("Current Level 99%", label.getText().toString());
        // Two taps on + from 99 stop at 100, the top of the bar, and - goes back to 99.
        tap(dialog.getWindow(), "+");
        tap(dialog.getWindow(), "+");
        assertEquals("Current Level 100%", label.getText().toString());
        tap(dialog.getWindow(), "-");
        assertEquals(99, ((SeekBar) dialog.findViewById(R.id.seekBarhigh)).getProgress());

        // Apply closes the dialog, stores the bar value as highAlarmLevel and sets
        // isHighAlaramSet.
        tap(dialog.getWindow(), "Apply");
        assertFalse(dialog.isShowing());
        assertEquals(99, prefs().getInt("highAlarmLevel", -1));
        assertTrue(prefs().getBoolean("isHighAlaramSet", false));
    }

    @Test
    public void lowDialogStopsAtZeroAndCancelStoresNothing() {
        // The bar starts at the stored low level of 0. - cannot go below 0, so the following +
        // reads 1.
        prefs().putInt("lowAlarmLevel", 0);
        LowBatteryAlarmDialog dialog = new LowBatteryAlarmDialog(app);
        dialog.show();
        tap(dialog.getWindow(), "-");
        tap(dialog.getWindow(), "+");
        assertEquals("Current Level 1%", ((TextView) dialog.findViewById(R.id.textViewCurrentLevel)).getText().toString());
        // Cancel closes without writing, so the level stays 0 and the flag stays unset. A new
        // dialog starts again from the stored 0, so + then Apply stores 1.
        tap(dialog.getWindow(), "Cancel");
        assertFalse(dialog.isShowing());
        assertEquals(0, prefs().getInt("lowAlarmLevel", -1));
        assertFalse(prefs().getBoolean("isLowAlaramSet", false));

        dialog = new LowBatteryAlarmDialog(app);
        dialog.show();
        tap(dialog.getWindow(), "+");
        tap(dialog.getWindow(), "Apply");
        assertEquals(1, prefs().getInt("lowAlarmLevel", -1));
        assertTrue(prefs().getBoolean("isLowAlaramSet", false));
    }

    /** The alarm sound, as the host's media player reports it. */
    @Before
    public void setUpAlarmSound() {
        // Every data source reads as a 500 ms clip with no preparation delay, so the service's
        // alarm player can be prepared and report playing.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    private BatteryService startService(Intent state) {
        // Flags 0 and start id 1. The state is delivered after create and one start command.
        BatteryService service = Robolectric.buildService(BatteryService.class).create().startCommand(0, 1).get();
        deliver(state);
        return service;
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void serviceAlarmsAtTheHighLevelWithToastSoundAlarmScreenAndANotificationToTheBatteryScreen() {
        // Charging at 99% with no stored high level alarms in four ways: a toast, a playing
        // player, AlarmScreenActivity started, and a notification that opens BatteryActivity.
        BatteryService service = startService(battery(BATTERY_STATUS_CHARGING, 99, BATTERY_HEALTH_GOOD, 300));
        assertEquals("high alram", ShadowToast.getTextOfLatestToast());
        assertTrue(service.alarmPlayer.isPlaying());
        assertEquals(AlarmScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Notification alarm = notification();
        assertEquals("High Battery alarm", alarm.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(BatteryActivity.class.getName(), shadowOf(alarm.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(99, prefs().getInt("highAlarmLevel", 99));

        // Leaving charging at the same level releases the first player to state END and leaves the
        // current player silent.
        MediaPlayer first = service.alarmPlayer;
        deliver(battery(BATTERY_STATUS_DISCHARGING, 99, BATTERY_HEALTH_GOOD, 300));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertFalse(service.alarmPlayer.isPlaying());
    }

    @Test
    public void serviceListensOnceHoweverOftenStartedAndNoLongerOnceDestroyed() {
        // Two start commands, yet one level-10 state gives one toast, so the receiver is
        // registered once. After destroy, another state gives no toast.
        ServiceController<BatteryService> controller = Robolectric.buildService(BatteryService.class).create().startCommand(0, 1).startCommand(0, 2);
        deliver(battery(BATTERY_STATUS_DISCHARGING, 10, BATTERY_HEALTH_GOOD, 300));
        assertEquals(1, ShadowToast.shownToastCount());
        controller.destroy();
        deliver(battery(BATTERY_STATUS_DISCHARGING, 10, BATTERY_HEALTH_GOOD, 300));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void serviceShowsTheChargingStatusAndClearsTheAlarmFlags() {
        // Charging at 50% puts the high level to watch into a notification that cannot be cleared.
        // It also clears isHighAlaramSet and sets isChargingDailogDisplay.
        prefs().putBoolean("isHighAlaramSet", true);
        startService(battery(BATTERY_STATUS_CHARGING, 50, BATTERY_HEALTH_GOOD, 300));
        assertEquals("High Battery Level - 99%", notification().extras.getString(Notification.EXTRA_TEXT));
        assertTrue((notification().flags & Notification.FLAG_NO_CLEAR) != 0);
        assertFalse(prefs().getBoolean("isHighAlaramSet", true));
        assertTrue(prefs().getBoolean("isChargingDailogDisplay", false));

        // Discharging switches the notification to the low level, 10% when none is stored.
        deliver(battery(BATTERY_STATUS_DISCHARGING, 50, BATTERY_HEALTH_GOOD, 300));
        assertEquals("Low Battery Level - 10%", notification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void serviceRaisesTheHighLevelByTwoUpToAHundredWhenNotCharging() {
        // Not charging at the stored high level of 97 moves the level up 2, to 99, and sounds
        // nothing. At 99, adding 2 would pass 100, so it stays 99.
        prefs().putInt("highAlarmLevel", 97);
        BatteryService service = startService(battery(BATTERY_STATUS_NOT_CHARGING, 97, BATTERY_HEALTH_GOOD, 300));
        assertEquals(99, prefs().getInt("highAlarmLevel", -1));
        assertFalse(service.alarmPlayer.isPlaying());

        deliver(battery(BATTERY_STATUS_NOT_CHARGING, 99, BATTERY_HEALTH_GOOD, 300));
        assertEquals(99, prefs().getInt("highAlarmLevel", -1));
    }

    @Test
    public void serviceRaisesTheLowLevelByTwoOnlyWhileCharging() {
        // Discharging at 10% sounds the low alarm without storing a low level; the key still reads
        // its -1 fallback.
        BatteryService service = startService(battery(BATTERY_STATUS_DISCHARGING, 10, BATTERY_HEALTH_GOOD, 300));
        assertEquals("Low Battery alarm", notification().extras.getString(Notification.EXTRA_TEXT));
        assertTrue(service.alarmPlayer.isPlaying());
        assertEquals(-1, prefs().getInt("lowAlarmLevel", -1));

        // Charging at the same level moves the low level up 2, from 10 to 12. A stored 98 reached
        // while charging stays 98.
        deliver(battery(BATTERY_STATUS_CHARGING, 10, BATTERY_HEALTH_GOOD, 300));
        assertEquals(12, prefs().getInt("lowAlarmLevel", -1));

        prefs().putInt("lowAlarmLevel", 98);
        deliver(battery(BATTERY_STATUS_CHARGING, 98, BATTERY_HEALTH_GOOD, 300));
        assertEquals(98, prefs().getInt("lowAlarmLevel", -1));
    }
}
