package com.fenvelin.SelenaQuintanillaRingtones;

import android.app.Activity;
import android.util.Log;

import com.ogury.core.OguryError;
import com.ogury.ed.OguryInterstitialAd;
import com.ogury.ed.OguryInterstitialAdListener;

public class OguryAdvertisement {

    /**
     * Loads an Ogury video ad and shows it as soon as it has loaded; a failure is only logged.
     */
    public static void showVideoAD(Activity activity) {
        // Final so the listener can reach the ad and show it once it loads. Each call creates and
        // loads a new ad.
        final OguryInterstitialAd interstitialAd = new OguryInterstitialAd(activity);
        interstitialAd.setListener(new OguryInterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }

            @Override
            public void onAdError(OguryError error) {
                Log.e("ogury_error", error.getMessage());
            }
        });
        interstitialAd.load();
    }
}
