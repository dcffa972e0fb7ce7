/*
 * Lists the device's images from MediaStore, newest by date taken first, as content Uris in a grid
 * of square thumbnails, optionally led by a camera tile. The photo list, the adapter and the click
 * listener all shift positions by one when hasCameraTile is true, so a subclass can remove the
 * tile by overriding that one method. The list is queried again on every resume. A markedUri set
 * by a subclass is framed in the grid and scrolled to once. Tapping the tile starts the camera for
 * a result handled by the activity, and tapping a photo replaces fragment_container with a picker
 * for that Uri.
 */
package com.brilano.photoeditor2.gallery;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilano.common.util.MessageUtil;
import com.brilano.grid.Globals;
import com.brilano.photoeditor2.MainActivity;
import com.brilano.photoeditor2.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's photos, newest first, in a grid of square thumbnails with a camera tile first.
 * PhotoDetailFragment reuses the grid without the camera tile.
 */
public class GalleryFragment extends Fragment {
    /**
     * Index 0 is the newest photo. Its adapter position is index + 1 when the camera tile is
     * shown.
     */
    protected final List<Uri> photos = new ArrayList<Uri>();
    protected GridView gridView;
    protected Uri markedUri; // framed and scrolled to on the first load
    /**
     * Set after the first scroll, so later resumes don't jump back to the marked photo.
     */
    private boolean scrolledToMarked;

    protected boolean hasCameraTile() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        gridView = (GridView) view.findViewById(R.id.grid_view_photos);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Example: with the tile, position 0 gives -1 (the camera) and position 3 gives
                // photos.get(2).
                int index = position - (hasCameraTile() ? 1 : 0);
                if (index < 0) {
                    startCamera();
                } else {
                    onPhotoClick(photos.get(index), v);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loaded on every resume, so the grid fills once the storage permission is granted.
        loadPhotos();
    }

    private void loadPhotos() {
        photos.clear();
        Cursor cursor = null;
        // Without storage permission the query throws SecurityException; the list stays empty and
        // the next resume tries again.
        try {
            // Only _ID is fetched; each row becomes a content Uri by appending that id.
            cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Images.Media._ID}, null, null,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                photos.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
        } catch (SecurityException e) {
            // no storage permission yet
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        adapter.notifyDataSetChanged();
        // Runs at most once per fragment instance, and only after a load that contains the marked
        // Uri. Its index is shifted by the tile like any other position.
        if (markedUri != null && !scrolledToMarked && photos.contains(markedUri)) {
            scrolledToMarked = true;
            gridView.setSelection(photos.indexOf(markedUri) + (hasCameraTile() ? 1 : 0));
        }
    }

    /**
     * The camera writes photo_editor2_temp.jpg in photoEditorDir; MainActivity's 4096 branch opens
     * it in the editor.
     */
    protected void startCamera() {
        File folder = new File(MainActivity.photoEditorDir);
        folder.mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(folder, "photo_editor2_temp.jpg")));
        try {
            // Started on the activity rather than the fragment, so the result for request code
            // 4096 arrives in the activity's onActivityResult.
            getActivity().startActivityForResult(intent, 4096);
        } catch (ActivityNotFoundException e) {
            MessageUtil.show(getActivity(), "No camera app found!");
        }
    }

    protected void onPhotoClick(Uri uri, View thumbnail) {
        PhotoPickerFragment f = PhotoPickerFragment.newInstance(uri);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f).commit();
        Globals.currentFragment = f;
        // Runs the replace right away, so the picker's view exists by the time this returns.
        getActivity().getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Shows the title in text_view_top in place of the main top buttons.
     */
    static void showTopTitle(FragmentActivity activity, int title) {
        TextView topText = (TextView) activity.findViewById(R.id.text_view_top);
        topText.setText(title);
        topText.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.linear_layout_main_top_buttons).setVisibility(View.GONE);
    }

    /**
     * Hides text_view_top and shows the main top buttons again, when a fragment that called
     * showTopTitle leaves fragment_container.
     */
    static void hideTopTitle(FragmentActivity activity) {
        activity.findViewById(R.id.text_view_top).setVisibility(View.GONE);
        activity.findViewById(R.id.linear_layout_main_top_buttons).setVisibility(View.VISIBLE);
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return photos.size() + (hasCameraTile() ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // Position 0 with the tile has no item. Every other position maps to a Uri, which
            // getView depends on.
            return getItemViewType(position) == 0 ? null : photos.get(position - (hasCameraTile() ? 1 : 0));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep the tile's TextView from being recycled as a photo's ImageView,
            // and the other way round, which the cast in getView relies on.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return hasCameraTile() && position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    TextView tile = new TextView(context) {
                        @Override
                        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                            // Passing the width spec as the height makes the tile square, matching
                            // the column width.
                            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                        }
                    };
                    tile.setBackgroundResource(R.drawable.gallery_camera_tile);
                    tile.setGravity(Gravity.CENTER);
                    tile.setTextColor(Color.WHITE);
                    tile.setText(R.string.gallery_camera);
                    convertView = tile;
                }
                return convertView;
            }
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(context) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                    }
                };
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            Uri uri = (Uri) getItem(position);
            boolean marked = uri.equals(markedUri);
            // The marked photo gets 4dp of padding over a coloured background, which shows as a
            // frame. A density of 2 gives 8 pixels.
            int pad = marked ? Math.round(4 * context.getResources().getDisplayMetrics().density) : 0;
            imageView.setPadding(pad, pad, pad, pad);
            imageView.setBackgroundColor(marked ? 0xFF2196F3 : Color.TRANSPARENT);
            ImageLoader.getInstance().displayImage(uri.toString(), imageView, MainActivity.displayOptions);
            return imageView;
        }
    };
}
