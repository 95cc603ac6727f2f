/*
 * Sends tagged messages to the libGDX application logger at debug, log and error levels. Each
 * level has a plain, a formatted and an exception overload, and the formatted one builds the text
 * before calling the plain one.
 */
package com.prileren.jewels.utils;

import com.badlogic.gdx.Gdx;

import java.util.Locale;

public class LogUtils {
    /**
     * A String passes through as the tag, a Class yields its simple name, any other object yields
     * its runtime class's simple name, and null yields the text null.
     */
    private static String tag(Object clz) {
        if (clz == null) {
            return "null";
        } else if (clz instanceof String) {
            return (String) clz;
        } else if (clz instanceof Class) {
            return ((Class) clz).getSimpleName();
        } else {
            return clz.getClass().getSimpleName();
        }
    }

    public static void debug(Object clz, String message) {
        Gdx.app.debug(tag(clz), message);
    }

    /**
     * Formatting with Locale.US keeps output the same on every device, so %.1f of 1.5 prints 1.5,
     * never 1,5.
     */
    public static void debug(Object clz, String message, Object... args) {
        debug(clz, String.format(Locale.US, message, args));
    }

    public static void debug(Object clz, String message, Exception e) {
        Gdx.app.debug(tag(clz), message, e);
    }

    public static void log(Object clz, String message) {
        Gdx.app.log(tag(clz), message);
    }

    public static void log(Object clz, String message, Object... args) {
        log(clz, String.format(Locale.US, message, args));
    }

    public static void log(Object clz, String message, Exception e) {
        Gdx.app.log(tag(clz), message, e);
    }

    public static void error(Object clz, String message) {
        Gdx.app.error(tag(clz), message);
    }

    public static void error(Object clz, String message, Object... args) {
        error(clz, String.format(Locale.US, message, args));
    }

    public static void error(Object clz, String message, Exception e) {
        Gdx.app.error(tag(clz), message, e);
    }
}
