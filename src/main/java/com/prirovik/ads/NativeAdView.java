/*
 * Fills a frame with a single native ad, preferring Facebook and falling back to AdMob app-install
 * ads. When caching is allowed, loadNativeAd first takes a prefetched Facebook ad from
 * NativeAdManager. Otherwise it requests a fresh Facebook ad and fires a prebuilt AdMob loader
 * only from that request's error callback. Each successful path inflates a layout, fills it via
 * populateFacebookView or populateInstallAdView, and replaces all children with it. The attribute
 * constructors call setup immediately, so ids and the cache flag come from XML, while the NativeAd
 * constructor shows a given ad without loading anything.
 */
package com.prirovik.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.List;

public class NativeAdView extends FrameLayout {
	private String facebookId = "";
	private String admobId = "";

	/**
	 * When false, loadNativeAd ignores any cached Facebook ad and makes a network request.
	 */
	private boolean loadFromCache = true;

	/**
	 * Display width in pixels, read once when still 0; it sizes the Facebook cover image when the
	 * view has not been measured yet.
	 */
	private int screenWidth = 0;

	private LayoutInflater layoutInflater;

	public NativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		layoutInflater = LayoutInflater.from(context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PrirovikNativeAdView, 0, 0);
		try {
			// Read fields from the attributes here...
			facebookId = a.getString(R.styleable.PrirovikNativeAdView_native_id_facebook);
			admobId = a.getString(R.styleable.PrirovikNativeAdView_native_id_admob);
			loadFromCache = a.getBoolean(R.styleable.PrirovikNativeAdView_load_from_cache, true);
		} finally {
			a.recycle();
		}
		setup();
	}

	public NativeAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		layoutInflater = LayoutInflater.from(context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PrirovikNativeAdView, 0, 0);
		try {
			// Read fields from the attributes here...
			facebookId = a.getString(R.styleable.PrirovikNativeAdView_native_id_facebook);
			admobId = a.getString(R.styleable.PrirovikNativeAdView_native_id_admob);
			loadFromCache = a.getBoolean(R.styleable.PrirovikNativeAdView_load_from_cache, true);
		} finally {
			a.recycle();
		}
		setup();
	}

	public NativeAdView(Context context, NativeAd nativeAd) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
		// Shows the passed ad directly; no ids are set and setup never runs, so this view does not
		// load ads on its own.
		showFacebookAd(nativeAd);
	}

	/**
	 * These setters take effect only on a later setup or loadNativeAd call, because the attribute
	 * constructors have already started loading.
	 */
	public void setLoadFromCache(boolean loadFromCache) {
		this.loadFromCache = loadFromCache;
	}

	public void setNativeFacebookId(String nativeFacebookId) {
		this.facebookId = nativeFacebookId;
	}

	public void setNativeAdmobId(String nativeAdmobId) {
		this.admobId = nativeAdmobId;
	}

	public void setup() {
		if (screenWidth == 0) screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		loadNativeAd();
	}

	public void showFacebookAd(NativeAd nativeAd) {
		if (screenWidth == 0) screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;

		View adView = layoutInflater.inflate(R.layout.native_facebook, null);
		populateFacebookView(nativeAd, adView);
		removeAllViews();
		addView(adView);
	}

	public void loadNativeAd() {
		NativeAd fbAd = NativeAdManager.getInstance().pollAd();
		// A cached ad is shown synchronously; with no cached ad, or with caching off, the network
		// path below runs.
		if (loadFromCache && fbAd != null) {
			View adView = layoutInflater.inflate(R.layout.native_facebook, null);
			populateFacebookView(fbAd, adView);
			removeAllViews();
			addView(adView);
		} else {
			// Built up front but loaded only from the Facebook onError callback; its own load
			// failures are ignored, leaving whatever children the view already had.
			AdLoader.Builder builder = new AdLoader.Builder(getContext(), admobId);
			builder.forAppInstallAd(
				new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
					@Override
					public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
						// Inflation or binding errors are swallowed before removeAllViews runs, so
						// a failing AdMob ad leaves the previous content in place.
						try {
							NativeAppInstallAdView adView =
								(NativeAppInstallAdView) layoutInflater.inflate(R.layout.native_admob_app_install, null);
							populateInstallAdView(appInstallAd, adView);
							removeAllViews();
							addView(adView);
						} catch (Exception ignored) {
						}
					}
				});
			AdLoader adLoader = builder.withAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
				}
			}).build();

			// Facebook is always tried first on this path.
			NativeAd nativeAd = new NativeAd(getContext(), facebookId);
			nativeAd.setAdListener(new com.facebook.ads.AdListener() {
				@Override
				public void onError(Ad ad, AdError adError) {
					// Fall back to AdMob when Facebook fails
					adLoader.loadAd(new AdRequest.Builder().build());
				}

				@Override
				public void onAdLoaded(Ad ad) {
					try {
						// Errors here are logged by message only, and the existing children stay.
						View fbAdView = layoutInflater.inflate(R.layout.native_facebook, null);
						populateFacebookView((NativeAd) ad, fbAdView);
						removeAllViews();
						addView(fbAdView);
					} catch (Exception ae) {
						Log.e("inflate error", String.valueOf(ae.getMessage()));
					}
				}

				@Override
				public void onAdClicked(Ad ad) {

				}
			});
			// Asks the Facebook SDK to cache all media for the ad before reporting it loaded.
			nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
		}
	}

	/**
	 * Binds the title, call-to-action, icon and cover image; with a null ad the inflated view
	 * stays unfilled but is still added by callers.
	 */
	public void populateFacebookView(NativeAd nativeAd, View adView){
		if(null != nativeAd){
			ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
			TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
			Button nativeAdCallToAction =(Button) adView.findViewById(R.id.nativeAdCallToAction);

			ImageView nativeAdImage =(ImageView) adView.findViewById(R.id.nativeAdImage);
			nativeAdTitle.setText( nativeAd.getAdTitle());
			nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
			NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

			NativeAd.Image image = nativeAd.getAdCoverImage();
			int width = image.getWidth();
			int height = image.getHeight();
			// Scales the cover image to the measured width while keeping its aspect ratio, for
			// example 720 px width with a 1200x628 image gives 720 / 1200 * 628 = 376.8, truncated
			// to 376.
			if (getMeasuredWidth() > 0) {
				nativeAdImage.setLayoutParams(new FrameLayout.LayoutParams(getMeasuredWidth(), (int) ((double) getMeasuredWidth() / width * height)));
			} else {
				// Before measurement, width is the screen width minus 20 px per whole 480 px of
				// screen, using integer division: 1080 gives 1080 - 2*20 = 1040, and a 1200x628
				// image then gets height 544; screens under 480 px get no margin.
				nativeAdImage.setLayoutParams(new FrameLayout.LayoutParams(screenWidth - screenWidth / 480 * 20, (int) ((double) (screenWidth - screenWidth / 480 * 20) / width * height)));
			}
			NativeAd.downloadAndDisplayImage(image, nativeAdImage);

			// The whole ad view becomes clickable
			nativeAd.registerViewForInteraction(adView);
		}
	}

	/**
	 * Registers each asset view on the AdMob container first, so the getters below return the same
	 * views that are filled.
	 */
	private void populateInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
		adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
		adView.setImageView(adView.findViewById(R.id.appinstall_image));
		adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
		// Headline and call-to-action failures are ignored one by one, so one failing asset does
		// not stop the others from being bound.
		try {
			((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
		} catch (Exception ignored) {
		}
		try {
			((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
		} catch (Exception ignored) {
		}
		((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

		List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
		if (images.size() > 0) {
			int width = images.get(0).getDrawable().getIntrinsicWidth();
			int height = images.get(0).getDrawable().getIntrinsicHeight();

			// Uses only the measured width with no screenWidth fallback, so an unmeasured view
			// gives the image a width and height of 0.
			adView.findViewById(R.id.appinstall_image).setLayoutParams(new FrameLayout.LayoutParams(getMeasuredWidth(), (int) ((double) getMeasuredWidth() / width * height)));
			((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
		}

		// Called last, after every asset view has been registered and filled.
		adView.setNativeAd(nativeAppInstallAd);
	}
}
