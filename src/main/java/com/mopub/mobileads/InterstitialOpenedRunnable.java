/*
 * Delivers an interstitial show to CustomEventInterstitialListener. The listener is read from the
 * static field when the task runs, so it must be set by then.
 */
package com.mopub.mobileads;

/**
 * Tells the listener stored last in IronSourceAutoInterstitial that the interstitial is shown.
 */
final class InterstitialOpenedRunnable implements Runnable {
    final IronSourceAutoInterstitial adapter;

    InterstitialOpenedRunnable(IronSourceAutoInterstitial adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        IronSourceAutoInterstitial.interstitialListener.onInterstitialShown();
    }
}
