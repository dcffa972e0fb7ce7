/*
 * Main screen of a grid-collage photo editor: it hosts a GridFrameView in the work area and swaps
 * gallery, grid-picker, detail, picker and result fragments in a container above it. The shared
 * state lives in Globals: grid number, per-cell bitmaps and URIs, the grid view, and the current
 * fragment, where null means the bare grid editor is showing. Long-pressing a cell opens a popup
 * whose tag carries the cell index, and its edit action round-trips through an external editor by
 * request code. Tapping a cell opens a preview strip where picked images fly into slots and load
 * into the grid. Saving renders the grid off the UI thread and then shows the result fragment.
 */
package com.brilano.photoeditor2;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.internal.headless.utils.MegaPixels;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nineoldandroids.animation.AnimatorSet;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.prirovik.ads.InterstitialAdManager;
import com.prirovik.ads.lockscreen.LockAdSettingActivity;
import com.brilano.grid.Globals;
import com.brilano.grid.view.GridCallbacks;
import com.brilano.grid.view.GridFrameView;
import com.brilano.common.util.DrawerActions;
import com.brilano.common.util.ImageSaver;
import com.brilano.common.util.MessageUtil;
import com.brilano.common.util.SessionTracker;
import com.prirovik.common.ui.ProgressWheel;
import com.brilano.photoeditor2.gallery.GalleryFragment;
import com.brilano.photoeditor2.gallery.GridFragment;
import com.brilano.photoeditor2.gallery.PhotoDetailFragment;
import com.brilano.photoeditor2.gallery.PhotoPickerFragment;
import com.brilano.photoeditor2.gallery.PhotoResultFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Acts as its own click, seek-bar and grid-callback listener, so each view handler below
 * dispatches on the view id or the view tag.
 */
public class MainActivity extends FragmentActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, GridCallbacks.Listener {
    /**
     * Shared ImageLoader options built in onCreate. RGB_565 halves memory per pixel compared with
     * ARGB_8888 because it stores no alpha channel.
     */
    public static DisplayImageOptions displayOptions; // image display options
    /**
     * Resolved once when the class loads: the external storage root plus the PhotoEditor2 folder.
     * Editor outputs and saved collages are written here.
     */
    public static final String photoEditorDir = Environment.getExternalStorageDirectory().toString()+File.separator+"PhotoEditor2";
    /**
     * Static handle set in onCreate to the most recently created instance.
     */
    public static MainActivity instance = null;
    /**
     * Spins only while SaveTask runs.
     */
    private ProgressWheel progressWheel;

    // view holder
    View menuPadView; // the pop up menu
    /**
     * Made visible by SaveTask.onPreExecute to cover the screen during a save, and hidden again in
     * onPostExecute.
     */
    View fullscreenMaskView; // for fullscreen mask
    View topTextView;
    View topButtonsView;
    View adBannerView;

    TextView adLoadingTitle;
    public View fullscreenLoadAdView;

    /**
     * The two style tabs and their panels are toggled together in onClick through resetStyleTabs,
     * so at most one panel is visible at a time.
     */
    View shapeTabView;
    View frameTabView;
    View shapeStylePanel;
    View frameStylePanel;

    /**
     * Preview strip area: shown by onPreviewSelected and hidden by closeEditor.
     */
    View galleryBottomView;
    HorizontalScrollView previewScrollView;
    LinearLayout previewContainer;
    TextView previewCountText;
    ImageView galleryAnimationImage;

    /**
     * Natural pixel size of the popup background bitmap. onPreviewLongPress uses it to keep the
     * popup menu inside the screen.
     */
    private int popupMenuWidth;
    private int popupMenuHeight;

    private DrawerLayout drawerLayout;
    private FrameLayout fragmentContainer;

    // states
    int imageCount = 0;
    /**
     * Strip slot that the next picked image fills. It is changed by selectItemPreview and advanced
     * by showPreviewImage.
     */
    int selectedIndex = 0;

