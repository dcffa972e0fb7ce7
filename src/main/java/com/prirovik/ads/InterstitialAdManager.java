package com.prirovik.ads;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.prirovik.ads.lockscreen.LockAdSettingActivity;
import com.prirovik.ads.lockscreen.SpeedChargingActivity;
import com.prirovik.common.ui.ProgressWheel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class InterstitialAdManager {

    private static InterstitialAdManager instance = null;

    public static synchronized InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    private Context context;
    private Activity activity;
    private View loadingView = null;
    private TextView loadingText = null;
    private ProgressWheel progressWheel = null;
    private InterstitialAd readyAd;
    private List<String> pendingUnitIds = new ArrayList<String>();
    private List<InterstitialAd> primaryAds = new ArrayList<InterstitialAd>();
    private List<InterstitialAd> fallbackAds = new ArrayList<InterstitialAd>();
    private List<String> allowedActions = new ArrayList<String>();

    public boolean inForeground = false;
    public boolean showPending = false;
    public boolean timedOut = false;
    public boolean primaryLoading = false;
    public boolean fallbackLoading = false;
    public boolean adShowing = false;
    public boolean onLockScreenActivity = false;
    public boolean skipNextResume = false;


    /**
     * Private Constructor
     */
    private InterstitialAdManager() {
    }

    public InterstitialAdManager init(Application application) {
        context = application.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (allowedActions.contains(activity.getIntent().getAction()) ||
                        activity.getClass().equals(SpeedChargingActivity.class) ||
                        activity.getClass().equals(LockAdSettingActivity.class)) {
                    onLockScreenActivity = true;
                } else {
                    onLockScreenActivity = false;
                    if (!adShowing) {
                        InterstitialAdManager.this.activity = activity;
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (!inForeground) {
                    inForeground = true;
                    if (!onLockScreenActivity && !adShowing) {
                        InterstitialAdManager.this.activity = activity;
                        if (skipNextResume) {
                            skipNextResume = false;
                        } else {
                            showInterstitial();
                        }
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (!isAppInForeground()) {
                    inForeground = false;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (InterstitialAdManager.this.activity == activity) {
                    InterstitialAdManager.this.activity = null;
                }
            }
        });
        loadingView = LayoutInflater.from(context).inflate(R.layout.loading_ad, null);
        loadingText = (TextView)loadingView.findViewById(R.id.loading_text_view);
        progressWheel = (ProgressWheel)loadingView.findViewById(R.id.loading_progress_view);
        return this;
    }

    public InterstitialAdManager addAdUnitId(String adUnitId) {
        // 添加主要的
        final InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(adUnitId);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (adTimer != null) {
                    try {
                        adTimer.cancel();
                    } catch (Exception e) {
                        Log.e("cancel timer error ", e.getMessage());
                    }
                }
                if (showPending) {
                    if (timedOut) {
                        hideLoadingView();
                        timedOut = false;
                        readyAd = interstitial;
                    } else {
                        showPending = false;
                        if (inForeground && !adShowing) {
                            showLoadingView();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showAd(interstitial);
                                }
                            }, 800);
                        } else {
                            hideLoadingView();
                            readyAd = interstitial;
                        }
                    }
                }
                primaryLoading = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("onAdFailedToLoad = ", ""+errorCode);
                if (timedOut) {
                    timedOut = false;
                    primaryLoading = false;
                    loadFallbackAd();
                } else {
                    int nextIdx = primaryAds.indexOf(interstitial) + 1;
                    if (nextIdx < primaryAds.size()) {
                        primaryAds.get(nextIdx).loadAd(new AdRequest.Builder().build());
                    } else {
                        showPending = false;
                        primaryLoading = false;
                        hideLoadingView();
                        loadFallbackAd();
                    }
                }
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
                onAdShown();
            }

            @Override
            public void onAdClosed() {
                onAdDismissed();
            }
        });
        primaryAds.add(interstitial);

        final InterstitialAd fallbackAd = new InterstitialAd(context);
        fallbackAd.setAdUnitId(adUnitId);
        fallbackAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                readyAd = fallbackAd;
                fallbackLoading = false;
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("onAdFailedToLoad = ", ""+errorCode);
                int nextIdx = fallbackAds.indexOf(fallbackAd) + 1;
                if (nextIdx < fallbackAds.size()) {
                    fallbackAds.get(nextIdx).loadAd(new AdRequest.Builder().build());
                } else {
                    fallbackLoading = false;
                    adShowing = false;
                    primaryLoading = false;
                }
            }
            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
                onAdShown();
            }

            @Override
            public void onAdClosed() {
                onAdDismissed();
            }
        });
        fallbackAds.add(fallbackAd);
        return this;
    }

    /**
     * Adds an intent action whose activities never trigger an interstitial on resume.
     */
    public InterstitialAdManager addAllowedAction(String action) {
        allowedActions.add(action);
        return this;
    }

    private void showAd(InterstitialAd interstitial) {
        try {
            if (inForeground && !adShowing) {
                interstitial.show();
            }
        } catch (Exception e) {
            Crashlytics.getInstance().core.logException(e);
        }
    }

    private void onAdShown() {
        adShowing = true;
        showPending = false; // Don't forget showPending = false, too!
        primaryLoading = false; // and reset primary loading too
        hideLoadingView();
    }

    private void onAdDismissed() {
        adShowing = false;
        primaryLoading = false;
        loadFallbackAd();
    }

    public void showLoadingView() {
        try {
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            if (contentView.indexOfChild(loadingView) < 0) {
                contentView.addView(loadingView);
                progressWheel.startSpinning();
            }
        } catch (Exception e) {
        }
    }

    public void hideLoadingView() {
        try {
            progressWheel.stopSpinning();
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            contentView.removeView(loadingView);
        } catch (Exception e) {
        }
    }

    public void showInterstitial() {
        showWithMessage(null);
    }

    public void showWithMessage(String msg) {
        showPending = true;
        if (inForeground && !adShowing) {
            if (readyAd == null || !readyAd.isLoaded()) {
                primaryLoading = true;
                primaryAds.get(0).loadAd(new AdRequest.Builder().build());
            } else {
                if (msg != null && !"".equals(msg)) {
                    loadingText.setText(msg);
                    loadingText.setVisibility(View.VISIBLE);
                } else {
                    loadingText.setVisibility(View.GONE);
                }
                showLoadingView();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAd(readyAd);
                        readyAd = null;
                    }
                }, 800);
            }
        }
    }

    Timer adTimer = null;
    public void showWithTimeout(String msg, int millis) {

        if (!inForeground || adShowing || primaryLoading) {
            return;
        }

        showLoadingView();

        adTimer = new Timer();
        adTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 4096;
                messageHandler.sendMessage(message);
            }
        }, millis);
        showWithMessage(msg);
    }

    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (inForeground && primaryLoading && msg.what == 4096) {
                timedOut = true;
                hideLoadingView();
            }
            super.handleMessage(msg);
        }
    };

    public void loadFallbackAd() {
        if (readyAd == null && !fallbackLoading) {
            fallbackLoading = true;
            fallbackAds.get(0).loadAd(new AdRequest.Builder().build());
        }
    }

    public boolean isAppInForeground() {
        ActivityManager am = (ActivityManager)context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
