// Stand-in for the Flurry analytics agent: sessions and events are written to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    public static void onStartSession(Context context, String apiKey) {
        Log.i("FlurryAgent", "session start: " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i("FlurryAgent", "session end: " + context.getClass().getSimpleName());
    }

    public static void logEvent(String eventId) {
        Log.i("FlurryAgent", "event: " + eventId);
    }
}
