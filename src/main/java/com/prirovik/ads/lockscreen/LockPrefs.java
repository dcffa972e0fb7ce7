/*
 * Wraps the default SharedPreferences in a lazily created singleton holding lock-screen flags and
 * timestamps, including the last ad preload time that LockAdManager uses for its one-hour expiry.
 * Each setter commits synchronously.
 */
package com.prirovik.ads.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LockPrefs 
{
    /**
     * Static and set only by the first constructor call, so contexts passed to later getInstance
     * calls are ignored.
     */
    private static SharedPreferences prefs;
    private static LockPrefs instance;

    private LockPrefs(final Context context)
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static LockPrefs getInstance(final Context context)
    {
        if (instance == null)
        {
            instance = new LockPrefs(context);
        }
        return instance;
    }

    public boolean isSpeedCharging()
    {
        // A missing key yields false, while a null prefs yields true.
        return prefs != null ? prefs.getBoolean("speedCharging", false) : true;
    }

    public boolean setSpeedCharging(boolean value)
    {
        return prefs != null ? prefs.edit().putBoolean("speedCharging", value).commit() : false;
    }

    public boolean isPowerConnected() 
    {
        return prefs != null ? prefs.getBoolean("powerConnected", false) : true;
    }

    public boolean setPowerConnected(boolean value)
    {
        return prefs != null ? prefs.edit().putBoolean("powerConnected", value).commit() : false;
    }

    public boolean isClockEnabled()
    {
        return prefs.getBoolean("clock", false);
    }

    public void setClockEnabled(boolean value)
    {
        prefs.edit().putBoolean("clock", value).commit();
    }

    public long getLastSpeedChargingTime()
    {
        return prefs != null ? prefs.getLong("lastSpeedChargingTime", 0) : 0;
    }

    public long setLastSpeedChargingTime(long time)
    {
        if (prefs != null)
        {
            // commit() finishes the write before returning; the method returns 0 in either branch.
            prefs.edit().putLong("lastSpeedChargingTime", time).commit();
        }
        return 0;
    }

    public long getLastPreloadAdTime()
    {
        // Defaults to 0, so with no stored preload time any held ad counts as expired in
        // LockAdManager.
        return prefs != null ? prefs.getLong("lastPreloadAdTime", 0) : 0;
    }

    public long setLastPreloadAdTime(long time)
    {
        if (prefs != null)
        {
            prefs.edit().putLong("lastPreloadAdTime", time).commit();
        }
        return 0;
    }

    public boolean isLockPopupEnabled()
    {
        // Unlike the other flags, the lock popup counts as enabled when the key was never written.
        return prefs != null ? prefs.getBoolean("lockPopup", true) : true;
    }

    public boolean setLockPopupEnabled(boolean enabled)
    {
        return prefs != null ? prefs.edit().putBoolean("lockPopup", enabled).commit() : false;
    }
}
