package com.prileren.jewels.debug;

/**
 * Debug hooks of the game; none are used in a release build.
 */
public class JewelsDebug {
}
