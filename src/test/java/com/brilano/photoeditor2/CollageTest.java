/*
 * Drives the collage screen through the app's own views: choosing a layout, tapping cells to fill
 * slots with photos, the preview strip, the long-press menu, style controls, random layout, clear
 * and save. Before each test a test media provider is installed with three solid-colour photos;
 * state is then checked through the shared Globals fields. Touches land at the centre of one
 * quarter of the grid, which fits the 2 x 2 layout 9 that most tests open. Native graphics mode
 * lets rendered collages and decoded files hold real pixel values.
 */
package com.brilano.photoeditor2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilano.common.util.ImageSaver;
import com.brilano.grid.Globals;
import com.brilano.grid.view.GridFrameView;
import com.brilano.photoeditor2.gallery.GridFragment;
import com.brilano.photoeditor2.gallery.PhotoDetailFragment;
import com.brilano.photoeditor2.gallery.PhotoResultFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Layout 9 is a 2 x 2 grid: cells 0 1 above, 2 3 below. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTest extends AppTestBase {
    private TestMediaProvider media;
    /**
     * Photo i is coloured rgb(80 * i, 200, 40), so photo 0 is rgb(0, 200, 40) and photo 2 is
     * rgb(160, 200, 40).
     */
    private final Uri[] photos = new Uri[3];
    private MainActivity main;

    @Before
    public void photos() throws IOException {
        media = TestMediaProvider.install();
        for (int i = 0; i < photos.length; i++) {
            photos[i] = media.addPhoto(200, 100, Color.rgb(80 * i, 200, 40));
        }
    }

    private void openLayout(int layout) {
        // The launch shows the gallery; the top back button leads from there to the layout list.
        main = launch();
        main.findViewById(R.id.button_top_back).performClick();
        ViewGroup buttons = (ViewGroup) main.findViewById(R.id.grid_layout_layouts);
        assertEquals(GridFrameView.LAYOUT_COUNT, buttons.getChildCount());
        // Button index equals the layout number.
        buttons.getChildAt(layout).performClick();
        idle();
    }

    private void touchCell(int cell, long holdMillis) {
        GridFrameView grid = Globals.gridView;
        // Cell 3 is column 1, row 1, giving x = 3w/4 and y = 3h/4; cell 0 gives w/4 and h/4.
        float x = grid.getWidth() * (cell % 2 * 2 + 1) / 4f, y = grid.getHeight() * (cell / 2 * 2 + 1) / 4f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A hold of 0 is a tap that opens slot filling; the tests use 1000 ms to raise the
        // long-press menu.
        advance(holdMillis);
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps a photo of the grid that fills the selected slot, and lets it fly there. */
    private void pick(int photo) {
        // The slot-filling grid lists photos newest first without a camera tile, so photo 0 is at
        // position 2 and photo 2 at position 0.
        EditorFlowTest.tap(EditorFlowTest.photoGrid(main), photos.length - 1 - photo);
        // Gives the flying animation time to finish before the next step.
        advance(2000);
    }

    private String count() {
        return ((TextView) main.findViewById(R.id.preview_image_text_view)).getText().toString();
    }

    private View slot(int i) {
        return ((ViewGroup) main.findViewById(R.id.preview_image_scroll_container_view)).getChildAt(i);
    }

    private boolean selected(int i) {
        return slot(i).findViewById(R.id.item_preview_holder).isSelected();
    }

    private void fillFirstThreeCells() {
        // Starting at cell 0, the picks go to slots 0, 1 and 2, each time moving on to the next
        // empty slot.
        touchCell(0, 0);
        for (int i = 0; i < 3; i++) {
            pick(i);
        }
        // The count view closes slot filling and returns to the collage.
        main.findViewById(R.id.preview_image_count_view).performClick();
    }

    @Test
    public void chooseALayoutAndFillItsCellsFromPhotos() {
        openLayout(9);
        // No fragment covers the collage right after a layout is chosen.
        assertNull(Globals.currentFragment);
        assertEquals(9, Globals.gridNumber);
        assertEquals(4, Globals.gridView.getImageListSize());

        touchCell(1, 0);
        // Slot filling opened from a collage cell is not dirty.
        assertFalse(((PhotoDetailFragment) Globals.currentFragment).isDirty());
        assertEquals("0/4", count());
        assertTrue(selected(1));
        pick(0);
        assertEquals(photos[0], Globals.imageUris[1]);
        assertEquals("1/4", count());
        assertTrue(selected(2)); // the next empty slot
        pick(1);
        pick(2); // slot 3, then the search wraps to slot 0
        assertTrue(selected(0));
        // Only a filled slot shows its delete button.
        assertEquals(View.VISIBLE, slot(3).findViewById(R.id.item_preview_delete_button).getVisibility());

        // The strip: select a slot, empty another with its delete button.
        slot(3).performClick();
        assertTrue(selected(3));
        // Deleting clears both the Uri and the bitmap of that slot, the count drops from 3 to 2,
        // and the selection moves to the emptied slot.
        slot(2).findViewById(R.id.item_preview_delete_button).performClick();
        assertNull(Globals.imageUris[2]);
        assertNull(Globals.bitmaps[2]);
        assertEquals("2/4", count());
        assertTrue(selected(2));

        main.findViewById(R.id.preview_image_count_view).performClick();
        assertNull(Globals.currentFragment);
        assertEquals(View.GONE, main.findViewById(R.id.fragment_container).getVisibility());
        // At 100 x 100, pixel (75, 25) lies in the top-right quarter, which is cell 1, holding
        // photo 0.
        Bitmap collage = Globals.gridView.renderBitmap(100, 100);
        assertEquals(Color.rgb(0, 200, 40), collage.getPixel(75, 25));
        assertEquals(Globals.bitmaps[1].getPixel(0, 0), collage.getPixel(75, 25));
    }

    @Test
    public void longPressMenuEditsDeletesChangesAndCancels() {
        openLayout(9);
        fillFirstThreeCells();
        View menu = main.findViewById(R.id.linear_layout_menu_pad);

        touchCell(1, 1000);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The menu's tag holds the index of the long-pressed cell.
        assertEquals(1, menu.getTag());
        main.onPopupEdit(null);
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        // The request code is a fixed base plus the cell index, so the result can be matched to
        // cell 1.
        assertEquals(0x3000 + 1, edit.requestCode);
        assertEquals(photos[1], edit.intent.getData());
        // The answer reports photo 2 as a changed output, so cell 1 must switch to it and render
        // as rgb(160, 200, 40).
        Intent changed = new Intent().setData(photos[2]).putExtra("extra-output-uri", photos[2]).putExtra("bitmap-changed", true);
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, changed);
        assertEquals(photos[2], Globals.imageUris[1]);
        assertEquals(Color.rgb(160, 200, 40), Globals.gridView.renderBitmap(100, 100).getPixel(75, 25));

        touchCell(0, 1000);
        // Delete empties the slot and hides the menu.
        main.onPopupDelete(null);
        assertNull(Globals.imageUris[0]);
        assertEquals(View.GONE, menu.getVisibility());

        touchCell(2, 1000);
        // Cancel hides the menu but leaves the slot filled.
        main.onPopupCancel(null);
        assertEquals(View.GONE, menu.getVisibility());
        assertNotNull(Globals.imageUris[2]);

        touchCell(3, 1000);
        // Change reopens slot filling with the long-pressed slot selected.
        main.onPopupChange(null);
        assertTrue(Globals.currentFragment instanceof PhotoDetailFragment);
        assertTrue(selected(3));
        main.onBackPressed(); // filling slots: back to the collage
        assertNull(Globals.currentFragment);
        EditorFlowTest.assertTopButtonsShown(main);
    }

    @Test
    public void randomLayoutAndClear() {
        openLayout(9);
        fillFirstThreeCells();
        main.findViewById(R.id.button_main_top_random).performClick();
        // The random layout's cell count sets the size of the grid's image list.
        assertTrue(Globals.gridNumber >= 0 && Globals.gridNumber < 40);
        assertEquals(GridFrameView.cellCount(Globals.gridNumber), Globals.gridView.getImageListSize());
        main.findViewById(R.id.button_main_top_clear).performClick();
        // Clear empties every Uri and every bitmap.
        assertTrue(Arrays.asList(Globals.imageUris).stream().allMatch(u -> u == null));
        assertTrue(Arrays.asList(Globals.bitmaps).stream().allMatch(b -> b == null));
    }

    @Test
    public void styleTabsSeekBarsAndFramesShowOnTheGrid() throws IOException {
        openLayout(9);
        main.findViewById(R.id.main_style_bottom_shape).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_layout_style_shape).getVisibility());
        ((SeekBar) main.findViewById(R.id.seekBarBorder)).setProgress(100);
        assertEquals(0.1f, Globals.lineThickness, 1e-6);
        ((SeekBar) main.findViewById(R.id.seekBarCorner)).setProgress(50);
        assertEquals(25f, Globals.cornerRadius, 1e-6);

        main.findViewById(R.id.main_style_bottom_frame).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.linear_layout_style_shape).getVisibility());
        ViewGroup frames = (ViewGroup) main.findViewById(R.id.linearLayoutStyleFrameButtons);
        // The frame strip holds the default frame first, then frames 39 down to 0, so child 40 - k
        // is frame k; here child 35 is frame 5.
        frames.getChildAt(40 - 5).performClick(); // the default first, then 39 down to 0
        int frameColor = BitmapFactory.decodeStream(main.getAssets().open("images/frames/s_frame_5.png")).getPixel(0, 0);
        // Both an edge pixel and the centre, where the four cells meet, must take the frame
        // image's corner colour.
        assertEquals(frameColor, Globals.gridView.renderBitmap(100, 100).getPixel(2, 50));
        assertEquals(frameColor, Globals.gridView.renderBitmap(100, 100).getPixel(50, 50));
    }

    @Test
    public void saveWritesTheCollageAndShowsItThenBackReturnsToTheCollage() throws Exception {
        openLayout(9);
        dismissLaunchAd();
        fillFirstThreeCells();
        main.findViewById(R.id.button_main_top_save).performClick();
        // The save completes asynchronously, so this polls up to 100 times 50 ms, about 5 s,
        // idling the main looper so that posted work runs.
        for (int i = 0; i < 100 && !(Globals.currentFragment instanceof PhotoResultFragment); i++) {
            Thread.sleep(50);
            idle();
        }
        assertFalse(((PhotoResultFragment) Globals.currentFragment).isDirty());
        // The saved collage is the provider row after the three photos.
        String path = media.rows.get(photos.length).getAsString("_data");
        assertEquals(new File(MainActivity.photoEditorDir), new File(path).getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The collage file is 1024 x 1024.
        assertEquals(1024, saved.getWidth());
        assertEquals(1024, saved.getHeight());
        assertEquals("image/jpeg", media.rows.get(photos.length).getAsString("mime_type"));
        assertEquals("Photo is saving...", ((TextView) main.findViewById(com.prirovik.ads.R.id.loading_text_view)).getText().toString());

        main.onBackPressed(); // a saved result closes to the collage
        assertNull(Globals.currentFragment);
        main.onBackPressed(); // the collage: the layouts
        assertTrue(Globals.currentFragment instanceof GridFragment);
    }

    @Test
    public void cellHitTestingAndEveryLayoutsSlotHolders() throws IOException {
        openLayout(1); // two halves side by side
        GridFrameView grid = Globals.gridView;
        int w = grid.getWidth();
        // With a square grid, width-based points hit the left half as cell 0 and the right half as
        // cell 1; a point outside the grid gives -1.
        assertEquals(0, grid.cellAt(w * 0.25f, w * 0.5f));
        assertEquals(1, grid.cellAt(w * 0.75f, w * 0.5f));
        assertEquals(-1, grid.cellAt(w + 1, 1));
        // Each layout needs between 1 and bitmaps.length cells and one holder image for each cell
        // index from 0 to cells - 1, with none for index cells.
        for (int g = 0; g < GridFrameView.LAYOUT_COUNT; g++) {
            int cells = GridFrameView.cellCount(g);
            assertTrue(cells >= 1 && cells <= Globals.bitmaps.length);
            main.getAssets().open("images/grid_holder/btnFrame" + g + "_" + (cells - 1) + ".png").close();
            assertFalse(Arrays.asList(main.getAssets().list("images/grid_holder")).contains("btnFrame" + g + "_" + cells + ".png"));
        }
    }

    @Test
    public void scaledBitmapsShrinkAsCellsAreAdded() throws IOException {
        Uri large = media.addPhoto(1000, 500, Color.RED);
        // For a 1000 x 500 photo the loaded width is 1000 for one cell, 500 for 4 cells and 250
        // for 9; an unreadable file gives null.
        assertEquals(1000, ImageSaver.getInstance().loadScaledBitmap(app, large, 1).getWidth());
        assertEquals(500, ImageSaver.getInstance().loadScaledBitmap(app, large, 4).getWidth());
        assertEquals(250, ImageSaver.getInstance().loadScaledBitmap(app, large, 9).getWidth());
        assertNull(ImageSaver.getInstance().loadScaledBitmap(app, Uri.fromFile(new File("/nonexistent.jpg")), 1));
    }
}
