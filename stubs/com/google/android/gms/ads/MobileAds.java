// Stand-in for the ad service (Google Mobile Ads), which no registry serves: its set-up always completes.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public interface OnInitializationCompleteListener {
        void onInitializationComplete(InitializationStatus initializationStatus);
    }

    public static final class InitializationStatus {
        private InitializationStatus() {
        }
    }

    /**
     * Synchronous here; real initialization is asynchronous.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }
}
