/*
 * Stand-in for Google Mobile Ads' InterstitialAd (ad service that no registry serves): a full-screen
 * ad that is never loaded, so it is never shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /**
     * Loads nothing: no ad service is reached.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
