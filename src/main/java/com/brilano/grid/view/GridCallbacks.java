package com.brilano.grid.view;

import android.graphics.Point;

public class GridCallbacks {
    public interface Listener {
        void onPreviewSelected(int which);

        /** point: where the press was, in the grid view's coordinates. */
        void onPreviewLongPress(int which, Point point);
    }
}
