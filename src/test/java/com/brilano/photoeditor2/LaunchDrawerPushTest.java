/*
 * Checks what a launch sets up and the screens around the editor: the image loader, the
 * lock-screen service, the storage permission request, the gallery over a one-cell collage, the
 * frame strip, the banner, the navigation drawer and its rows, and push registration. Registration
 * depends on a Play Services package being present in the shadow package manager: without it a
 * dialog shows and no registration service starts, and with it the service runs until a preference
 * records that the token was sent.
 */
package com.brilano.photoeditor2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilano.grid.Globals;
import com.brilano.photoeditor2.gallery.GalleryFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovik.ads.lockscreen.LockService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchDrawerPushTest extends AppTestBase {

    private boolean tokenSent() {
        // Stays false until a registration succeeds.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false);
    }

    private void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        // Tests that install this package expect the registration service to start at launch.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void launchShowsGalleryOverCollageWithFramesDrawerAndBanner() {
        MainActivity main = launch();
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(nextStartedService(LockService.class) != null);
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertTrue(Globals.currentFragment instanceof GalleryFragment);
        assertTrue(Globals.currentFragment.isVisible());
        // The launch collage has a single cell, sized to Globals.gridWidth.
        assertEquals(1, Globals.gridView.getImageListSize());
        assertEquals(Globals.gridWidth, Globals.gridView.getLayoutParams().width);
        // The default frame plus frames 0 to 39.
        assertEquals(41, ((ViewGroup) main.findViewById(R.id.linearLayoutStyleFrameButtons)).getChildCount());
        ViewGroup banner = (ViewGroup) main.findViewById(R.id.ad_banner);
        assertEquals(1, banner.getChildCount());

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.button_top_drawer_menu).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // With the drawer open, back closes it instead of leaving the screen.
        main.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    /** Runs the drawer's slide frame by frame, as drawing does. */
    private static void slide(DrawerLayout drawer) {
        // 40 steps of 16 ms cover 640 ms, each followed by computeScroll to move the drawer's
        // scroller as a drawing pass would.
        for (int i = 0; i < 40; i++) {
            advance(16);
            drawer.computeScroll();
        }
    }

    private Uri clickRow(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Each row must start a view intent; the Uri it opens is returned.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    @Test
    public void drawerRowsOpenStoreLinksAndHelp() {
        MainActivity main = launch();
        // No store app: the links fall back to the store's web pages.
        assertEquals("https://play.google.com/store/apps/search?q=Photo%20Collage",
                clickRow(main, R.id.linear_layout_drawer_photo_collage).toString());
        assertEquals("https://play.google.com/store/apps/search?q=InstaSquare",
                clickRow(main, R.id.linear_layout_drawer_instasquare).toString());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        // Once an activity handles market links, the rate row opens the market Uri itself instead
        // of a web page.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.vending", "Store"));
        IntentFilter marketLinks = new IntentFilter(Intent.ACTION_VIEW);
        marketLinks.addDataScheme("market");
        marketLinks.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.android.vending", "Store"), marketLinks);
        assertEquals(market.getData(), clickRow(main, R.id.linear_layout_drawer_rate));

        main.findViewById(R.id.linear_layout_drawer_help).performClick();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        // The help dialog's message is the app's help text.
        assertEquals(main.getString(R.string.help_text),
                ((TextView) help.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void pushRegistrationRunsUntilTheTokenIsSent() {
        installPlayServices();
        launch();
        Intent intent = nextStartedService(RegistrationIntentService.class);
        // The service is created and then handles the intent directly on the test thread.
        Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().get().onHandleIntent(intent);
        assertTrue(tokenSent());

        // A second launch sees the flag and starts no registration service.
        launch();
        assertNull(nextStartedService(RegistrationIntentService.class));
    }

    @Test
    public void failingTokenLeavesTheFlagFalse() {
        installPlayServices();
        launch();
        Intent intent = nextStartedService(RegistrationIntentService.class);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the token is not sent, so the flag stays false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().get().onHandleIntent(intent);
        assertFalse(tokenSent());
    }

    @Test
    public void withoutPlayServicesTheLaunchShowsTheDialog() {
        launch();
        // Without Play Services the launch shows a dialog and skips registration.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(nextStartedService(RegistrationIntentService.class));
    }
}
