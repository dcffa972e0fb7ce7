/*
 * Shows a finished image, either a saved collage or the editor's output, and records which of the
 * two it is as the dirty flag. Both values live in the argument bundle that newInstance sets, and
 * isDirty reads the flag back so callers can tell a saved collage from an edited photo.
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
 * The saved collage (not dirty) or the edited photo (dirty), with a native ad below.
 */
public class PhotoResultFragment extends Fragment {

    public static PhotoResultFragment newInstance(Uri uri, boolean dirty) {
        PhotoResultFragment f = new PhotoResultFragment();
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        args.putBoolean("dirty", dirty);
        f.setArguments(args);
        return f;
    }

    public boolean isDirty() {
        // getBoolean gives false when the key is absent.
        return getArguments().getBoolean("dirty");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_result, container, false);
        Uri uri = getArguments().getParcelable("uri");
        // A null Uri is passed on as a null string, so toString is never called on it.
        ImageLoader.getInstance().displayImage(uri == null ? null : uri.toString(),
                (ImageView) view.findViewById(R.id.image_view_result), MainActivity.displayOptions);
        return view;
    }
}
