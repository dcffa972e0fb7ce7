/*
 * Builds the layout chooser: one square ImageButton per layout in a GridLayout sized from the
 * screen width. A single off-screen GridFrameView renders every thumbnail. A click passes the
 * button, tagged with its layout number, to MainActivity.onButtonGridItem.
 */
package com.brilano.photoeditor2.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.brilano.grid.Globals;
import com.brilano.grid.view.GridFrameView;
import com.brilano.photoeditor2.MainActivity;
import com.brilano.photoeditor2.R;

/**
 * The layout chooser: a button per layout, tagged with its number and showing it.
 */
public class GridFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid, container, false);
        GridLayout buttons = (GridLayout) view.findViewById(R.id.grid_layout_layouts);
        int margin = Math.max(2, Globals.screenWidth / 80);
        // About four buttons per row. Example: screenWidth 1080 gives margin 13 and size 244. The
        // minimums of 2 and 48 apply when screenWidth is still 0.
        int size = Math.max(48, Globals.screenWidth / 4 - 2 * margin);
        // Never attached; it only renders. Its own border is fixed so the cells show even
        // when the workspace border is 0.
        GridFrameView renderer = new GridFrameView(getActivity());
        // This view isn't Globals.gridView, so the setter leaves the shared thickness unchanged.
        renderer.setLineThickness(0.04f);
        for (int i = 0; i < GridFrameView.LAYOUT_COUNT; i++) {
            renderer.setGridNumber(i);
            ImageButton button = new ImageButton(getActivity());
            button.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Rendered at half the button's size and scaled up by FIT_CENTER. It draws from the
            // shared Globals.bitmaps, so slots that already hold photos appear in every preview.
            button.setImageBitmap(renderer.renderBitmap(size / 2, size / 2));
            button.setTag(i);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).onButtonGridItem(v);
                }
            });
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setMargins(margin, margin, margin, margin);
            buttons.addView(button, lp);
        }
        return view;
    }
}
