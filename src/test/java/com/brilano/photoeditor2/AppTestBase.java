package com.brilano.photoeditor2;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.brilano.grid.Globals;
import com.google.android.gms.ads.InterstitialAdActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovik.ads.BannerView;
import com.prirovik.ads.InterstitialAdManager;
import com.prirovik.ads.NativeAdManager;
import com.prirovik.ads.lockscreen.LockAdManager;
import com.prirovik.ads.lockscreen.LockPrefs;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as the launcher does: PhotoEditorApplication (Robolectric creates it from the
 * manifest for every test), then the manifest's launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected ActivityController<MainActivity> mainController;

    protected MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        mainController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return mainController.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next started activity of that class, passing over others started before it. */
    protected Intent nextStarted(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** The next started service of that class, passing over others started before it. */
    protected Intent nextStartedService(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Lets the interstitial shown at launch load and open, closes it, and lets the next one load. */
    protected void dismissLaunchAd() {
        advance(1800);
        Robolectric.buildActivity(InterstitialAdActivity.class, nextStarted(InterstitialAdActivity.class)).setup().get().finish();
        advance(1000);
    }

    /** A new process starts without the singletons and static fields that outlive a Robolectric test. */
    @After
    public void resetProcessState() {
        for (Class<?> c : new Class<?>[] {InterstitialAdManager.class, NativeAdManager.class, LockAdManager.class, LockPrefs.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ((List<?>) ReflectionHelpers.getStaticField(BannerView.class, "adUnitIds")).clear();
        ImageLoader.getInstance().destroy();
        Globals.gridNumber = -1;
        Globals.currentFragment = null;
        Globals.gridView = null;
        Arrays.fill(Globals.bitmaps, null);
        Arrays.fill(Globals.imageUris, null);
    }
}
