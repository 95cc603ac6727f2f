package com.prileren.jewels;

import java.util.List;

/**
 * Bridge from the game core to the platform for ads, ratings, event logging and billing.
 */
public interface Doodle {
    /**
     * Ad position codes passed to showAd and hideAd.
     */
    public final static int FULLSCREEN_AD = 0;
    public final static int MAIN_MENU_AD = 1;
    public final static int PAUSE_AD = 2;
    public final static int WIN_AD = 3;
    public final static int LOSE_AD = 4;

    // GUI REQUIRED

    public void showAd(int position);    // show banner ad
    public void hideAd(int position);    // hide banner ad
    public void hideAllAds();            // hide all banner ads

    public boolean isRewardedAdSupported();
    public boolean isRewardedAdAvailable();
    public boolean isRewardedAdViewed();
    public void setRewardedAdViewed(boolean viewed);
    public void showRewardedAd();        // show fullscreen ad

    public void rating(); // show rating dialog
    public void moreGames(); // show more games dialog

    // STUFF DOODLE REQUIRED ...

    public void logEvent(String event);            // log event to the native service

    // BILLING REQUIRED

    public void purchase(Product product);            // initiate product purchase
    /**
     * The list is mutated by callers: the game's billing update removes each handled product from
     * it, so implementations must return the same live list rather than a copy.
     */
    public List<Product> getPurchased();            // if some products were purchased this list will be not empty. you must clean this list later
}
