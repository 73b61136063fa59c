/*
 * Collects user consent through the User Messaging Platform, then starts Mobile Ads once and loads
 * an anchored adaptive banner into the given container plus one cached interstitial. initialize
 * requests a consent update, and each outcome, success, form closure or error, leads to
 * initializeAdsIfAllowed. That method starts the SDK at most once and loads both ads on the UI
 * thread. showInterstitialThen uses up the cached ad, runs the caller's action after it closes or
 * fails to show, then loads a replacement. destroy detaches the banner and drops the cached
 * interstitial.
 */
package com.brirorio.nullfile;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

final class AdsManager {
    private final Activity activity;
    private final FrameLayout bannerContainer;
    /**
     * Set when SDK initialization starts, not when it finishes. loadInterstitial reads it so no
     * load is attempted before that point.
     */
    private final AtomicBoolean mobileAdsInitialized = new AtomicBoolean(false);

    private ConsentInformation consentInformation;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * Blocks overlapping load requests. Both load callbacks clear it.
     */
    private boolean interstitialLoading;

    AdsManager(Activity activity, FrameLayout bannerContainer) {
        this.activity = activity;
        this.bannerContainer = bannerContainer;
    }

    void initialize() {
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> initializeAdsIfAllowed()),
                requestError -> initializeAdsIfAllowed()
        );
        // Also called directly, so ads can start at once when the stored consent state already
        // allows requests. The atomic flag turns the later calls from the callbacks into no-ops.
        initializeAdsIfAllowed();
    }

    /**
     * Returns false before initialize has run, because consentInformation is still null.
     */
    boolean isPrivacyOptionsRequired() {
        return consentInformation != null
                && consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    void showPrivacyOptions() {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> {
            if (formError != null) {
                Toast.makeText(activity, R.string.privacy_options_unavailable, Toast.LENGTH_SHORT).show();
            }
            // Runs even when the form reports an error, since the user may have just changed
            // consent.
            initializeAdsIfAllowed();
        });
    }

    /**
     * With no cached ad, or with the activity finishing, the action runs at once and a load is
     * triggered for the next call.
     */
    void showInterstitialThen(Runnable action) {
        InterstitialAd ad = interstitialAd;
        if (ad == null || activity.isFinishing() || activity.isDestroyed()) {
            action.run();
            loadInterstitial();
            return;
        }

        // Clearing the field first means each ad is shown once, and lets loadInterstitial, which
        // skips while an ad is cached, fetch a replacement.
        interstitialAd = null;
        // Ensures the action runs only once, whichever callback fires first.
        AtomicBoolean continued = new AtomicBoolean(false);
        Runnable continueAction = () -> {
            if (continued.compareAndSet(false, true)) {
                action.run();
                loadInterstitial();
            }
        };
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                continueAction.run();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                continueAction.run();
            }
        });
        ad.show(activity);
    }

    /**
     * Drops the cached interstitial and detaches and destroys the banner, so a later loadBanner
     * call would build a new one.
     */
    void destroy() {
        interstitialAd = null;
        if (bannerAd != null) {
            bannerContainer.removeView(bannerAd);
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    private void initializeAdsIfAllowed() {
        // compareAndSet is checked last, so the flag flips only once consent allows requests. A
        // denied call leaves it false, so a later call after consent is granted can still proceed.
        if (consentInformation == null || !consentInformation.canRequestAds() || !mobileAdsInitialized.compareAndSet(false, true)) {
            return;
        }

        // Initialization runs on a new thread. Its completion callback hops back to the UI thread
        // because loading the banner touches views.
        new Thread(() -> MobileAds.initialize(activity.getApplicationContext(), initializationStatus ->
                activity.runOnUiThread(() -> {
                    loadBanner();
                    loadInterstitial();
                })
        )).start();
    }

    private void loadBanner() {
        if (bannerAd != null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // Posting defers the work until the container has likely been laid out, so its width is
        // usually known. The state is checked again because the activity may finish in between.
        bannerContainer.post(() -> {
            if (bannerAd != null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            int width = bannerContainer.getWidth();
            if (width <= 0) {
                width = activity.getResources().getDisplayMetrics().widthPixels;
            }
            // Converts pixels to dp. For example, 1080 px at density 2.75 gives 392 dp, and
            // Math.max keeps the result at least 1.
            int widthDp = Math.max(1, (int) (width / activity.getResources().getDisplayMetrics().density));
            AdView adView = new AdView(activity);
            adView.setAdUnitId(activity.getString(R.string.admob_banner_unit_id));
            adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, widthDp));
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    bannerContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    bannerContainer.setVisibility(View.GONE);
                }
            });

            // Storing the view before loading makes any further loadBanner call return early.
            bannerAd = adView;
            bannerContainer.removeAllViews();
            bannerContainer.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        });
    }

    private void loadInterstitial() {
        if (!mobileAdsInitialized.get() || interstitialLoading || interstitialAd != null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        interstitialLoading = true;
        InterstitialAd.load(
                activity,
                activity.getString(R.string.admob_interstitial_unit_id),
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialLoading = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Leaving the field null means the next showInterstitialThen runs its
                        // action directly and retries the load.
                        interstitialAd = null;
                        interstitialLoading = false;
                    }
                }
        );
    }
}
