/*
 * Stand-in for the old AdMob SDK's AdView (an ad service, not rebuilt here): a plain placeholder
 * view that layouts can hold. It fetches nothing and shows a grey "Ad" strip.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
    }

    /** Takes the request and shows the placeholder; no ad is requested. */
    public void loadAd(AdRequest request) {
        setVisibility(VISIBLE);
    }
}
