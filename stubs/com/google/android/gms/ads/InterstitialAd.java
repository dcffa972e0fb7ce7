// Stand-in for the AdMob SDK's interstitial ad: show() opens InterstitialAdActivity.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Unlike the AdMob interstitial, nothing is fetched: loadAd waits a fixed 1000 ms and fills any
 * non-empty unit id, and show opens a local placeholder activity instead of the network creative.
 */
public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Answers after a second, as a full-screen creative takes a moment to arrive. */
    public void loadAd(AdRequest request) {
        final String id = adUnitId;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loaded = id != null && id.length() > 0;
                if (adListener == null) {
                    return;
                }
                if (loaded) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        }, 1000);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Needs a fill; onAdClosed follows when InterstitialAdActivity finishes. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        InterstitialAdActivity.showing = this;
        Intent intent = new Intent(context, InterstitialAdActivity.class);
        intent.putExtra(InterstitialAdActivity.EXTRA_AD_UNIT_ID, adUnitId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }

    void onClosed() {
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
