// Stand-in for Google Mobile Ads' AdView, written from this app's callers: no network; once
// loadAd is called it shows as a plain grey bar reading "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Marks the ad loaded: the view shows the word "Ad" on a grey background. */
    public void loadAd(AdRequest request) {
        // Unlike the real AdView, this loads nothing over the network and never checks for an ad
        // size or unit id.
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFCCCCCC);
        setText("Ad");
    }
}
