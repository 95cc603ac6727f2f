package com.doodlemobile.gamecenter.fullscreen;

/**
 * Stand-in for the publisher's platform library: the listener its full-screen view calls when
 * the player closes it.
 */
public class Resources {
    public interface FullScreenCloseListener {
        void onFullSCreenClosed();
    }
}
