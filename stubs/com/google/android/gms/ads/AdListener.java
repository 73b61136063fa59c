// Stand-in for the ad service (Google Mobile Ads), which no registry serves: what a banner reports.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
