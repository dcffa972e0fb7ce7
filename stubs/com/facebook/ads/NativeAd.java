// Stand-in for the Facebook Audience Network native ad: a placeholder made from the placement id.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {
    public enum MediaCacheFlag {
        NONE, ALL
    }

    public static class Image {
        private final Bitmap bitmap;

        Image(int width, int height, int color) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
        }

        public int getWidth() {
            return bitmap.getWidth();
        }

        public int getHeight() {
            return bitmap.getHeight();
        }
    }

    private final String placementId;
    private AdListener adListener;
    private String title;
    private Image icon;
    private Image coverImage;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** May be called again after the load; clicks go to the listener set last. */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        loadAd(MediaCacheFlag.ALL);
    }

    /** Answers on the main thread: a null or empty placement id errors, any other fills. */
    public void loadAd(MediaCacheFlag flag) {
        // This stub builds the ad locally from the placement id and makes no network request,
        // whereas the Audience Network SDK fetches a real ad from its servers.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.length() == 0) {
                    if (adListener != null) {
                        adListener.onError(NativeAd.this, new AdError("Invalid request: the placement id is empty"));
                    }
                    return;
                }
                int color = 0xFF000000 | placementId.hashCode();
                title = "Test ad " + placementId;
                icon = new Image(128, 128, color);
                coverImage = new Image(1200, 628, color);
                if (adListener != null) {
                    adListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdCallToAction() {
        // A fixed text in this stub; the SDK returns the loaded ad's own call-to-action.
        return "Install";
    }

    public Image getAdIcon() {
        return icon;
    }

    public Image getAdCoverImage() {
        return coverImage;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image != null && imageView != null) {
            imageView.setImageBitmap(image.bitmap);
        }
    }

    /** A click calls the current listener's onAdClicked. */
    public void registerViewForInteraction(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(NativeAd.this);
                }
            }
        });
    }
}
