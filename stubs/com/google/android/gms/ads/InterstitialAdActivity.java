// Stand-in for the AdMob SDK's interstitial ad screen: a plain full-screen placeholder; tap or Back closes it.
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class InterstitialAdActivity extends Activity {
    static final String EXTRA_AD_UNIT_ID = "ad_unit_id";

    /** Set by InterstitialAd.show(); its listener gets onAdClosed when this screen finishes. */
    static InterstitialAd showing;

    private InterstitialAd ad;
    private boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = showing;
        TextView view = new TextView(this);
        view.setText("Ad: " + getIntent().getStringExtra(EXTRA_AD_UNIT_ID) + "\n\nTap to close");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(view);
    }

    /** Tap and Back both end here. */
    @Override
    public void finish() {
        super.finish();
        if (!closed && ad != null) {
            closed = true;
            if (showing == ad) {
                showing = null;
            }
            ad.onClosed();
        }
    }
}
