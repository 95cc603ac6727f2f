package com.prileren.jewels.utils;

import java.util.Random;

/**
 * Various array utilities.
 *
 */
public class ArrayUtils {

    /**
     * Shuffles an array using a default Random instance.
     *
     * @param array the array to shuffle
     */
    public static void shuffle(int[] array) {
        // The shared Random is created on first use and reused afterwards; there is no
        // synchronization, so two threads calling at once may each create one.
        Random random = ArrayUtils.random;
        if (random == null) {
            random = ArrayUtils.random = new Random();
        }
        shuffle(array, random);
    }

    /**
     * Shuffles an array using the given Random instance.
     *
     * @param array  the array to shuffle
     * @param random the random instance to use
     */
    public static void shuffle(int[] array, Random random) {
        // Fisher-Yates: each pass swaps slot i-1 with a random slot in [0, i), so every
        // permutation is equally likely. Arrays of length 0 or 1 are left unchanged.
        for (int i = array.length; i > 1; --i) {
            swap(array, i - 1, random.nextInt(i));
        }
    }

    /**
     * Swaps two entries in an array.
     *
     * @param array the array to swap values of
     * @param i     the index of the first element
     * @param j     the index of the second element
     */
    public static void swap(int[] array, int i, int j) {
        int value = array[i];
        array[i] = array[j];
        array[j] = value;
    }

    private static Random random;
}
