package com.prirovik.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class NativeAdManager {

    private static NativeAdManager instance = null;

    public static synchronized NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    private Context context;
    private SharedPreferences preferences = null;
    private List<String> nativeAdUnitIds =  new ArrayList<String>();
    private List<NativeAd> nativeAds = null;


    /**
     * Private Constructor
     */
    private NativeAdManager() {
    }

    public NativeAdManager init(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return this;
    }

    public NativeAdManager addAdUnitId(String adUnitId) {
        this.nativeAdUnitIds.add(adUnitId);
        return this;
    }

    public synchronized void loadAds() {
        if (nativeAds == null || nativeAds.size() < nativeAdUnitIds.size()) {
            nativeAds = new ArrayList<NativeAd>(nativeAdUnitIds.size());
            for (int i = 0; i < nativeAdUnitIds.size(); i++) {
                nativeAds.add(i, null);
            }
        }
        for (int i = 0; i < nativeAdUnitIds.size(); i++) {
            long lastTime = preferences.getLong("lastNativeFBAdTime_"+i, 0);
            long currentTime = System.currentTimeMillis();
            if (nativeAds.get(i) == null || currentTime - lastTime > DateUtils.HOUR_IN_MILLIS) {
                NativeAd nativeAd = new NativeAd(context, nativeAdUnitIds.get(i));
                final int adIndex = i;
                nativeAd.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        nativeAds.set(adIndex, null);
                    }
                    @Override
                    public void onAdLoaded(Ad ad) {
                        preferences.edit().putLong("lastNativeFBAdTime_"+adIndex, System.currentTimeMillis()).commit();
                        nativeAds.set(adIndex, (NativeAd)ad);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }
                });
                nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
            }
        }
    }

    public synchronized NativeAd pollAd() {
        NativeAd nativeAd = null;
        for (int i = 0; i < nativeAdUnitIds.size(); i++) {
            long lastTime = preferences.getLong("lastNativeFBAdTime_" + i, 0);
            long currentTime = System.currentTimeMillis();
            if (nativeAds.get(i) != null && currentTime - lastTime < DateUtils.HOUR_IN_MILLIS) {
                nativeAd = nativeAds.get(i);
                nativeAds.set(i, null);
                break;
            }
        }
        loadAds();
        return nativeAd;
    }

}
