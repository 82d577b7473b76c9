/*
 * Stand-in for the Audience Network ad SDK, which is not rebuilt here. It serves no ad: every
 * loadAd reports "No fill" to the listener's onError, so the app falls back to what it shows
 * without ads.
 */
package com.facebook.ads;

public interface Ad {
}
