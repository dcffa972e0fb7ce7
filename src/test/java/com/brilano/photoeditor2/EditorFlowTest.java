/*
 * Follows single-photo editing: picking from the gallery, taking a photo with the camera, the
 * round trip through the image editor, the result screen, and the back button across the gallery,
 * picker, detail and layout screens. Two photos are installed before each test, the blue one last
 * so it is listed first. tap, photoGrid and assertTopButtonsShown are static so that CollageTest
 * can reuse them, and edit plays the editor activity's part and returns its answer.
 */
package com.brilano.photoeditor2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.adobe.creativesdk.aviary.ImageEditorActivity;
import com.brilano.grid.Globals;
import com.brilano.photoeditor2.gallery.GalleryFragment;
import com.brilano.photoeditor2.gallery.GridFragment;
import com.brilano.photoeditor2.gallery.PhotoDetailFragment;
import com.brilano.photoeditor2.gallery.PhotoPickerFragment;
import com.brilano.photoeditor2.gallery.PhotoResultFragment;
import com.google.android.gms.ads.InterstitialAdActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditorFlowTest extends AppTestBase {
    private TestMediaProvider media;
    private Uri older;
    private Uri newest;

    @Before
    public void photos() throws IOException {
        media = TestMediaProvider.install();
        older = media.addPhoto(400, 300, Color.RED);
        // Being added last makes this photo the newest, so it is listed first.
        newest = media.addPhoto(300, 400, Color.BLUE);
    }

    static void tap(GridView grid, int position) {
        // performItemClick needs a row view, so the adapter builds a fresh one; its id is the
        // position.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    static GridView photoGrid(Activity main) {
        return (GridView) main.findViewById(R.id.grid_view_photos);
    }

    /** The stand-in editor answers the request; main comes back, started before it gets the result. */
    Intent edit(MainActivity main, ShadowActivity.IntentForResult request) {
        // The calls follow the framework's lifecycle order: main stops while the editor runs, then
        // onActivityResult arrives after restart and before resume.
        mainController.pause().stop();
        // setup runs the editor activity through create, start and resume, after which its result
        // code and intent can be read from the shadow.
        ShadowActivity editor = shadowOf(Robolectric.buildActivity(ImageEditorActivity.class, request.intent).setup().get());
        mainController.restart();
        shadowOf(main).receiveResult(request.intent, editor.getResultCode(), editor.getResultIntent());
        mainController.resume();
        idle();
        return editor.getResultIntent();
    }

    /** No screen's title is left in the top bar, and Random, Clear and Save show. */
    static void assertTopButtonsShown(Activity main) {
        assertEquals(View.GONE, main.findViewById(R.id.text_view_top).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_layout_main_top_buttons).getVisibility());
    }

    private void assertInterstitialWithMessage(MainActivity main) {
        assertEquals("Photo is saving...", ((TextView) main.findViewById(com.prirovik.ads.R.id.loading_text_view)).getText().toString());
        // After 800 ms the interstitial activity must have been started.
        advance(800);
        assertNotNull(nextStarted(InterstitialAdActivity.class));
    }

    @Test
    public void pickAPhotoEditItAndSeeTheResult() {
        MainActivity main = launch();
        dismissLaunchAd();
        GridView grid = photoGrid(main);
        assertEquals(3, grid.getAdapter().getCount()); // camera tile, then newest first
        // Position 2 is the older photo: the camera tile is at 0 and the newest photo at 1.
        tap(grid, 2);
        assertEquals(older, ((PhotoPickerFragment) Globals.currentFragment).getSelectedUri());
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_view_top).getVisibility());

        main.findViewById(R.id.button_picker_edit).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(8192, request.requestCode);
        assertEquals(older, request.intent.getData());
        Intent result = edit(main, request);
        // The editor's output file must not be empty.
        assertTrue(new File(((Uri) result.getParcelableExtra("extra-output-uri")).getPath()).length() > 0);
        assertTrue(((PhotoResultFragment) Globals.currentFragment).isDirty());
        // The banner is hidden on the result screen.
        assertEquals(View.GONE, main.findViewById(R.id.ad_banner).getVisibility());
        assertInterstitialWithMessage(main);
        main.onBackPressed(); // an edited result: the gallery
        assertTrue(Globals.currentFragment.getClass().equals(GalleryFragment.class));
        assertTopButtonsShown(main);
    }

    @Test
    public void cameraPhotoOpensInTheEditorThenTheResult() throws IOException {
        MainActivity main = launch();
        tap(photoGrid(main), 0);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(4096, camera.requestCode);
        // The camera writes to a fixed temp file, so deleting it first makes the first result find
        // no photo and raise the SD card toast.
        File photo = new File(MainActivity.photoEditorDir, "photo_editor2_temp.jpg");
        photo.delete();
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertEquals("Save image error, please check your SD card and try again!", ShadowToast.getTextOfLatestToast());

        // The camera app writes the photo it took to the Uri it was given.
        Bitmap taken = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Writing a JPEG to the camera intent's EXTRA_OUTPUT Uri must land in that temp file.
        try (OutputStream out = app.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            taken.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertTrue(photo.length() > 0);
        // With the file present, the same result now starts the editor on it.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(8192, request.requestCode);
        assertEquals(Uri.fromFile(photo), request.intent.getData());
        edit(main, request);
        assertTrue(((PhotoResultFragment) Globals.currentFragment).isDirty());
    }

    @Test
    public void backFollowsTheGalleryPickerDetailAndLayoutScreens() {
        MainActivity main = launch();
        tap(photoGrid(main), 1);
        main.onBackPressed(); // picker: the detail grid, with the picked photo marked
        PhotoDetailFragment detail = (PhotoDetailFragment) Globals.currentFragment;
        // A detail screen reached from the picker is dirty.
        assertTrue(detail.isDirty());
        assertTopButtonsShown(main);
        // Without a camera tile the detail grid has one entry per photo.
        assertEquals(2, photoGrid(main).getAdapter().getCount());

        main.onBackPressed(); // dirty detail: the gallery
        assertTrue(Globals.currentFragment instanceof GalleryFragment);
        main.onBackPressed(); // gallery: home
        // Back from the gallery starts the home screen instead of finishing.
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        main.findViewById(R.id.button_top_back).performClick();
        assertTrue(Globals.currentFragment instanceof GridFragment);
        main.onBackPressed(); // layouts: the gallery
        assertTrue(Globals.currentFragment.getClass().equals(GalleryFragment.class));
        // The banner shows again on the gallery.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ad_banner).getVisibility());
    }
}
