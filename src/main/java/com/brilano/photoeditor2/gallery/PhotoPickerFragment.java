/*
 * Shows one picked image at full size and, when the edit button is tapped, hands its Uri to the
 * host activity's editor launch. The Uri travels only through the argument bundle, so the fragment
 * must be built with newInstance; getSelectedUri reads it back both for the image load and at
 * click time. While the view exists the top bar shows the picker title, and onDestroyView hides it
 * again, so the two calls always pair up.
 */
package com.brilano.photoeditor2.gallery;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilano.photoeditor2.MainActivity;
import com.brilano.photoeditor2.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The picked photo shown large, with an Edit button that opens it in the editor.
 */
public class PhotoPickerFragment extends Fragment {

    /**
     * Keeping the Uri in the arguments instead of a field lets the framework restore it when it
     * recreates the fragment.
     */
    public static PhotoPickerFragment newInstance(Uri uri) {
        PhotoPickerFragment f = new PhotoPickerFragment();
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        f.setArguments(args);
        return f;
    }

    /**
     * getArguments is null unless newInstance created this fragment.
     */
    public Uri getSelectedUri() {
        return getArguments().getParcelable("uri");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_picker, container, false);
        // The shared ImageLoader singleton must already be initialised before the view is created.
        ImageLoader.getInstance().displayImage(getSelectedUri().toString(),
                (ImageView) view.findViewById(R.id.image_view_picker), MainActivity.displayOptions);
        view.findViewById(R.id.button_picker_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).launchAviaryEditor(getSelectedUri());
            }
        });
        GalleryFragment.showTopTitle(getActivity(), R.string.gallery_picker_title);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GalleryFragment.hideTopTitle(getActivity());
    }
}
