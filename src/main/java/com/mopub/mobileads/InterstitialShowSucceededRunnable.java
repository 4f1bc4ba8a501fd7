/*
 * Delivers onInterstitialImpression, which the tests record right after onInterstitialShown. Like
 * the other tasks, it reads the listener from the static field only when it runs.
 */
package com.mopub.mobileads;

/**
 * Tells the listener stored last in IronSourceAutoInterstitial that the interstitial made an impression.
 */
final class InterstitialShowSucceededRunnable implements Runnable {
    final IronSourceAutoInterstitial adapter;

    InterstitialShowSucceededRunnable(IronSourceAutoInterstitial adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        IronSourceAutoInterstitial.interstitialListener.onInterstitialImpression();
    }
}
