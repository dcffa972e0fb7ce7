// Stand-in for the AdMob SDK's banner view: a filled load shows a plain placeholder of the banner's size.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Unlike the AdMob banner, which fetches a creative over the network, loadAd here posts to the
 * main thread and fills any non-empty unit id with a local placeholder view.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Answers on the main thread: a null or empty unit id fails with code 1, any other fills. */
    public void loadAd(AdRequest request) {
        final String id = adUnitId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (id == null || id.length() == 0) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                showPlaceholder(id);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    private void showPlaceholder(String id) {
        AdSize size = adSize != null ? adSize : AdSize.BANNER;
        float density = getResources().getDisplayMetrics().density;
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad: " + id);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(0xFF000000 | id.hashCode());
        removeAllViews();
        addView(placeholder, new FrameLayout.LayoutParams((int) (size.width * density),
                (int) (size.height * density), Gravity.CENTER));
    }
}
