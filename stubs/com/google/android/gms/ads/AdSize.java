// Stand-in for the AdMob SDK's ad size: only the standard 320x50 dp banner.
package com.google.android.gms.ads;

public class AdSize {
    /** 320x50 dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
