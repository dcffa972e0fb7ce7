// Stand-in for the AdMob SDK's native ad loader: answers app-install ads made from the unit id.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

public class AdLoader {
    private final Builder settings;

    private AdLoader(Builder settings) {
        this.settings = settings;
    }

    /** A null or empty unit id, or no format registered before build(), fails with code 1. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String id = settings.adUnitId;
                if (id == null || id.length() == 0 || settings.appInstallListener == null) {
                    if (settings.adListener != null) {
                        settings.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                settings.appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd(settings.context, id));
            }
        });
    }

    /** Later calls on the builder do not change an AdLoader already built. */
    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private AdListener adListener;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            this.appInstallListener = listener;
            return this;
        }

        public AdLoader build() {
            Builder copy = new Builder(context, adUnitId);
            copy.adListener = adListener;
            copy.appInstallListener = appInstallListener;
            return new AdLoader(copy);
        }
    }
}
