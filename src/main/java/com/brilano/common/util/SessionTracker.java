package com.brilano.common.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Records each session start: how many there have been and when the last one began.
 */
public class SessionTracker {

    public static void start(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        preferences.edit()
                .putInt("sessionCount", preferences.getInt("sessionCount", 0) + 1)
                .putLong("lastSessionStart", System.currentTimeMillis())
                .apply();
    }
}
