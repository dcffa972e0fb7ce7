// Stand-in for the Crashlytics crash reporter: caught exceptions are written to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final Crashlytics instance = new Crashlytics();

    public final Core core = new Core();

    public static Crashlytics getInstance() {
        return instance;
    }

    public static class Core {
        public void logException(Throwable throwable) {
            Log.e("Crashlytics", "caught exception", throwable);
        }
    }
}
