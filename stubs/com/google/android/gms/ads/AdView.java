/*
 * Stand-in for the ad SDK's banner view, which cannot be had here: an empty view that the layout holds and that
 * takes an ad request without loading anything.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
