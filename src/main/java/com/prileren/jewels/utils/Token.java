package com.prileren.jewels.utils;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;

public class Token {
    /**
     * The value to indicate that the token hasn't obtained.
     */
    public static final int NONE = 0;

    /**
     * The constructor to explicitly indicate the initial count of tokens that can be held without growing.
     *
     * @param capacity the initial capacity of the token
     */
    public Token(int capacity) {
        // An unordered IntArray lets removeValue move the last element into the hole instead of
        // shifting.
        obtained = new IntArray(false, capacity);
    }

    /**
     * Creates a token with a default capacity of 8.
     * @see #Token(int)
     */
    public Token() {
        this(8);
    }

    /**
     * @return {@code true} if the token has handed out at least one
     */
    public boolean hasObtained() {
        return obtained.size > 0;
    }

    /**
     * Check if the token is available for a recipient to obtain.
     *
     * @param token the token to check. {@link #NONE} is never available.
     * @return {@code true} if the check token is available to be obtained
     */
    public boolean isAvaliable(int token) {
        // Contains is a linear scan, so the cost grows with the number of obtained tokens.
        return token != NONE && !obtained.contains(token);
    }

    /**
     * Obtain one available token.
     *
     * @return the obtained token
     */
    public int obtain() {
        int token;
        do {
            // Starts at a random int and counts upward, skipping NONE and values already held. It
            // wraps on overflow. This loops forever only if every int except NONE is obtained.
            token = next++;
        } while (!obtain(token));
        return token;
    }

    /**
     * Obtain the token if it is available.
     *
     * @param token the token to obtain
     * @return {@code true} if the token is obtained
     */
    public boolean obtain(int token) {
        if (isAvaliable(token)) {
            obtained.add(token);
            return true;
        }
        return false;
    }

    /**
     * Free the obtained token.
     *
     * @param token the token to free
     * @return {@code true} if the token is freed
     */
    public boolean free(int token) {
        // Returns false if the token was not obtained.
        return obtained.removeValue(token);
    }

    /**
     * Free all obtained token.
     */
    public void freeAll() {
        obtained.clear();
    }

    private int next = MathUtils.random.nextInt();
    private final IntArray obtained;
}
