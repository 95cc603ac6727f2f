package com.doodlemobile.helper;

import android.app.Activity;

/**
 * Stand-in for the publisher's ad library: what the host activity tells it and hears from it.
 */
public interface DoodleAdsListener {
    Activity getActivity();

    int onAdaptiveBannerHeight(int screenWidth);

    BannerConfig[] getAdmobBannerConfigs();

    DAdsConfig[] getInterstitialConfigs();

    DAdsConfig[] getVideoAdsConfigs();

    void onInterstitialAdLoaded();

    void onInterstitialAdLoadError(AdsType type, int error);

    void onInterstitialAdClosed();

    void onVideoAdsReady(AdsType type);

    void onVideoAdLoadError(AdsType type, int error);

    void onVideoShowStart(AdsType type);

    void onVideoAdsClosed(AdsType type);

    void onVideoAdsSkipped(AdsType type);

    void onVideoAdShowFailed(AdsType type);
}
