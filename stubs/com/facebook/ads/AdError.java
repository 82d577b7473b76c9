/*
 * Stand-in for the Audience Network ad SDK, which is not rebuilt here. It serves no ad: every
 * loadAd reports "No fill" to the listener's onError, so the app falls back to what it shows
 * without ads.
 */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
