/*
 * Stand-in for the Ogury ads SDK's interstitial listener (see OguryInterstitialAd).
 */
package com.ogury.ed;

import com.ogury.core.OguryError;

public interface OguryInterstitialAdListener {

    void onAdLoaded();

    void onAdError(OguryError error);
}
