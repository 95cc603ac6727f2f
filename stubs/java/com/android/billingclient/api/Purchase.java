package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's purchase record; the game reads nothing of it.
 */
public class Purchase {
}
