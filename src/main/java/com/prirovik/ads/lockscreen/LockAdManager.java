/*
 * Keeps one process-wide native ad ready for the lock-screen charging screen, plus the placement
 * id, app name and icon that screen shows. preloadAd calls fetchAd only when the held ad is
 * missing or over an hour old. A successful load stores the ad, inflates and fills a view, and
 * saves the load time through LockPrefs. Callers read the ad with getCachedAd and claim the
 * prepared view once with takeAdView.
 */
package com.prirovik.ads.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.prirovik.ads.R;

public class LockAdManager
{
    /**
     * Created lazily; the synchronized getter keeps two threads from building separate managers.
     */
    private static LockAdManager instance = null;

    /**
     * Set by the host app through the chained setters; until then the name and placement id are
     * empty and the icon is null.
     */
    private Bitmap appIcon = null;
    private String placementId = "";
    private String appName = "";

    /**
     * Replaced only by a successful load in fetchAd; a failed load leaves the previous ad and view
     * in place.
     */
    private NativeAd nativeAd;
    /**
     * View prepared for nativeAd; takeAdView clears it, so a second caller gets null and must
     * build its own.
     */
    private View adView;

    private LockAdManager()
    {
    }

    public static synchronized LockAdManager getInstance()
    {
        if (instance == null)
        {
            instance = new LockAdManager();
        }
        return instance;
    }

    /**
     * Returns this so calls chain, e.g.
     * getInstance().setPlacementId(id).setAppName(name).setAppIcon(icon).
     */
    public LockAdManager setPlacementId(String placementId)
    {
        this.placementId = placementId;
        return this;
    }

    public LockAdManager setAppName(String appName)
    {
        this.appName = appName;
        return this;
    }

    public LockAdManager setAppIcon(Bitmap appIcon)
    {
        this.appIcon = appIcon;
        return this;
    }

    public String getPlacementId()
    {
        return placementId;
    }

    public String getAppName()
    {
        return appName;
    }

    public Bitmap getAppIcon()
    {
        return appIcon;
    }

    public void preloadAd(final Context context)
    {
        if (isAdExpired(context))
        {
            fetchAd(context);
        }
    }

    public void fetchAd(final Context context)
    {
        try
        {
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_1");
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_2");
            // The load is asynchronous and the fields change only in onAdLoaded, so callers see
            // the old state until then.
            NativeAd tmpAd = new NativeAd(context, placementId);
            tmpAd.setAdListener(new AdListener()
            {
                @Override
                public void onError(Ad ad, AdError adError)
                {
                }

                @Override
                public void onAdLoaded(Ad ad)
                {
                    nativeAd = (NativeAd) ad;
                    // Inflated with the context passed to fetchAd, which this listener holds until
                    // the load finishes.
                    adView = LayoutInflater.from(context).inflate(R.layout.native_facebook, null);
                    populateAdView(context, (NativeAd) ad, adView);
                    // Saving the time after populating starts the one-hour window checked by
                    // isAdExpired.
                    LockPrefs.getInstance(context).setLastPreloadAdTime(System.currentTimeMillis());
                }

                @Override
                public void onAdClicked(Ad ad)
                {
                }
            });
            tmpAd.loadAd(NativeAd.MediaCacheFlag.ALL);
        }
        catch (Exception e)
        {
            // Any exception while building or loading is only printed; the held ad stays as it
            // was.
            e.printStackTrace();
        }
    }

    /**
     * An ad expires after an hour. The timestamp is persisted but nativeAd is not, so in a new
     * process the ad always counts as expired.
     */
    private boolean isAdExpired(Context context)
    {
        return nativeAd == null || System.currentTimeMillis() - LockPrefs.getInstance(context).getLastPreloadAdTime() > DateUtils.HOUR_IN_MILLIS;
    }

    public NativeAd getCachedAd(Context context)
    {
        // Example: an ad loaded 30 minutes ago is returned; at 61 minutes, or before any load,
        // null is returned.
        return !isAdExpired(context) ? nativeAd : null;
    }

    public View takeAdView()
    {
        // Clearing the field means the same view is not handed out twice.
        View result = adView;
        adView = null;
        return result;
    }

    public void populateAdView(Context context, NativeAd ad, View adView)
    {
        // A null ad leaves the view untouched; the view must come from native_facebook, since each
        // lookup casts by id.
        if (ad != null)
        {
            LinearLayout panelView = (LinearLayout)adView.findViewById(R.id.nativeAdHeader);
            ImageView iconView = (ImageView)adView.findViewById(R.id.nativeAdIcon);
            TextView titleView = (TextView)adView.findViewById(R.id.nativeAdTitle);
            Button button = (Button)adView.findViewById(R.id.nativeAdCallToAction);
            ImageView imageView = (ImageView)adView.findViewById(R.id.nativeAdImage);

            titleView.setText(ad.getAdTitle());
            button.setText(ad.getAdCallToAction());

            NativeAd.downloadAndDisplayImage(ad.getAdIcon(), iconView);

            NativeAd.Image adImage = ad.getAdCoverImage();
            int adWidth = adImage.getWidth();
            int adHeight = adImage.getHeight();

            // 调整图片显示尺寸
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            // The cover spans the screen width minus 54 dp and keeps its aspect ratio; e.g. 1080
            // px at density 3 gives 918 px, and a 1200x628 cover gets 918 / 1200 * 628 = 480 px
            // height. The parent must be a FrameLayout.
            imageView.setLayoutParams(new FrameLayout.LayoutParams((int)(screenWidth - 54 * metrics.density), (int) (((double) (screenWidth - 54 * metrics.density)) / adWidth * adHeight)));

            NativeAd.downloadAndDisplayImage(adImage, imageView);
            // Only the header panel is registered, so it is the area the SDK treats as the ad's
            // clickable view.
            ad.registerViewForInteraction(panelView);
        }
    }
}
