package com.prirovik.ads.lockscreen;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.prirovik.ads.R;

public class LockService extends Service {

    public class ServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("LOCK_SERVICE_SPEEDCHARGINGSTATE".equals(intent.getAction())) {
                boolean state = intent.getBooleanExtra("LOCK_SERVICE_SPEEDCHARGINGSTATE", false);
                LockPrefs.getInstance(context).setSpeedCharging(state);
            } else if ("LOCK_SERVICE_SPEEDCHARGING_LASTTIME".equals(intent.getAction())) {
                LockPrefs.getInstance(context).setLastSpeedChargingTime(System.currentTimeMillis());
            }
        }

    }

    private LockBroadcastReceiver lockReceiver = new LockBroadcastReceiver();
    private ServiceReceiver serviceReceiver = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void registerReceivers(){
        // the service is restarted repeatedly, so register only once per instance
        if (serviceReceiver != null) {
            return;
        }
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        getApplicationContext().registerReceiver(lockReceiver, screenFilter);

        IntentFilter filter = new IntentFilter();
        filter.addAction("LOCK_SERVICE_SPEEDCHARGINGSTATE");
        filter.addAction("LOCK_SERVICE_SPEEDCHARGING_LASTTIME");
        serviceReceiver = new ServiceReceiver();
        registerReceiver(serviceReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(LockPrefs.getInstance(this).isSpeedCharging()) {
            registerReceivers();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final int INTERVAL = 3 * 1000;
                Intent serviceIntent = new Intent(getApplicationContext(), this.getClass());
                serviceIntent.setPackage(this.getPackageName());
                PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, serviceIntent, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 100, INTERVAL, pendingIntent);
            }
        }

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                startForeground(1001, new Notification());
            } else {
                Notification.Builder builder = new Notification.Builder(this);
                builder.setSmallIcon(R.drawable.ic_notif);
                Notification notification = builder.build();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    startForeground(1001, notification);
                } else {
                    Intent innerIntent = new Intent(this, GrayInnerService.class);
                    startService(innerIntent);
                    startForeground(1001, notification);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    @Override
    public void onDestroy() {
        try {
            getApplicationContext().unregisterReceiver(lockReceiver);
            unregisterReceiver(serviceReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
