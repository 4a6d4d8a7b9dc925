/*
 * Stand-in for the ad service's banner view (play-services-ads is not served): a plain View that
 * loads and shows nothing, so the screens that put one in their layout can run.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing, unlike the real AdView, which requests an ad asynchronously and reports the
     * result to its AdListener.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
