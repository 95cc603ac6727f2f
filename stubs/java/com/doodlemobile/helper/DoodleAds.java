package com.doodlemobile.helper;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the publisher's ad library: no ad network is asked and nothing is drawn. It logs
 * each request under the tag "DoodleAds", and a rewarded video "plays" at once: its start and
 * close go straight to the listener, so the game's reward path runs.
 */
public class DoodleAds {
    private static final String TAG = "DoodleAds";
    private static DoodleAdsListener listener;

    public static void onCreate(Activity activity, DoodleAdsListener adsListener) {
        listener = adsListener;
        Log.i(TAG, "created");
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onDestroy() {
        listener = null;
    }

    public static void showBanner(boolean show) {
        Log.i(TAG, show ? "banner shown" : "banner hidden");
    }

    public static void showInterstitial() {
        Log.i(TAG, "interstitial shown");
    }

    public static boolean isVideoAdsReady() {
        return listener != null;
    }

    public static void showVideoAds() {
        if (listener != null) {
            Log.i(TAG, "video shown");
            AdsType type = listener.getVideoAdsConfigs()[0].type;
            listener.onVideoShowStart(type);
            listener.onVideoAdsClosed(type);
        }
    }
}
