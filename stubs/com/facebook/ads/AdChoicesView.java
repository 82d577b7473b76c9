/*
 * Stand-in for the Audience Network ad SDK, which is not rebuilt here. It serves no ad: every
 * loadAd reports "No fill" to the listener's onError, so the app falls back to what it shows
 * without ads.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
