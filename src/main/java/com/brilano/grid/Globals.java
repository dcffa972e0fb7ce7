package com.brilano.grid;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.brilano.grid.view.GridCallbacks;
import com.brilano.grid.view.GridFrameView;

/**
 * State shared by MainActivity, the grid and the fragments.
 */
public class Globals {
    // -1 until a grid is built, so MainActivity's first applyGridNumber(0) builds one.
    public static int gridNumber = -1;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerSize;
    public static int gridWidth;
    public static int gridHeight;
    public static Bitmap addImageBitmap;
    public static GridCallbacks.Listener host;
    public static GridFrameView gridView;
    public static Fragment currentFragment;
    // One slot per cell of the largest layout; slot i is cell i of whichever layout is shown.
    public static final Bitmap[] bitmaps = new Bitmap[GridFrameView.MAX_CELLS];
    public static final Uri[] imageUris = new Uri[GridFrameView.MAX_CELLS];
    public static float lineThickness = 0.025f; // of the grid's width, 0..0.1
    public static float cornerRadius = 0f; // pixels of the on-screen grid, 0..50

    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
