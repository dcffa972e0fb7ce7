// Stand-in for the AdMob SDK's app-install native ad: a placeholder made from the unit id.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike AdMob, whose assets come from its server, this stub builds the headline, the fixed
 * Install call to action and the solid-colour images locally from the unit id.
 */
public class NativeAppInstallAd extends NativeAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    private final String headline;
    private final NativeAd.Image icon;
    private final List<NativeAd.Image> images = new ArrayList<NativeAd.Image>();

    public NativeAppInstallAd(Context context, String adUnitId) {
        headline = "Test ad " + adUnitId;
        int color = 0xFF000000 | adUnitId.hashCode();
        icon = solidImage(context, 128, 128, color);
        images.add(solidImage(context, 1200, 628, color));
    }

    private static NativeAd.Image solidImage(Context context, int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return new NativeAd.Image(new BitmapDrawable(context.getResources(), bitmap));
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getCallToAction() {
        return "Install";
    }

    public NativeAd.Image getIcon() {
        return icon;
    }

    public List<NativeAd.Image> getImages() {
        return images;
    }
}
