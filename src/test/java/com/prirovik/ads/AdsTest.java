/*
 * Robolectric tests of the ad code as the photo editor runs it: the refreshing banner, the
 * interstitial manager's primary and fallback chains with their loading overlay, the lock-screen
 * exemptions, and the native ad pool and view. Private state such as unit id lists and the loading
 * view is reached through ReflectionHelpers. Time is driven by the base class's launch, idle and
 * advance helpers. An empty unit id stands for a unit whose load fails. A NativeAd that loads gets
 * the title "Test ad " plus its placement id, which is what the title assertions check.
 */
package com.prirovik.ads;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilano.photoeditor2.AppTestBase;
import com.brilano.photoeditor2.MainActivity;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.InterstitialAdActivity;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.prirovik.ads.lockscreen.SpeedChargingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class AdsTest extends AppTestBase {

    /**
     * Throws if the id is missing or its view is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * True only while the overlay is attached directly to the activity's content frame. The field
     * is read by its name "loadingView", so renaming it breaks this helper.
     */
    private boolean loadingShown(MainActivity main) {
        View loading = ReflectionHelpers.getField(InterstitialAdManager.getInstance(), "loadingView");
        return loading.getParent() == main.findViewById(android.R.id.content);
    }

    /**
     * With "" put first in BannerView.adUnitIds, a refresh leaves the first child container
     * INVISIBLE and shows the second, which holds the app's unit. Another refresh in the
     * foreground replaces that ad view, and one run with inForeground false keeps it. After the
     * banner is removed from its parent, refreshTimer has been cancelled.
     */
    @Test
    public void bannerFallsToTheNextUnitShowsItAndRefreshesFromTheFirst() {
        // A failing unit before the application's own.
        ((List<String>) ReflectionHelpers.<List<String>>getStaticField(BannerView.class, "adUnitIds")).add(0, "");
        MainActivity main = launch();
        BannerView banner = (BannerView) main.findViewById(com.brilano.photoeditor2.R.id.ad_banner);
        banner.refreshTask.run(); // the timer's run once the app is in the foreground
        idle();
        ViewGroup failing = (ViewGroup) banner.getChildAt(0);
        ViewGroup second = (ViewGroup) banner.getChildAt(1);
        assertEquals(View.INVISIBLE, failing.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());
        View shown = second.getChildAt(0);
        assertEquals("Ad: YOUR_ADMOB_BANNER_ID", ((TextView) shown).getText().toString());

        banner.refreshTask.run();
        idle();
        // A foreground refresh puts a new ad view into the same container.
        assertNotSame(shown, second.getChildAt(0));

        InterstitialAdManager.getInstance().inForeground = false;
        shown = second.getChildAt(0);
        banner.refreshTask.run();
        idle();
        assertEquals(shown, second.getChildAt(0));

        ((ViewGroup) banner.getParent()).removeView(banner); // the timer stops with the view
        // Timer.schedule throws IllegalStateException on a cancelled timer, so this shows that
        // removing the view cancelled refreshTimer.
        assertThrows(IllegalStateException.class, () -> banner.refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    /**
     * Each chain's first unit gets "" and SECOND_INTERSTITIAL_ID is added, and both chains end on
     * that id, as the asserts show. After launch plus 2000 ms the overlay is up, and 800 ms later
     * InterstitialAdActivity starts and the overlay is gone. Finishing that activity clears
     * adShowing. showWithTimeout then shows its text on the overlay, and the fallback ad starts
     * after the same 800 ms.
     */
    @Test
    public void interstitialShowsOnForegroundThroughThePrimaryThenFallbackChains() {
        InterstitialAdManager manager = InterstitialAdManager.getInstance();
        ReflectionHelpers.<List<InterstitialAd>>getField(manager, "primaryAds").get(0).setAdUnitId("");
        ReflectionHelpers.<List<InterstitialAd>>getField(manager, "fallbackAds").get(0).setAdUnitId("");
        manager.addAdUnitId("SECOND_INTERSTITIAL_ID");
        MainActivity main = launch();

        advance(2000); // the first unit fails, the second loads
        assertTrue(loadingShown(main));
        advance(800);
        Intent ad = nextStarted(InterstitialAdActivity.class);
        assertEquals("SECOND_INTERSTITIAL_ID", ad.getStringExtra("ad_unit_id"));
        assertTrue(manager.adShowing);
        assertFalse(loadingShown(main));

        Robolectric.buildActivity(InterstitialAdActivity.class, ad).setup().get().finish();
        assertFalse(manager.adShowing);
        advance(2000); // the fallback chain: the first fails, the second is kept ready
        // 5000 ms is far longer than the 800 ms the ready fallback needs, so the ad shows before
        // the timeout.
        manager.showWithTimeout("Photo is saving...", 5000);
        assertEquals("Photo is saving...", text(main.findViewById(android.R.id.content), R.id.loading_text_view));
        assertTrue(loadingShown(main));
        advance(800);
        assertEquals("SECOND_INTERSTITIAL_ID", nextStarted(InterstitialAdActivity.class).getStringExtra("ad_unit_id"));
    }

    /**
     * After the first interstitial is dismissed, showWithTimeout with 300 ms finds the primary
     * chain loading again and shows the overlay. A real 600 ms sleep lets the timer fire, which
     * sets timedOut and removes the overlay. The primary ad that arrives later clears timedOut and
     * starts no activity.
     */
    @Test
    public void timeoutHidesTheLoadingViewWhileThePrimaryStillLoads() throws Exception {
        // Rotated in the foreground: the loading view goes onto the new screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        // 1800 ms is enough here for the primary interstitial to load and start, as the next line
        // relies on.
        advance(1800);
        Robolectric.buildActivity(InterstitialAdActivity.class, nextStarted(InterstitialAdActivity.class)).setup().get().finish();
        InterstitialAdManager manager = InterstitialAdManager.getInstance();
        manager.showWithTimeout("Photo is saving...", 300);
        assertTrue(manager.primaryLoading);
        assertTrue(loadingShown(main));
        Thread.sleep(600); // the timer runs on its own thread
        idle();
        assertTrue(manager.timedOut);
        assertFalse(loadingShown(main));

        advance(1000); // the late primary is kept, not shown
        assertFalse(manager.timedOut);
        assertNull(nextStarted(InterstitialAdActivity.class));
    }

    /**
     * Creating SpeedChargingActivity sets inForeground and onLockScreenActivity and starts no
     * primary load. MainActivity started with an action passed to addAllowedAction is treated the
     * same way.
     */
    @Test
    public void lockScreenActivitiesAndAllowedActionsShowNoInterstitial() {
        Robolectric.buildActivity(SpeedChargingActivity.class).setup();
        InterstitialAdManager manager = InterstitialAdManager.getInstance();
        assertTrue(manager.inForeground);
        assertTrue(manager.onLockScreenActivity);
        assertFalse(manager.primaryLoading);

        manager.inForeground = false;
        manager.addAllowedAction("com.example.LOCK_ACTION");
        Robolectric.buildActivity(MainActivity.class, new Intent("com.example.LOCK_ACTION")).setup();
        assertTrue(manager.onLockScreenActivity);
        assertFalse(manager.primaryLoading);
    }

    /**
     * The application fills the pool at start. Polling hands out the ad and starts a reload, so a
     * second poll gives null. Once the reload is done, backdating lastNativeFBAdTime_0 makes the
     * pooled ad count as expired, so pollAd returns null and loads a fresh ad that the next poll
     * receives.
     */
    @Test
    public void nativePoolKeepsEachAdForAnHour() {
        idle(); // the application's pool load
        NativeAdManager pool = NativeAdManager.getInstance();
        NativeAd first = pool.pollAd();
        assertEquals("Test ad YOUR_FACEBOOK_NATIVE_ID", first.getAdTitle());
        assertNull(pool.pollAd()); // taken, and loading again
        idle();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("lastNativeFBAdTime_0", System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS - 1000).commit();
        assertNull(pool.pollAd());
        idle();
        assertNotNull(pool.pollAd());
    }

    /**
     * The view in fragment_photo_result shows the pooled ad at inflation. A view with only
     * native_id_facebook stays empty until its own load finishes. One with load_from_cache false
     * and no Facebook id ends up holding an AdMob NativeAppInstallAdView.
     */
    @Test
    public void nativeAdViewShowsAPooledAdElseLoadsOneElseTheAppInstallAd() {
        MainActivity main = launch();
        LayoutInflater inflater = LayoutInflater.from(main);
        // The result screen's native ad, from the pool the application filled.
        NativeAdView pooled = (NativeAdView) ((ViewGroup) inflater.inflate(com.brilano.photoeditor2.R.layout.fragment_photo_result, null))
                .getChildAt(1);
        assertEquals("Test ad YOUR_FACEBOOK_NATIVE_ID", text(pooled, R.id.nativeAdTitle));

        NativeAdView loaded = new NativeAdView(main, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.native_id_facebook, "LOADED_ID").build());
        // No child yet, because NativeAd answers through a Runnable posted to the main looper.
        assertEquals(0, loaded.getChildCount());
        idle();
        assertEquals("Test ad LOADED_ID", text(loaded, R.id.nativeAdTitle));

        NativeAdView fallback = new NativeAdView(main, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.native_id_admob, "ADMOB_ID")
                .addAttribute(R.attr.load_from_cache, "false").build());
        idle();
        assertTrue(fallback.getChildAt(0) instanceof NativeAppInstallAdView);
        assertEquals("Test ad ADMOB_ID", text(fallback, R.id.appinstall_headline));
    }
}