    /**
     * animateImageToPreview checks and cancels this set when it starts. The fly-in itself runs
     * through the view's own animate() builder.
     */
    AnimatorSet animator = new AnimatorSet();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: displayOptions must exist before any ImageLoader call, and
        // initScreenMetrics must run before applyGridNumber because the grid view's layout size
        // comes from Globals.gridWidth/gridHeight.
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_stub)
                .showImageForEmptyUri(R.mipmap.ic_empty)
                .showImageOnFail(R.mipmap.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // initiate main layout params
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        menuPadView = findViewById(R.id.linear_layout_menu_pad);
        fullscreenMaskView = findViewById(R.id.fullscreen_mask_view);
        fullscreenLoadAdView = findViewById(R.id.fullscreen_load_ad_view);
        adLoadingTitle = (TextView) findViewById(R.id.title_ad_loading_0);
        adBannerView = findViewById(R.id.ad_banner);
        topTextView = findViewById(R.id.text_view_top);

        topButtonsView = findViewById(R.id.linear_layout_main_top_buttons);

        // init top
        shapeTabView = findViewById(R.id.main_style_bottom_shape);
        frameTabView = findViewById(R.id.main_style_bottom_frame);
        shapeTabView.setOnClickListener(this);
        frameTabView.setOnClickListener(this);
        shapeStylePanel = findViewById(R.id.linear_layout_style_shape);
        frameStylePanel = findViewById(R.id.linear_layout_style_frame);

        findViewById(R.id.button_top_back).setOnClickListener(this);
        findViewById(R.id.button_main_top_random).setOnClickListener(this);
        findViewById(R.id.button_main_top_clear).setOnClickListener(this);
        findViewById(R.id.button_main_top_save).setOnClickListener(this);

        progressWheel = (ProgressWheel)findViewById(R.id.progressWheel);
        progressWheel.stopSpinning();

        // The return value is ignored. The grant arrives asynchronously, so the steps below run
        // whether or not storage is accessible yet.
        requestStoragePermissions();

        setupDrawer();

        // init static values at first time
        initScreenMetrics();

        // Builds the grid view for grid 0. Setting the number to -1 straight after makes the next
        // applyGridNumber call rebuild the view even when it asks for 0, since that method skips
        // work when the number is unchanged.
        applyGridNumber(0); // select first
        Globals.gridNumber = -1;

        initGalleryViews();
        initStyleFrameButtons();
        // show gallery fragment
        GalleryFragment f = new GalleryFragment();
        // The gallery is the first screen. Because currentFragment is non-null, the random and
        // save buttons in onClick stay inactive until closeEditor clears it.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, f).commit();
        Globals.currentFragment = f;

        registerTokenIfNeeded();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // instance state is not saved
    }

    /**
     * Starts RegistrationIntentService only when Play Services is usable and the
     * "sentTokenToServer" preference is still false. A missing preference counts as false, so a
     * fresh install registers.
     */
    private void registerTokenIfNeeded() {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        boolean sentToken = sharedPreferences
                .getBoolean("sentTokenToServer", false);
        // checkPlayServices runs first, so its error dialog or finish() can happen even when the
        // token was already sent.
        if (checkPlayServices() && !sentToken) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * Returns true only on ConnectionResult.SUCCESS. A user-resolvable error shows the Play
     * Services dialog with request code 9000. Any other error logs and finishes the activity. Both
     * failure paths return false.
     */
    private boolean checkPlayServices() {
        int RESULT_CODE = 9000;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, RESULT_CODE).show();
            }

            else {
                Log.i("MainActivity", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Returns true when a permission request was issued with request code 1. Before Android 6.0 it
     * always returns false, because permissions are granted at install.
     */
    private boolean requestStoragePermissions() {
        boolean needPermissions = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // All three permissions are requested together when any is missing; this only happens on
            // Android 6.0 and later, where runtime permissions exist.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
                needPermissions = true;
            }
        }
        return needPermissions;
    }

    /**
     * The drawer starts locked closed, so swiping cannot open it; only openDrawer from the
     * drawer-menu button does. The listener unlocks it while open so it can be swiped shut, and
     * relocks it on close.
     */
    private void setupDrawer() {
        // setup drawer
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setScrimColor(getResources().getColor(R.color.black70));
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setFocusableInTouchMode(true);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {}

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {}
        });

        findViewById(R.id.linear_layout_drawer_photo_collage).setOnClickListener(this);
        findViewById(R.id.linear_layout_drawer_instasquare).setOnClickListener(this);
        findViewById(R.id.linear_layout_drawer_help).setOnClickListener(this);
        findViewById(R.id.linear_layout_drawer_rate).setOnClickListener(this);
        findViewById(R.id.linear_layout_drawer_setting).setOnClickListener(this);
    }

    /**
     * Fills the static screen sizes and the square grid size. Example: on a 1080×1920 screen,
     * min(1920·500/800 = 1200, 1080) = 1080. A large screen takes 0.8 of that, 864 px, and a
     * normal one keeps 1080.
     */
    private void initScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Globals.screenWidth = metrics.widthPixels;
        Globals.screenHeight = metrics.heightPixels;
        // This bitmap is decoded only to read the popup background's width and height; it is not
        // kept.
        Bitmap raw = BitmapFactory.decodeResource(getResources(), R.drawable.popup_menu_bg);
        popupMenuWidth = raw.getWidth();
        popupMenuHeight = raw.getHeight();

        final double MAX_RATIO = 0.8;
        double centerAreaMaxWidth = Math.min(Globals.screenHeight * 500f / 800f, Globals.screenWidth);
        Globals.centerSize = (int) (Globals.isLargeScreen(this) ? MAX_RATIO * centerAreaMaxWidth : centerAreaMaxWidth);
        Globals.gridWidth = Globals.centerSize;
        Globals.gridHeight = Globals.centerSize;
        Globals.addImageBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_add_image);
        Globals.host = this;
        // Globals is static and can outlive an earlier activity. Clearing gridView here keeps
        // applyGridNumber from trying to remove a view that belongs to another layout.
        Globals.gridView = null;  // grid view
    }

    private void initGalleryViews() {
        galleryBottomView = findViewById(R.id.linear_layout_gallery_bottom);

        previewContainer = (LinearLayout) findViewById(R.id.preview_image_scroll_container_view);
        previewCountText = (TextView) findViewById(R.id.preview_image_text_view);
        previewScrollView = (HorizontalScrollView) findViewById(R.id.preview_image_scroll_view);
        galleryAnimationImage = (ImageView) findViewById(R.id.gallery_animation_image_view);

        findViewById(R.id.preview_image_count_view).setOnClickListener(this);
    }

    /**
     * Seek bars map 0–100 progress linearly onto line thickness 0–0.1 and corner radius 0–50. For
     * example, a thickness of 0.05 gives progress 50, and a radius of 25 also gives 50. Listeners
     * are attached after setProgress, so these initial values do not call back into
     * onProgressChanged.
     */
    private void initStyleFrameButtons() {
        SeekBar seekBar =(SeekBar)findViewById(R.id.seekBarBorder);
        seekBar.setProgress((int) (Globals.lineThickness/0.1f*100));
        seekBar.setOnSeekBarChangeListener(this);
        SeekBar seekBar2 =(SeekBar)findViewById(R.id.seekBarCorner);
        seekBar2.setProgress((int) (Globals.cornerRadius/50f*100));
        seekBar2.setOnSeekBarChangeListener(this);

        // Frame buttons scale with screen height. At 1920 px each button is 160 px square, with 16
        // px vertical and 32 px horizontal margins.
        int BUTTON_MARGIN = Globals.screenHeight / 120;
        int BUTTON_WIDTH_HEIGHT = Globals.screenHeight / 12;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(BUTTON_WIDTH_HEIGHT, BUTTON_WIDTH_HEIGHT);
        lp.setMargins(BUTTON_MARGIN * 2, BUTTON_MARGIN, BUTTON_MARGIN * 2, BUTTON_MARGIN);

        LinearLayout linearLayoutStyleFrameButtons = (LinearLayout) findViewById(R.id.linearLayoutStyleFrameButtons);
        if (linearLayoutStyleFrameButtons != null) {

            // The first button restores the default frame and is tagged -1. tagClickListener
            // passes that tag straight to setCustomBorderId.
            ImageButton imageButton = new ImageButton(this);
            try (InputStream in = getAssets().open("images/frames/s_frame_default_preview.png")) {
                imageButton.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeStream(in)));
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            linearLayoutStyleFrameButtons.addView(imageButton);
            imageButton.setTag(-1);
            imageButton.setOnClickListener(tagClickListener);
            imageButton.setLayoutParams(lp);

            // Adds frames 39 down to 0, each tagged with its frame number. A missing asset only
            // logs the exception, and its button is still added without a background.
            for (int i = 39; i >= 0; i--) {
                imageButton = new ImageButton(this);
                String path = "images/frames/s_frame_" + i + "_preview.png";
                try (InputStream in = getAssets().open(path)) {
                    imageButton.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeStream(in)));
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                linearLayoutStyleFrameButtons.addView(imageButton);
                imageButton.setLayoutParams(lp);
                imageButton.setTag(i);
                imageButton.setOnClickListener(tagClickListener);
            }
        }
    }

    public void showAdBanner() {
        adBannerView.setVisibility(View.VISIBLE);
    }

    public void hideAdBanner() {
        adBannerView.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start, including returns from other activities.
        SessionTracker.start(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // inForeground is false only after onStop has seen the app leave the foreground. So the
        // analytics session, the interstitial and the grid refresh happen once per return to the
        // app, not on every resume inside it.
        if (!InterstitialAdManager.getInstance().inForeground) {
            InterstitialAdManager.getInstance().inForeground = true;
            FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
            FlurryAgent.logEvent("Application Launched.");
            InterstitialAdManager.getInstance().showInterstitial();
            if (Globals.gridView != null) {
                Globals.gridView.refresh();
            }
        }
    }

    /**
     * The tapped view's tag must be an Integer grid number; any other tag throws in the cast.
     */
    public void onButtonGridItem(View view) {
        applyGridNumber((Integer) view.getTag());
        closeEditor();
    }

    /**
     * Does nothing when the number is unchanged. Otherwise it swaps in a new GridFrameView of
     * gridWidth×gridHeight centred in the work area, sets its grid number and reapplies the stored
     * corner radius. The previous view's cell previews do not carry over to the new view.
     */
    private void applyGridNumber(int no) {
        if (Globals.gridNumber != no){
            Globals.gridNumber = no;

            final RelativeLayout workSpace = (RelativeLayout) findViewById(R.id.relative_layout_main_work);
            if (Globals.gridView != null) {
                workSpace.removeView(Globals.gridView);
            }
            Globals.gridView = new GridFrameView(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Globals.gridWidth, Globals.gridHeight);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            Globals.gridView.setLayoutParams(lp);
            workSpace.addView(Globals.gridView);
            Globals.gridView.setGridNumber(Globals.gridNumber);
            Globals.gridView.setCornerRadius(Globals.cornerRadius);
        }
    }

    /**
     * The popup's tag holds the long-pressed cell index. Editing needs a URI in that cell. The
     * editor writes to a fixed temp file, and the request code encodes the cell as 0x3000 + index,
     * e.g. cell 2 gives 0x3002, which onActivityResult decodes back to 2.
     */
    public void onPopupEdit(View view) {
        menuPadView.setVisibility(View.GONE);
        int selected = (Integer) menuPadView.getTag();
        if (selected >= 0 && selected < Globals.bitmaps.length && Globals.imageUris[selected] != null) {
            File folder = new File(Environment.getExternalStorageDirectory()+File.separator+"PhotoEditor2");
            if (!folder.exists()) {
                // Creates the folder if needed so the editor has somewhere to write its output.
                folder.mkdirs();
            }
            Uri saveUri = Uri.fromFile(new File(folder, "photo_editor2_temp.jpg"));
            Intent newIntent = new AdobeImageIntent.Builder(MainActivity.this)
                    .setData(Globals.imageUris[selected])
                    .withOutput(saveUri)
                    .withOutputFormat(Bitmap.CompressFormat.JPEG)
                    .withOutputSize(MegaPixels.Mp5)
                    .withOutputQuality(100)
                    .withNoExitConfirmation(true)
                    .saveWithNoChanges(true)
                    .withPreviewSize(1024)
                    .build();
            startActivityForResult(newIntent, 0x3000 + selected);
        }
    }

    /**
     * Clears the long-pressed cell's preview in the grid and its stored URI.
     */
    public void onPopupDelete(View view) {
        menuPadView.setVisibility(View.GONE);
        int selected = (Integer) menuPadView.getTag();
        if (selected >= 0 && selected < Globals.bitmaps.length) {
            Globals.gridView.setPreviewAt(null, selected);
            Globals.imageUris[selected] = null;
        }
    }

    /**
     * Reuses the grid-tap path, so the strip opens with the long-pressed cell preselected.
     */
    public void onPopupChange(View view) {
        menuPadView.setVisibility(View.GONE);
        int selected = (Integer) menuPadView.getTag();
        if (selected >= 0 && selected < Globals.bitmaps.length) {
            onPreviewSelected(selected);
        }
    }

    public void onPopupCancel(View view) {
        menuPadView.setVisibility(View.GONE);
    }

    /**
     * Rebuilds one strip item per grid cell with page preselected. Each item shows the cell's
     * holder shape from assets (grid 3, cell 1 → btnFrame3_1.png) and, if the cell has a URI, its
     * thumbnail and delete button. Globals.imageUris must have at least imageCount entries. The
     * count text reads filled/total, e.g. "2/4".
     */
    public void populatePreviewList(int page) {
        previewContainer.removeAllViews();

        imageCount = Globals.gridView.getImageListSize();
        selectedIndex = page;

        int filledImageCount = 0;
        for (int i = 0; i < imageCount; i++) {
            View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_preview_in_scroll, null, false);
            // The item's tag is its cell index. selectItemPreview and the delete handler read it
            // back.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItemPreview(v);
                }
            });
            ImageView holder = (ImageView)view.findViewById(R.id.item_preview_holder);
            holder.setSelected(page==i);
            String path = "images/grid_holder/btnFrame"+Globals.gridNumber+"_"+i+".png";
            try (InputStream in = getAssets().open(path)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                holder.setImageBitmap(bitmap);
            }
            catch (IOException e){
                e.printStackTrace();
            }

            final ImageView deleteButton = (ImageView)view.findViewById(R.id.item_preview_delete_button);
            // Delete clears the thumbnail and the cell's global state, updates the count, hides
            // itself, and selects that slot so the next picked image refills the emptied cell.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View itemView = (View) v.getParent();
                    ImageView imageView = (ImageView) itemView.findViewById(R.id.item_preview_image_view);
                    imageView.setImageBitmap(null);
                    int index = (Integer) itemView.getTag();
                    clearPreviewAt(index);
                    updatePreviewCount();
                    v.setVisibility(View.INVISIBLE);
                    selectItemPreview(itemView);
                }
            });

            // Only filled cells get a thumbnail and a visible delete button, and only they count
            // toward filledImageCount.
            if (Globals.imageUris[i] != null) {
                final ImageView imageView = (ImageView) view.findViewById(R.id.item_preview_image_view);
                ImageLoader.getInstance().displayImage(Globals.imageUris[i].toString(), imageView, MainActivity.displayOptions);
                deleteButton.setVisibility(View.VISIBLE);
                ++filledImageCount;
            }
            previewContainer.addView(view);
        }
        previewCountText.setText(filledImageCount + "/" + imageCount);
        Log.e("filledImageCount = ", "" + filledImageCount);
    }

    /**
     * Clears the selected state on every strip holder, then marks v and takes its tag as the new
     * selectedIndex, so exactly one holder is shown as selected.
     */
    public void selectItemPreview(View v) {
        for (int i = 0; i < previewContainer.getChildCount(); i++) {
            previewContainer.getChildAt(i).findViewById(R.id.item_preview_holder).setSelected(false);
        }

        selectedIndex = (Integer) v.getTag();
        ImageView holder = (ImageView)v.findViewById(R.id.item_preview_holder);
        holder.setSelected(true);
    }

    /**
     * bRect is the source image as {width, height, screenX, screenY}. A copy of the picked image
     * is placed over the source and scaled and moved onto the selected strip slot. When the move
     * ends, showPreviewImage stores the URI.
     */
    public void animateImageToPreview(final Uri uri, final int [] bRect) {
        if (animator.isRunning()) {
            animator.cancel();
        }
        final View ow = previewContainer.getChildAt(selectedIndex);
        Rect scrollBounds = new Rect();
        previewScrollView.getHitRect(scrollBounds);
        // getLocalVisibleRect overwrites scrollBounds and returns false when the target slot is
        // fully off screen. In that case the strip is scrolled right so the slot can be seen.
        if (!ow.getLocalVisibleRect(scrollBounds)) {
            previewScrollView.scrollTo(previewScrollView.getWidth(), 0);
        }
        ImageLoader.getInstance().displayImage(uri.toString(), galleryAnimationImage, MainActivity.displayOptions);

        ViewGroup.LayoutParams params = galleryAnimationImage.getLayoutParams();
        params.width = bRect[0];
        params.height = bRect[1];
        galleryAnimationImage.setLayoutParams(params);

        galleryAnimationImage.setX(bRect[2]);
        galleryAnimationImage.setY(bRect[3]);
        galleryAnimationImage.setVisibility(View.VISIBLE);
        int [] pv = getPreviewLocation();
        // Straight-line distance from source to slot. The duration is distance / 3, so a 600 px
        // move lasts 200 ms.
        double distance = Math.sqrt(Math.pow(Math.abs(galleryAnimationImage.getX() - pv[2]), 2) + Math.pow(Math.abs(galleryAnimationImage.getY() - pv[3]), 2));
        // Scale is taken from widths only, e.g. a 100 px slot and a 400 px source give 0.25.
        // Height scales by the same factor.
        float scale = 1f * pv[0] / bRect[0];

        // Scaling pivots on the view centre, so the target x/y is shifted by half the shrinkage.
        // With a 400 px width and scale 0.25 that is 400·0.75·0.5 = 150 px, which lines the scaled
        // image up with the slot's top-left corner.
        galleryAnimationImage.animate()
                .x((float) (pv[2] - bRect[0] * (1 - scale) * 0.5))
                .y((float) (pv[3] - bRect[1] * (1 - scale) * 0.5))
                .scaleX(scale)
                .scaleY(scale)
                .setDuration((long) (distance / 3))
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showPreviewImage(uri);
                    }
                }).start();
    }

    /**
     * Fills the selected slot with uri. The thumbnail stays hidden until it loads, and the flying
     * copy is hidden whether loading succeeds or fails. Then selection moves to the next empty
     * slot after this one, wrapping to the start. If every slot is full, the selection stays put.
     */
    public void showPreviewImage(final Uri uri) {
        View view = previewContainer.getChildAt(selectedIndex);
        if (view != null) {
            final ImageView previewView = (ImageView) view.findViewById(R.id.item_preview_image_view);
            ImageLoader.getInstance().displayImage(uri.toString(), previewView, MainActivity.displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    previewView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    previewView.setVisibility(View.VISIBLE);
                    galleryAnimationImage.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    previewView.setVisibility(View.VISIBLE);
                    galleryAnimationImage.setVisibility(View.INVISIBLE);
                }
            });
            view.findViewById(R.id.item_preview_delete_button).setVisibility(View.VISIBLE);
            // An occupied slot is cleared first, so its old bitmap is recycled before the new one
            // is loaded.
            if (Globals.imageUris[selectedIndex] != null) {
                clearPreviewAt(selectedIndex);
            }
            Globals.imageUris[selectedIndex] = uri;
            loadPreviewAt(selectedIndex);
            updatePreviewCount();

            // The search starts at selectedIndex itself, but that slot was just filled, so in
            // effect it starts at the following slot.
            for (int i = selectedIndex; i < imageCount; i++) {
                if (Globals.imageUris[i] == null) {
                    selectItemPreview(previewContainer.getChildAt(i));
                    return;
                }
            }
            for (int i = 0; i < imageCount; i++) {
                if (Globals.imageUris[i] == null) {
                    selectItemPreview(previewContainer.getChildAt(i));
                    return;
                }
            }
        }
    }

    /**
     * Returns the selected slot's image as {width, height, screenX, screenY}, the same layout as
     * animateImageToPreview's bRect. There must be a strip item at selectedIndex.
     */
    public int [] getPreviewLocation() {
        View view = previewContainer.getChildAt(selectedIndex);
        View image = view.findViewById(R.id.item_preview_image_view);
        int [] pos = new int[2];
        image.getLocationOnScreen(pos);
        return new int[] {image.getWidth(), image.getHeight(), pos[0], pos[1]};
    }

    /**
     * Recounts non-null URIs across the current grid's cells and rewrites the "filled/total"
     * label.
     */
    private void updatePreviewCount() {
        int filledImageCount = 0;
        for (int i = 0; i < imageCount; i++) {
            if (Globals.imageUris[i] != null) {
                filledImageCount++;
            }
        }
        previewCountText.setText(filledImageCount + "/" + imageCount);
    }

    /**
     * Tapping the count leaves the strip and returns to the grid editor through closeEditor, after
     * emptying the strip.
     */
    public void showPreviewGallery() {
        topTextView.setVisibility(View.GONE);
        galleryAnimationImage.setVisibility(View.GONE);
        topButtonsView.setVisibility(View.VISIBLE);
        FlurryAgent.logEvent("Image selected.");
        previewContainer.removeAllViews();
        closeEditor();
    }

    /**
     * Recycles the cell's bitmap before dropping it, then clears its URI and grid preview.
     * System.gc is only a hint to reclaim the freed pixel memory.
     */
    private void clearPreviewAt(int index) {
        if (Globals.bitmaps[index] != null) {
            Globals.bitmaps[index].recycle();
        }
        Globals.bitmaps[index] = null;
        Globals.imageUris[index] = null;
        Globals.gridView.setPreviewAt(null, index);
        System.gc();
    }

    /**
     * Loads a scaled bitmap for the cell, passing the cell count to the loader, and hands it to
     * the grid. A cell without a URI gets a null preview.
     */
    private void loadPreviewAt(int index) {
        if (Globals.imageUris[index] != null) {
            Globals.bitmaps[index] = ImageSaver.getInstance().loadScaledBitmap(getApplicationContext(), Globals.imageUris[index], imageCount);
            Globals.gridView.setPreviewAt(Globals.bitmaps[index], index);
        } else {
            Globals.gridView.setPreviewAt(null, index);
        }
    }

    /**
     * Replaces the container with a fresh gallery. executePendingTransactions runs the replace at
     * once, so currentFragment and the visible fragment agree before onBackPressed can inspect
     * them. The banner is shown only on this screen.
     */
    public void onButtonPhotoEditor(View view) {
        menuPadView.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
        GalleryFragment f = new GalleryFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f).commit();
        getSupportFragmentManager().beginTransaction().addToBackStack(null);
        Globals.currentFragment = f;
        getSupportFragmentManager().executePendingTransactions();
        showAdBanner();
    }

    /**
     * Same swap as onButtonPhotoEditor but with the grid picker, and with the banner hidden.
     */
    public void onButtonGrid(View view) {
        menuPadView.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
        GridFragment f = new GridFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f).commit();
        getSupportFragmentManager().beginTransaction().addToBackStack(null);
        Globals.currentFragment = f;
        getSupportFragmentManager().executePendingTransactions();
        hideAdBanner();
    }

    /**
     * Empties every cell: it drops each grid preview, recycles each bitmap and clears each URI.
     * Setting the same grid number again resets the grid view's layout for that number.
     */
    public void onButtonGridClear(View view) {
        for (int i = 0; i < Globals.bitmaps.length; i++) {
            Globals.gridView.setPreviewAt(null, i);
            if (Globals.bitmaps[i] != null) {
                Globals.bitmaps[i].recycle();
            }
            Globals.bitmaps[i] = null;
            Globals.imageUris[i] = null;
        }
        Globals.gridView.setGridNumber(Globals.gridNumber);
    }


    /**
     * Opens the external editor on the chosen image. The output is a new JPEG in photoEditorDir
     * named from the current time with pattern yyyy-MM-dd_kk.mm.ss, where kk is the 1–24 hour.
     * Request code 8192 routes the result to the result screen. A null URI does nothing.
     */
    public void launchAviaryEditor(Uri selectedImageUri) {
        long rightNow = System.currentTimeMillis();
        File dest = new File(photoEditorDir, DateFormat.format("yyyy-MM-dd_kk.mm.ss", rightNow).toString() + ".jpg");

        if (selectedImageUri != null) {
            Intent launcher = new AdobeImageIntent.Builder(MainActivity.this)
                    .setData(selectedImageUri)    // Image Uri to load inside Aviary
                    .withOutput(Uri.parse("file://" + dest)) // Destination Uri for the new image
                    .withOutputFormat(Bitmap.CompressFormat.JPEG)   // Output format
                    .withOutputQuality(100)
                    .withOutputSize(MegaPixels.Mp5)
                    .withNoExitConfirmation(true)            // If this is set to True, Aviary will not show a confirmation when the user exits.
                    .saveWithNoChanges(true)                // If this is set to True, "Save" will be active even if user doesn't make any changes.
                    .withPreviewSize(1024)
                    .build();
            startActivityForResult(launcher, 8192);
        }
    }

    /**
     * Deselects both tabs and hides both panels, so the caller can then turn on exactly one.
     */
    private void resetStyleTabs() {
        shapeTabView.setSelected(false);
        frameTabView.setSelected(false);

        shapeStylePanel.setVisibility(View.GONE);
        frameStylePanel.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        // Random and save act only when currentFragment is null, which is when the bare grid is
        // showing and not covered by a fragment.
        switch (v.getId()) {
            case R.id.button_top_back:
                onButtonGrid(null);
                break;

            case R.id.main_style_bottom_shape:
                resetStyleTabs();
                shapeTabView.setSelected(true);
                shapeStylePanel.setVisibility(View.VISIBLE);
                break;

            case R.id.main_style_bottom_frame:
                resetStyleTabs();
                frameTabView.setSelected(true);
                frameStylePanel.setVisibility(View.VISIBLE);
                break;

            case R.id.linear_layout_drawer_photo_collage:
                DrawerActions.openCollage(this);
                break;

            case R.id.linear_layout_drawer_instasquare:
                DrawerActions.openInstasquare(this);
                break;

            case R.id.linear_layout_drawer_help:
                DrawerActions.openHelp(this);
                break;

            case R.id.linear_layout_drawer_rate:
                DrawerActions.openRate(this);
                FlurryAgent.logEvent("Click Drawer Rate.");
                break;

            case R.id.linear_layout_drawer_setting:
                drawerLayout.closeDrawer(Gravity.START);
                startActivity(new Intent(this, LockAdSettingActivity.class));
                break;

            case R.id.preview_image_count_view:
                showPreviewGallery();
                break;

            case R.id.button_main_top_random:
                if (Globals.currentFragment == null) {
                    // Picks a grid number from 0 to 39, e.g. 123456 % 40 = 16.
                    applyGridNumber((int) (Math.random() * 100000) % 40);
                    menuPadView.setVisibility(View.GONE);
                }
                break;

            case R.id.button_main_top_clear:
                onButtonGridClear(v);
                break;

            case R.id.button_main_top_save:
                if (Globals.currentFragment == null) {
                    menuPadView.setVisibility(View.GONE);
                    // Renders at 1024×1024 on the UI thread. SaveTask then takes the bitmap and
                    // recycles it after writing.
                    final Bitmap bitmap = Globals.gridView.renderBitmap(1024, 1024);
                    // The thread-pool executor lets the save start without queuing behind other
                    // AsyncTasks on the default serial executor.
                    new SaveTask(bitmap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;

            case R.id.button_top_drawer_menu:
                drawerLayout.openDrawer(Gravity.START);
                break;

            default:

                break;
        }
    }

    /**
     * Shows the saved collage with its flag set to false, sliding in from the bottom.
     * commitAllowingStateLoss lets the commit go through even if it runs after the activity's
     * state was saved, which can happen when the save task finishes late. An interstitial may then
     * show, with a 5000 ms timeout.
     */
    public void showResultFragment (Uri uri) {
        menuPadView.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
        final PhotoResultFragment fragment = PhotoResultFragment.newInstance(uri, false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_bottom, 0);
        transaction.replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
        Globals.currentFragment = fragment;
        getSupportFragmentManager().executePendingTransactions();
        hideAdBanner();
        InterstitialAdManager.getInstance().showWithTimeout("Photo is saving...",5000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            // Request 4096 chains a second editor pass. It reads the temp file in photoEditorDir
            // and writes a timestamped JPEG into the public Pictures folder under request code
            // 8192. If the temp file is missing, an error message is shown.
            if (requestCode == 4096) {
                File base = new File(photoEditorDir);
                File srcFile = new File(base, "photo_editor2_temp.jpg");
                if (srcFile.exists()) {
                    File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    long rightNow = System.currentTimeMillis();
                    Uri destUri = Uri.parse("file://"+new File(folder, DateFormat.format("yyyy-MM-dd_kk.mm.ss", rightNow).toString()+".jpg"));
                    Intent newIntent = new AdobeImageIntent.Builder(MainActivity.this)
                            .setData(Uri.fromFile(srcFile))
                            .withOutput(destUri)
                            .withOutputFormat(Bitmap.CompressFormat.JPEG)
                            .withOutputSize(MegaPixels.Mp5)
                            .withOutputQuality(100)
                            .withNoExitConfirmation(true)
                            .saveWithNoChanges(true)
                            .withPreviewSize(1024)
                            .build();
                    startActivityForResult(newIntent, 8192);
                } else {
                    MessageUtil.show(this, "Save image error, please check your SD card and try again!");
                }
            }
            else if (requestCode == 8192) {
                // A result needs data with a non-null getData. The output URI itself is read from
                // the "extra-output-uri" extra.
                if (data == null || data.getData() == null) {
                    MessageUtil.show(this, "Save image error, please check your SD card and try again!");
                }
                else {
                    Uri uri = data.getParcelableExtra("extra-output-uri");
                    final PhotoResultFragment fragment = PhotoResultFragment.newInstance(uri, true);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
                    Globals.currentFragment = fragment;
                    getSupportFragmentManager().executePendingTransactions();
                    hideAdBanner();
                    InterstitialAdManager.getInstance().showWithTimeout("Photo is saving...",5000);
                }
            } else if (requestCode >= 0x3000 && requestCode < 0x3000 + Globals.imageUris.length) {
                if (data == null || data.getData() == null) {
                    MessageUtil.show(this, "Save image error, please check your SD card and try again!");
                }
                else {
                    Uri uri = data.getParcelableExtra("extra-output-uri");
                    Bundle extra = data.getExtras();
                    // The cell is reloaded only when the editor reports "bitmap-changed". An
                    // unchanged save leaves the cell's current bitmap and URI in place.
                    if (extra != null && extra.getBoolean("bitmap-changed")) {

                        int index = requestCode - 0x3000;
                        clearPreviewAt(index);
                        Globals.bitmaps[index] = ImageSaver.getInstance().loadScaledBitmap(getApplicationContext(), uri, Globals.gridView.getImageListSize());
                        Globals.gridView.setPreviewAt(Globals.bitmaps[index], index);
                        Globals.imageUris[index] = uri;
                    }
                }
            }
        }
    }

    /**
     * Returns to the bare grid. It removes the current fragment, sets currentFragment to null (the
     * grid-mode marker checked by onClick and onBackPressed), pops the back stack, runs pending
     * transactions synchronously, then empties and hides the container, strip, popup and banner.
     */
    public void closeEditor() {
        if (Globals.currentFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(Globals.currentFragment).commit();
        }
        Globals.currentFragment = null;
        getSupportFragmentManager().popBackStack();
        getSupportFragmentManager().executePendingTransactions();
        fragmentContainer.removeAllViews();
        fragmentContainer.setVisibility(View.GONE);
        galleryBottomView.setVisibility(View.GONE);
        menuPadView.setVisibility(View.GONE);
        hideAdBanner();
    }

    /**
     * Back walks a fixed chain keyed on the exact class of currentFragment, so subclasses do not
     * match. Grid goes to grid picker, picker goes to gallery, and result or detail goes to
     * gallery when dirty or to the grid when not. Photo picker goes to detail with its selected
     * URI, and gallery sends the user to the home screen without finishing. Any other fragment
     * class does nothing.
     */
    @Override
    public void onBackPressed() {
        // if drawer open, close it and return
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        else if (Globals.currentFragment == null) {
            onButtonGrid(null);
        }
        else if (Globals.currentFragment.getClass().equals(GridFragment.class)) {
            onButtonPhotoEditor(null);
        }
        else if (Globals.currentFragment.getClass().equals(PhotoResultFragment.class)) {
            if (((PhotoResultFragment)Globals.currentFragment).isDirty()) {
                onButtonPhotoEditor(null);
            } else {
                closeEditor();
            }
        }
        else if (Globals.currentFragment.getClass().equals(PhotoDetailFragment.class)) {
            if (((PhotoDetailFragment)Globals.currentFragment).isDirty()) {
                onButtonPhotoEditor(null);
            } else {
                closeEditor();
            }
        }
        else if (Globals.currentFragment.getClass().equals(PhotoPickerFragment.class)) {
            final PhotoDetailFragment fragment = PhotoDetailFragment.newInstance(((PhotoPickerFragment)Globals.currentFragment).getSelectedUri());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
            Globals.currentFragment = fragment;
            getSupportFragmentManager().executePendingTransactions();
            topTextView.setVisibility(View.GONE);
            topButtonsView.setVisibility(View.VISIBLE);
        }
        else if (Globals.currentFragment.getClass().equals(GalleryFragment.class)) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    /**
     * Ends the analytics session and clears inForeground only when the ad manager reports the app
     * has left the foreground. The next onResume then starts a new session.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!InterstitialAdManager.getInstance().isAppInForeground()) {
            FlurryAgent.onEndSession(this);
            InterstitialAdManager.getInstance().inForeground = false;
        }
    }

    /**
     * Called by the grid when a cell is tapped. It opens the strip with that cell selected and a
     * detail fragment where the user picks an image for it.
     */
    @Override
    public void onPreviewSelected(int which) {
        menuPadView.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
        galleryBottomView.setVisibility(View.VISIBLE);

        populatePreviewList(which);

        PhotoDetailFragment f = PhotoDetailFragment.newInstance(false);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f).commit();
        Globals.currentFragment = f;
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Places the popup near the press, clamped to the screen. Example: screen 1080 wide with a 300
     * px menu gives maxRight = round(780·0.75) = 585, and the left edge is min(gridLeft + x, 1080
     * − 300 − 70 = 710). The tag stores which cell the popup actions apply to.
     */
    @Override
    public void onPreviewLongPress(int which, Point point) {
        // Adjust if point.x is too large to the RIGHT
        int maxRight = (int) Math.round((Globals.screenWidth - popupMenuWidth) * 0.75);
        Point newPoint = new Point(point.x <= maxRight? point.x: maxRight, point.y);

        menuPadView.setVisibility(View.VISIBLE);
        menuPadView.setTag(which);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int PADDING = 35;
        int x = Math.min(Globals.gridView.getLeft() + newPoint.x, Globals.screenWidth - popupMenuWidth - PADDING*2);
        int y = Globals.gridView.getTop();
        // The top edge is capped so the menu's full height stays on screen.
        params.setMargins(x, Math.min(newPoint.y + y, Globals.screenHeight - popupMenuHeight), 0, 0);
        menuPadView.setLayoutParams(params);
    }


    /**
     * Applies the same linear mapping as initStyleFrameButtons, reversed. Progress 50 gives
     * thickness 0.05 or radius 25. It acts on user drags and on programmatic changes alike.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekBarBorder:
                Globals.gridView.setLineThickness(0.1f * ((float) progress / 100));
                break;
            case R.id.seekBarCorner:
                Globals.gridView.setCornerRadius(50f * ((float) progress / 100));
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }


    /**
     * Created when the activity is constructed, so it already exists when onCreate attaches it to
     * the frame buttons. The tag is -1 for the default frame or 0–39.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            Globals.gridView.setCustomBorderId((Integer) view.getTag());
        }
    };


    /**
     * Writes the rendered collage off the UI thread. Its pre and post steps on the UI thread show
     * and hide the mask and spinner, and on success it opens the result fragment.
     */
    private class SaveTask extends AsyncTask<Void, Void, Uri> {
        String fileName;
        Bitmap bitmap;

        public SaveTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressWheel.startSpinning();
            fullscreenMaskView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Uri doInBackground(Void... params) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            long rightNow = System.currentTimeMillis();
            // The file name uses the same timestamp pattern as the editor outputs, and the same
            // timestamp is passed to the saver.
            fileName = DateFormat.format("yyyy-MM-dd_kk.mm.ss", rightNow).toString() + ".jpg";
            Uri uri = ImageSaver.getInstance().saveToGallery(MainActivity.this,
                    getContentResolver(),
                    fileName,
                    rightNow,
                    photoEditorDir,
                    fileName,
                    bitmap,
                    null);
            // The bitmap is recycled here, so the rendered bitmap must not be used after the task
            // starts.
            bitmap.recycle();
            return uri;
        }

        @Override
        protected void onPostExecute(Uri savedUri) {
            super.onPostExecute(savedUri);
            fullscreenMaskView.setVisibility(View.GONE);
            progressWheel.stopSpinning();
            try {
                // The result screen opens only for a non-null URI that has path segments.
                // Otherwise the failure is logged with the SDK level, and "Saved." is logged in
                // either case.
                if (savedUri != null && savedUri.getPathSegments() != null) {

                    showResultFragment(savedUri);
                }
                else {
                    FlurryAgent.logEvent("Error No Saved Uri " + Build.VERSION.SDK_INT);

                }
            }catch(Exception e){
                FlurryAgent.logEvent("Error No Saved Uri " + Build.VERSION.SDK_INT);

            }
            FlurryAgent.logEvent("Saved.");
        }

    }

}
