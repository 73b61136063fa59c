// Stand-in for the ad service (Google Mobile Ads), which no registry serves: an ad that failed to load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
