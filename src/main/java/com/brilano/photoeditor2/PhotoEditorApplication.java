package com.brilano.photoeditor2;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prirovik.ads.BannerView;
import com.prirovik.ads.InterstitialAdManager;
import com.prirovik.ads.NativeAdManager;
import com.prirovik.ads.lockscreen.LockAdManager;
import com.prirovik.ads.lockscreen.LockService;

/**
 * Sets up the process-wide parts before any activity is created: the image loader, the ad units
 * and the lock screen.
 */
public class PhotoEditorApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Banner ids must be added before activity_main's banner is inflated.
        BannerView.addAdUnitId("YOUR_ADMOB_BANNER_ID");
        InterstitialAdManager.getInstance().init(this).addAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID");
        NativeAdManager.getInstance().init(this).addAdUnitId("YOUR_FACEBOOK_NATIVE_ID").loadAds();
        LockAdManager.getInstance()
                .setAppName(getString(R.string.app_name))
                .setAppIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setPlacementId("YOUR_FACEBOOK_PLACEMENT_ID")
                .preloadAd(this);
        startService(new Intent(this, LockService.class));
    }
}
