package com.prirovik.ads.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class LockBroadcastReceiver extends BroadcastReceiver {

    private String[] alarmActions = {
            "com.android.deskclock.ALARM_ALERT",
            "com.android.alarmclock.ALARM_ALERT",
            "com.lge.clock.alarmclock.ALARM_ALERT",
            "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT",
            "com.sonyericsson.alarm.ALARM_ALERT",
            "com.htc.android.worldclock.ALARM_ALERT",
            "com.htc.worldclock.ALARM_ALERT",
            "com.lenovomobile.deskclock.ALARM_ALERT",
            "com.cn.google.AlertClock.ALARM_ALERT",
            "com.htc.android.worldclock.intent.action.ALARM_ALERT",
            "com.lenovo.deskclock.ALARM_ALERT",
            "com.oppo.alarmclock.alarmclock.ALARM_ALERT",
            "com.zdworks.android.zdclock.ACTION_ALARM_ALERT",
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        for(int i = 0 ; i < alarmActions.length ; i++){
            if(alarmActions[i].equals(intent.getAction())){
                LockPrefs.getInstance(context).setClockEnabled(true);
                return;
            }
        }

        if(Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())){
            LockPrefs.getInstance(context).setPowerConnected(true);
        }
        if(Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())){
            LockPrefs.getInstance(context).setPowerConnected(false);
        }

        if (shouldStartSpeedCharging(context, intent)) {
            Intent speedChargingIntent = new Intent(context, SpeedChargingActivity.class);
            speedChargingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(speedChargingIntent);
            LockPrefs.getInstance(context).setLastSpeedChargingTime(System.currentTimeMillis());
        }
    }

    private boolean shouldStartSpeedCharging(Context context, Intent intent){
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()) && LockPrefs.getInstance(context).isClockEnabled()) {
            return false;
        }
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && LockPrefs.getInstance(context).isClockEnabled()) {
            LockPrefs.getInstance(context).setClockEnabled(false);
            return false;
        }
        Log.d("chargetest", "speed charging state:" + LockPrefs.getInstance(context).isSpeedCharging());
        if (!LockPrefs.getInstance(context).isSpeedCharging()) {
            return false;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            try {
                IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                Intent batteryStatus = context.registerReceiver(null, ifilter);
                if (batteryStatus == null) {
                    return false;
                }
                int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                if (plugged == 0) {
                    return false;
                }
            } catch (Exception e) {
                Crashlytics.getInstance().core.logException(e);
            }
        } else {
            if (!LockPrefs.getInstance(context).isPowerConnected()) {
                return false;
            }
        }
        // 电源接上时
        if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            return true;
        }
        // 开锁时
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            Log.d("chargetest","cur time:" + System.currentTimeMillis() + " last:" + LockPrefs.getInstance(context).getLastSpeedChargingTime());
            if (System.currentTimeMillis() - LockPrefs.getInstance(context).getLastSpeedChargingTime() > 3 * 60 * 1000) {
                return true;
            }
        }
        // 屏幕打开时
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            return true;
        }
        return false;
    }
}
