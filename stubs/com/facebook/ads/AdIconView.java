/*
 * Stand-in for the Audience Network ad SDK, which is not rebuilt here. It serves no ad: every
 * loadAd reports "No fill" to the listener's onError, so the app falls back to what it shows
 * without ads.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdIconView extends FrameLayout {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
