// Stand-in for the ad service (Google Mobile Ads), which no registry serves: a blank banner view
// whose every load succeeds.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) {
            // Succeeds synchronously here; real loads complete later.
            adListener.onAdLoaded();
        }
    }

    public void destroy() {
        adListener = null;
    }
}
