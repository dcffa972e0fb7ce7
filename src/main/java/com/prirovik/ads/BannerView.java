/*
 * Shows a rotating banner slot built from a static list of ad unit ids that every instance shares,
 * so ids must be registered through addAdUnitId before a view is constructed, because each
 * constructor calls loadAds at once. loadAds adds one AdView per id and starts a Timer. While
 * InterstitialAdManager reports foreground, the Timer task posts a message to refreshHandler,
 * which reloads the first AdView. When an AdView fails, the load moves to the next one in the
 * list, and the detach callback cancels the timer.
 */
package com.prirovik.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BannerView extends RelativeLayout {
	/**
	 * Static and shared by all BannerView instances; ids added after a view's loadAds has run get
	 * no AdView in that view.
	 */
	private static List <String> adUnitIds = new ArrayList <>();
	List <AdView> adViews = new ArrayList<>();
	/**
	 * Refresh period in milliseconds for scheduleAtFixedRate; the layout attribute refresh_rate
	 * overrides the default of 30000 (30 s).
	 */
	int refreshRate = 30000;

	/**
	 * Bound to the looper of the constructing thread, so loadAd runs there rather than on the
	 * Timer thread that sends the message.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && adViews.size() > 0) {
				adViews.get(0).loadAd(new AdRequest.Builder().build());
			}
			super.handleMessage(msg);
		}
	};

	Timer refreshTimer = new Timer();
	TimerTask refreshTask = new TimerTask() {
		@Override
		public void run() {
			if (InterstitialAdManager.getInstance().inForeground) {
				Message msg = new Message();
				msg.what = 1;
				refreshHandler.sendMessage(msg);
			}
		}
	};

	LayoutInflater layoutInflater;

	public BannerView(Context context) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
		loadAds();
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		layoutInflater = LayoutInflater.from(context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PrirovikBannerAdView, 0, 0);
		try {
			// Read fields from the attributes here...
			refreshRate = a.getInteger(R.styleable.PrirovikBannerAdView_refresh_rate, 30000);
		} finally {
			a.recycle();
		}
		loadAds();
	}

	public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		layoutInflater = LayoutInflater.from(context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PrirovikBannerAdView, 0, 0);
		try {
			// Read fields from the attributes here...
			refreshRate = a.getInteger(R.styleable.PrirovikBannerAdView_refresh_rate, 30000);
		} finally {
			a.recycle();
		}
		loadAds();
	}

	public void loadAds() {
		for (int i = 0; i < adUnitIds.size(); i++) {
			final AdView adView = new AdView(getContext());
			adView.setAdUnitId(adUnitIds.get(i));
			adView.setAdSize(AdSize.BANNER);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// Hides every child, including ads loaded earlier, so only the newest
					// successful AdView stays visible.
					hideChildren(BannerView.this);
					adView.setVisibility(VISIBLE);
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					// With ids [A, B, C], a failure of A loads B and a failure of B loads C; a
					// failure of C gives index 3, which is not below size 3, so the chain stops
					// until the next refresh reloads A.
					int i = adViews.indexOf(adView) + 1;
					if (i < adViews.size()) {
						adViews.get(i).loadAd(new AdRequest.Builder().build());
					}
					adView.setVisibility(INVISIBLE);
				}
			});
			adViews.add(adView);
			addView(adView, getChildCount());
		}
		// Zero delay runs the first load as soon as the timer starts; later loads repeat every
		// refreshRate ms.
		refreshTimer.scheduleAtFixedRate(refreshTask, 0, refreshRate);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops refreshes once the view leaves the window; a cancelled Timer cannot schedule tasks
		// again.
		refreshTimer.cancel();
		super.onDetachedFromWindow();
	}

	public static void addAdUnitId(String adUnitId) {
		adUnitIds.add(adUnitId);
	}

	private void hideChildren(ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			parent.getChildAt(i).setVisibility(INVISIBLE);
		}
	}
}
