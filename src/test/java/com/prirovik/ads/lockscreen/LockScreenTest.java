/*
 * Robolectric tests of the speed-charging lock screen: the switch reached from MainActivity's
 * drawer, the receivers and alarm LockService sets up, the rules for when SpeedChargingActivity
 * opens, and that screen's contents. battery fakes the sticky battery broadcast, whose plug state
 * decides more than the power broadcasts do. broadcast sends one action and returns the activity
 * it started. LockPrefs keeps the switch, power, clock-flag and last-shown values that the
 * receivers read and the tests set.
 */
package com.prirovik.ads.lockscreen;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.BatteryManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilano.photoeditor2.AppTestBase;
import com.brilano.photoeditor2.MainActivity;
import com.kyleduo.switchbutton.SwitchButton;
import com.prirovik.ads.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LockScreenTest extends AppTestBase {

    private LockPrefs prefs() {
        return LockPrefs.getInstance(app);
    }

    /**
     * The broadcast is sticky, so receivers registered later still get it. The status is CHARGING
     * whenever plugged is non-zero, so battery(50, 0) means 50% and discharging.
     */
    private void battery(int level, int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged != 0
                        ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle();
    }

    /**
     * Clears earlier starts first, so the result belongs to this broadcast alone; null means
     * nothing opened.
     */
    private Intent broadcast(String action) {
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(action));
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The drawer's setting row opens LockAdSettingActivity, whose switch starts off. Clicking it
     * stores speed charging and starts LockService again. Once that service runs, a screen-on
     * while plugged opens SpeedChargingActivity, and the back button finishes the settings screen.
     */
    @Test
    public void drawerSettingSwitchShowsAndStoresSpeedCharging() {
        MainActivity main = launch();
        main.findViewById(com.brilano.photoeditor2.R.id.linear_layout_drawer_setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LockAdSettingActivity.class.getName(), intent.getComponent().getClassName());

        LockAdSettingActivity setting = Robolectric.buildActivity(LockAdSettingActivity.class, intent).setup().get();
        assertEquals("Photo Editor Setting", ((TextView) setting.findViewById(R.id.setting_title)).getText().toString());
        SwitchButton toggle = (SwitchButton) setting.findViewById(R.id.speed_charging);
        assertFalse(toggle.isChecked());
        // Cleared so that nextStartedService finds the start the click caused, not one made at
        // launch.
        shadowOf(app).clearStartedServices();
        toggle.performClick();
        assertTrue(prefs().isSpeedCharging());
        // The switch starts LockService again, which now registers the screen-on receiver.
        Intent start = nextStartedService(LockService.class);
        assertNotNull(start);
        // Driven by hand, since Robolectric only records startService and creates no service.
        Robolectric.buildService(LockService.class, start).create().startCommand(0, 1);
        battery(50, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(SpeedChargingActivity.class.getName(), broadcast(Intent.ACTION_SCREEN_ON).getComponent().getClassName());
        setting.findViewById(R.id.setting_back_button).performClick();
        assertTrue(setting.isFinishing());
    }

    /**
     * With the switch off, power connected opens nothing but still records the connected state.
     * With it on, SpeedChargingActivity starts with FLAG_ACTIVITY_NEW_TASK, which Android requires
     * when starting an activity from a non-activity context, and the last-shown time is set to
     * about now.
     */
    @Test
    public void powerConnectedOpensChargingScreenOnlyWhenSpeedChargingIsOn() {
        battery(50, BatteryManager.BATTERY_PLUGGED_AC);
        assertNull(broadcast(Intent.ACTION_POWER_CONNECTED));
        assertTrue(prefs().isPowerConnected());

        prefs().setSpeedCharging(true);
        Intent opened = broadcast(Intent.ACTION_POWER_CONNECTED);
        assertEquals(SpeedChargingActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Allows up to a minute for the test's own run time.
        assertTrue(System.currentTimeMillis() - prefs().getLastSpeedChargingTime() < 60000);

        // Unplugged: the battery says so, whatever the broadcast.
        battery(50, 0);
        assertNull(broadcast(Intent.ACTION_POWER_CONNECTED));
    }

    /**
     * With the switch on and USB power, unlocking opens the screen only if the last showing is old
     * enough. One minute ago gives null and four minutes ago opens it, so the limit lies between
     * the two.
     */
    @Test
    public void userPresentWaitsThreeMinutesAfterLastShowing() {
        prefs().setSpeedCharging(true);
        battery(50, BatteryManager.BATTERY_PLUGGED_USB);
        prefs().setLastSpeedChargingTime(System.currentTimeMillis() - 60 * 1000);
        assertNull(broadcast(Intent.ACTION_USER_PRESENT));
        prefs().setLastSpeedChargingTime(System.currentTimeMillis() - 4 * 60 * 1000);
        assertNotNull(broadcast(Intent.ACTION_USER_PRESENT));
    }

    /**
     * With the switch on and power plugged, LockService posts a foreground notification, starts
     * GrayInnerService, schedules an alarm and registers a screen-on receiver. An alarm-clock
     * broadcast sets the clock flag. The next screen-on opens nothing and clears the flag, and the
     * one after opens the charging screen.
     */
    @Test
    public void serviceRegistersReceiversAndAlarmAndAlarmThenScreenOnOpensNothing() {
        prefs().setSpeedCharging(true);
        battery(50, BatteryManager.BATTERY_PLUGGED_AC);
        // create() before startCommand follows the framework's order, onCreate before
        // onStartCommand.
        ServiceController<LockService> controller = Robolectric.buildService(LockService.class).create();
        controller.startCommand(0, 1);
        LockService service = controller.get();

        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertNotNull(nextStartedService(GrayInnerService.class));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).isEmpty());

        // An alarm rings: the next screen-on belongs to the alarm, and clears the flag.
        assertNull(broadcast("com.android.deskclock.ALARM_ALERT"));
        assertTrue(prefs().isClockEnabled());
        assertNull(broadcast(Intent.ACTION_SCREEN_ON));
        assertFalse(prefs().isClockEnabled());
        assertNotNull(broadcast(Intent.ACTION_SCREEN_ON));
    }

    /**
     * With the switch left off, the same start registers no screen-on receiver and schedules no
     * alarm.
     */
    @Test
    public void serviceWithSpeedChargingOffRegistersNothing() {
        ServiceController<LockService> controller = Robolectric.buildService(LockService.class).create();
        controller.startCommand(0, 1);
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).isEmpty());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    /**
     * The resource id the drawable was created from, so step images can be compared with
     * R.drawable ids.
     */
    private int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * At 50% the screen shows the time, the date and the percentage, with step 1's dot animating
     * and step 2 normal. At 90% step 2 is doing with an animated dot and step 3 normal. At 100%
     * step 3 is doing and step 2's dot uses the step-3 dot image. Branding, icon and one ad view
     * appear, and the setting button opens LockAdSettingActivity and finishes the screen.
     */
    @Test
    public void chargingScreenShowsClockBatteryStepsBrandingAndAd() {
        battery(50, BatteryManager.BATTERY_PLUGGED_AC);
        ActivityController<SpeedChargingActivity> controller = Robolectric.buildActivity(SpeedChargingActivity.class).setup();
        SpeedChargingActivity screen = controller.get();
        idle();
        assertTrue(((TextView) screen.findViewById(R.id.time)).getText().toString().matches("\\d\\d:\\d\\d"));
        // Expects a word ending in "day", a comma with no space, a word, a space, two digits and a
        // trailing space.
        assertTrue(((TextView) screen.findViewById(R.id.date)).getText().toString().matches("\\w+day,\\w+ \\d\\d "));
        assertEquals("50", ((TextView) screen.findViewById(R.id.battery_percent)).getText().toString());
        assertTrue(((ImageView) screen.findViewById(R.id.step1_dot)).getDrawable() instanceof AnimationDrawable);
        assertEquals(R.drawable.ic_step2_normal, resId((ImageView) screen.findViewById(R.id.step2)));

        battery(90, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(R.drawable.ic_step2_doing, resId((ImageView) screen.findViewById(R.id.step2)));
        assertTrue(((ImageView) screen.findViewById(R.id.step2_dot)).getDrawable() instanceof AnimationDrawable);
        assertEquals(R.drawable.ic_step3_normal, resId((ImageView) screen.findViewById(R.id.step3)));

        battery(100, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(R.drawable.ic_step3_doing, resId((ImageView) screen.findViewById(R.id.step3)));
        assertEquals(R.drawable.ic_dot_animation_step3, resId((ImageView) screen.findViewById(R.id.step2_dot)));

        assertEquals("Powered by Photo Editor", ((TextView) screen.findViewById(R.id.app_name)).getText().toString());
        assertNotNull(((ImageView) screen.findViewById(R.id.app_icon)).getDrawable());
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.ad_container)).getChildCount());

        screen.findViewById(R.id.setting).performClick();
        assertEquals(LockAdSettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /**
     * The screen opens with its END drawer open, and closing it without animation finishes the
     * activity.
     */
    @Test
    public void closingTheDrawerEndsTheChargingScreen() {
        SpeedChargingActivity screen = Robolectric.buildActivity(SpeedChargingActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        drawer.closeDrawer(GravityCompat.END, false);
        idle();
        assertTrue(screen.isFinishing());
    }
}
