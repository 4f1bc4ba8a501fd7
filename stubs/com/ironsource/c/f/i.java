/*
 * Stand-in for the IronSource SDK's interstitial listener (an ad network's SDK, not rebuilt here).
 */
package com.ironsource.c.f;

import com.ironsource.c.d.b_2;

public interface i {
    void onInterstitialAdReady();

    void onInterstitialAdLoadFailed(b_2 error);

    void onInterstitialAdOpened();

    void onInterstitialAdClosed();

    void onInterstitialAdShowSucceeded();

    void onInterstitialAdShowFailed(b_2 error);

    void onInterstitialAdClicked();
}
