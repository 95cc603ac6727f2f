package com.doodlemobile.helper;

/**
 * Stand-in for the publisher's ad library (not served by any registry): the ad networks it knows.
 */
public enum AdsType {
    Admob, UnityAds
}
