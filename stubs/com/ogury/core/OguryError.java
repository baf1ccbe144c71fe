/*
 * Stand-in for the Ogury ads SDK's error (see com.ogury.ed.OguryInterstitialAd).
 */
package com.ogury.core;

public class OguryError extends Exception {

    public OguryError(String message) {
        super(message);
    }
}
