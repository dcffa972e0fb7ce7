/*
 * Reuses the gallery grid with the camera tile off and its behaviour chosen by a "dirty" argument.
 * The arguments must come from newInstance, because isDirty and the view callbacks read them. In
 * clean mode, creating the view swaps the top buttons for a title and destroying it restores them.
 * A tap then hands the thumbnail's size and screen position to MainActivity.animateImageToPreview.
 */
package com.brilano.photoeditor2.gallery;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilano.photoeditor2.MainActivity;
import com.brilano.photoeditor2.R;

/**
 * The gallery's photo grid without the camera tile. Not dirty, it fills the collage's slots; dirty
 * (back from the picker), a tap opens the picker as in the gallery.
 */
public class PhotoDetailFragment extends GalleryFragment {

    public static PhotoDetailFragment newInstance(boolean dirty) {
        PhotoDetailFragment f = new PhotoDetailFragment();
        Bundle args = new Bundle();
        args.putBoolean("dirty", dirty);
        f.setArguments(args);
        return f;
    }

    public static PhotoDetailFragment newInstance(Uri uri) {
        PhotoDetailFragment f = newInstance(true);
        // Only this variant sets a marked photo, and it always uses dirty mode.
        f.getArguments().putParcelable("uri", uri);
        return f;
    }

    public boolean isDirty() {
        return getArguments().getBoolean("dirty");
    }

    @Override
    protected boolean hasCameraTile() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the grid is built, so the first bind and load see the mark; it is null when
        // the fragment was created without a Uri.
        markedUri = getArguments().getParcelable("uri");
        if (!isDirty()) {
            showTopTitle(getActivity(), R.string.gallery_detail_title);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!isDirty()) {
            hideTopTitle(getActivity());
        }
    }

    @Override
    protected void onPhotoClick(Uri uri, View thumbnail) {
        if (isDirty()) {
            super.onPhotoClick(uri, thumbnail);
        } else {
            int[] pos = new int[2];
            thumbnail.getLocationOnScreen(pos);
            ((MainActivity) getActivity()).animateImageToPreview(uri,
                    new int[] {thumbnail.getWidth(), thumbnail.getHeight(), pos[0], pos[1]});
        }
    }
}
