/*
 * Stand-in for the Ogury ads SDK, which no registry here serves: it has no ad to give, so load()
 * answers through the listener's error callback and an ad is never shown.
 */
package com.ogury.ed;

import android.content.Context;

import com.ogury.core.OguryError;

public class OguryInterstitialAd {

    private OguryInterstitialAdListener listener;

    public OguryInterstitialAd(Context context) {
    }

    public void setListener(OguryInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) {
            listener.onAdError(new OguryError("No ad: the Ogury SDK is a stand-in here"));
        }
    }

    public void show() {
    }
}
