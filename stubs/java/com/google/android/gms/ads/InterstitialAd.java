// Stand-in for the ad service's InterstitialAd (play-services-ads is not served): it never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        // Always false, unlike a loaded real ad.
        return false;
    }

    public void show() {
    }

    public void setAdListener(AdListener adListener) {
    }
}
