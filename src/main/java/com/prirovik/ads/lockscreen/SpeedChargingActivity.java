/*
 * Shows a full-screen charging screen over the keyguard with clock, date, battery level, a
 * three-step progress display and a native ad. onCreate binds views, which also draws the time and
 * loads the ad, then opens a full-width drawer whose closing finishes the activity. Between
 * onStart and onStop it listens for minute ticks and battery changes. The ad comes from
 * LockAdManager's cache when fresh, else from a direct load, and showing it makes the manager
 * fetch the next one.
 */
package com.prirovik.ads.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.facebook.appevents.AppEventsLogger;
import com.john.waveview.WaveView;
import com.prirovik.ads.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class SpeedChargingActivity extends FragmentActivity
{
    /**
     * Read at DAY_OF_WEEK - 1, which runs from 0 for Sunday to 6 for Saturday.
     */
    public static String[] weekdayNames = new String[] { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    /**
     * Read at Calendar.MONTH, 0 for January through 11 for December.
     */
    public static String[] monthNames = new String[] { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December", "January"};


    private BroadcastReceiver timeTickReceiver;
    private BroadcastReceiver batteryReceiver;

    private TextView timeText;
    private TextView dateText;

    private TextView batteryPercentText;

    private LinearLayout adContainer;

    private WaveView waveView;
    private ImageView step1Dot;
    private ImageView step2Image;
    private ImageView step2Dot;
    private ImageView step3Image;

    /**
     * Last EXTRA_LEVEL from a battery broadcast; updateBatteryView reads it to choose the step
     * images.
     */
    private int batteryLevel;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // show fullscreen over the lock screen
        Window window = getWindow();
        // FLAG_DISMISS_KEYGUARD also dismisses a keyguard that needs no credentials.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setContentView(R.layout.activity_speed_charging);
        // Must follow setContentView, because bindViews looks up views and then calls updateTime
        // and loadNativeAd, which write into them.
        bindViews();
        try
        {
            setupDrawer();
        }
        catch (Exception e)
        {
            Crashlytics.getInstance().core.logException(e);
            // A drawer failure closes the activity; returning skips the analytics event and header
            // setup.
            finish();
            return;
        }

        try
        {
            AppEventsLogger logger = AppEventsLogger.newLogger(getApplicationContext());
            logger.logEvent("speed_charge_show");
        }
        catch (Exception e)
        {
            // An analytics failure is logged and the screen still shows.
            Crashlytics.getInstance().core.logException(e);
        }

        TextView appNameText = (TextView)findViewById(R.id.app_name);
        // With no name or icon set on LockAdManager this shows "Powered by " and no icon.
        appNameText.setText("Powered by " + LockAdManager.getInstance().getAppName());
        ImageView appIconView = (ImageView)findViewById(R.id.app_icon);
        appIconView.setImageBitmap(LockAdManager.getInstance().getAppIcon());
    }

    private void setupDrawer()
    {
        final DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        final View drawerView = findViewById(R.id.drawer);
        // Full screen width, so the opened drawer covers the whole content.
        int width = getResources().getDisplayMetrics().widthPixels;
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams)drawerView.getLayoutParams();
        params.width = width;
        drawerView.setLayoutParams(params);

        //开始即打开
        drawer.openDrawer(GravityCompat.END);

        // The drawer starts open from the END edge, so swiping it shut dismisses the screen
        // through onDrawerClosed.
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) 
            {
                finish();
            }
        });
    }

    public void onClick(View v)
    {
        // Finishing here means leaving settings does not return to the charging screen.
        if (v.getId() == R.id.setting)
        {
            Intent intent = new Intent(this, LockAdSettingActivity.class);
            startActivity(intent);
            finish();
        }
    }

 
    private void bindViews()
    {
        waveView = (WaveView)findViewById(R.id.wave_view);
        batteryPercentText = (TextView)findViewById(R.id.battery_percent);
        adContainer = (LinearLayout)findViewById(R.id.ad_container);
        timeText = (TextView)findViewById(R.id.time);
        dateText = (TextView)findViewById(R.id.date);
        step1Dot = (ImageView)findViewById(R.id.step1_dot);
        step2Image = (ImageView)findViewById(R.id.step2);
        step2Dot = (ImageView)findViewById(R.id.step2_dot);
        step3Image = (ImageView)findViewById(R.id.step3);

        updateTime();
        loadNativeAd();
    }

    @Override
    protected void onStart() 
    {
        super.onStart();

        registerBatteryReceiver();
        registerTimeTickReceiver();
    }

    public void updateTime()
    {
        // The names come from the English arrays, not the device locale.
        Calendar calendar = new GregorianCalendar(TimeZone.getDefault(), Locale.US);
        calendar.setTimeInMillis(System.currentTimeMillis());

        StringBuilder timeSb = new StringBuilder();
        // 24-hour clock: 9:05 pm shows as 21:05, 9:05 am as 09:05.
        appendTwoDigits(timeSb, calendar.get(Calendar.HOUR_OF_DAY));
        timeSb.append(':');
        appendTwoDigits(timeSb, calendar.get(Calendar.MINUTE));
        timeText.setText(timeSb.toString());

        StringBuilder dateSb = new StringBuilder();
        // Produces text such as "Monday,March 05 ", with no space after the comma and a trailing
        // space.
        dateSb.append(weekdayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
        dateSb.append(',');
        dateSb.append(monthNames[calendar.get(Calendar.MONTH)]);
        dateSb.append(' ');
        appendTwoDigits(dateSb, calendar.get(Calendar.DAY_OF_MONTH));
        dateSb.append(' ');
        dateText.setText(dateSb.toString());
    }

    private static void appendTwoDigits(StringBuilder sb, int i)
    {
        // Pads 0 to 9 with a leading zero: 7 becomes "07", 12 stays "12".
        if (i < 10)
        {
			sb.append('0');
		}
        sb.append(i);
    }

    public void registerTimeTickReceiver()
    {
        timeTickReceiver = new BroadcastReceiver() 
        {
            @Override
            public void onReceive(Context intentContext, Intent intent) 
            {
                updateTime();
            }
        };
        // ACTION_TIME_TICK comes once a minute and only to receivers registered in code, so the
        // clock updates while the screen is started.
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    public void registerBatteryReceiver() {
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    // Only CHARGING counts; FULL or a missing extra (read as UNKNOWN) gives the
                    // still dots.
                    boolean isCharging = (BatteryManager.BATTERY_STATUS_CHARGING == intent.getIntExtra(
                            BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN));
                    // The raw level with a default of 0. It is shown and compared as a percentage
                    // from 0 to 100.
                    batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    updateBatteryView(isCharging);
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Battery changes are a sticky broadcast, so registering delivers the current state at
        // once and the view fills in on start.
        registerReceiver(batteryReceiver, filter);
    }

    private void updateBatteryView(boolean isCharging)
    {
        batteryPercentText.setText("" + batteryLevel);
        waveView.setProgress(batteryLevel);
        // Below 80 step 1 is current, 80 to 99 step 2, and 100 marks all done. Example: 85 while
        // charging gives step 1 a done dot, step 2 the doing image with an animated dot, and step
        // 3 its normal image.
        if (batteryLevel < 80)
        {
            if (isCharging)
            {
                // The frame animation runs only after start() on the drawable just set.
                step1Dot.setImageResource(R.drawable.ic_dot_frame_anim);
                ((AnimationDrawable)step1Dot.getDrawable()).start();
            }
            else
            {
                step1Dot.setImageResource(R.drawable.ic_dot_animation_step2);
            }
            
            step2Image.setImageResource(R.drawable.ic_step2_normal);
            step2Dot.setImageResource(R.drawable.ic_dot_animation_default);
            step3Image.setImageResource(R.drawable.ic_step3_normal);
        }
        else if (batteryLevel < 100)
        {
            step1Dot.setImageResource(R.drawable.ic_dot_animation_step3);
            step2Image.setImageResource(R.drawable.ic_step2_doing);
            if (isCharging)
            {
                step2Dot.setImageResource(R.drawable.ic_dot_frame_anim);
                ((AnimationDrawable)step2Dot.getDrawable()).start();
            }
            else
            {
                step2Dot.setImageResource(R.drawable.ic_dot_animation_step2);
            }
            step3Image.setImageResource(R.drawable.ic_step3_normal);
        }
        else
        {
            step1Dot.setImageResource(R.drawable.ic_dot_animation_step3);
            step2Image.setImageResource(R.drawable.ic_step2_doing);
            step2Dot.setImageResource(R.drawable.ic_dot_animation_step3);
            step3Image.setImageResource(R.drawable.ic_step3_doing);
        }
    }


    /**
     * Prefers the manager's fresh ad and prepared view; otherwise loads an ad just for this screen
     * without storing it in the manager.
     */
    private void loadNativeAd()
    {
        NativeAd cachedAd = LockAdManager.getInstance().getCachedAd(this);
        if (cachedAd != null)
        {
            // takeAdView may return null if the view was already taken; showNativeAd then builds
            // one.
            showNativeAd(cachedAd, LockAdManager.getInstance().takeAdView());
        }
        else
        {
            final NativeAd nativeAd = new NativeAd(this, LockAdManager.getInstance().getPlacementId());
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_1");
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_2");
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // A failed direct load only logs, leaving the ad container as the layout
                    // defines it.
                    Log.d("zwtad", "facebook ad error:" + adError.getErrorMessage());
                }
                @Override
                public void onAdLoaded(Ad ad) {
                    if (ad != null)
                    {
                        // No prepared view exists for this ad, so null makes showNativeAd inflate
                        // and populate one.
                        showNativeAd((NativeAd)ad, null);
                    }
                }
                @Override
                public void onAdClicked(Ad ad) {
                }
            });
            nativeAd.loadAd();
        }
    }

    private void showNativeAd(final NativeAd nativeAd, View adView)
    {
        if (adView == null)
        {
            adView = getLayoutInflater().inflate(R.layout.native_facebook, null);
            LockAdManager.getInstance().populateAdView(this, nativeAd, adView);
        }

        // Clears any earlier ad so the container holds one ad view.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        // Replaces the ad's listener so a click on the ad closes this screen.
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }
            @Override
            public void onAdLoaded(Ad ad) {
            }
            @Override
            public void onAdClicked(Ad ad) {
                finish();
            }
        });

        // Unlike preloadAd this skips the expiry check, so a new load starts each time an ad is
        // shown, ready for the next opening.
        LockAdManager.getInstance().fetchAd(this);
    }
 
    
    @Override
    public void onStop()
    {
        // Balanced with onStart, which creates and registers both receivers anew.
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(timeTickReceiver);
        // Broadcasts this custom action on every stop so listeners for it learn the charging
        // screen went away.
        sendBroadcast(new Intent("LOCK_SERVICE_SPEEDCHARGING_LASTTIME"));
        super.onStop();
    }
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
    }
}
