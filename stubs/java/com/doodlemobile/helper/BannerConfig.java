package com.doodlemobile.helper;

/**
 * Stand-in for the publisher's ad library: one banner placement.
 */
public class BannerConfig {
    public final AdsType type;
    public final String id;
    public final boolean adaptive;
    public final BannerSize size;

    public BannerConfig(AdsType type, String id, boolean adaptive, BannerSize size) {
        this.type = type;
        this.id = id;
        this.adaptive = adaptive;
        this.size = size;
    }
}
