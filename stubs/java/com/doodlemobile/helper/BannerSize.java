package com.doodlemobile.helper;

/**
 * Stand-in for the publisher's ad library: banner sizes.
 */
public enum BannerSize {
    BANNER
}
