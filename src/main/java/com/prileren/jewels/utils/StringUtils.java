package com.prileren.jewels.utils;

import com.badlogic.gdx.utils.IntMap;

public class StringUtils {
    /**
     * get a String from an int. It is the same as {@code Integer.toString(int)}, but caches the result
     * @param value the value
     * @return the string
     */
    public static String toString(int value) {
        // Each distinct value stays cached for good; the map grows with every new int passed in.
        String s = intCache.get(value);
        if (s == null) {
            s = String.valueOf(value);
            intCache.put(value, s);
        }
        return s;
    }

    private static IntMap<String> intCache = new IntMap<>(1024);
}
