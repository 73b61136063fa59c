// Stand-in for the ad service (Google Mobile Ads), which no registry serves: an ad that failed to show.
package com.google.android.gms.ads;

public class AdError {
}
