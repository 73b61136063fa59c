// Stand-in for the ad service (Google Mobile Ads), which no registry serves: a banner's size, which
// the blank stand-in banner doesn't need to know.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private AdSize() {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
