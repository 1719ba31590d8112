package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the AdMob banner view: the ad service is not rebuilt here. It shows a plain
 * "Test Ad" label naming the test devices of the request it is given.
 */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setText("Test Ad " + request);
    }
}
