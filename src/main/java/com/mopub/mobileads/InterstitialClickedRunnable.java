/*
 * Delivers an interstitial click to CustomEventInterstitialListener. The listener is read from the
 * static field when the task runs, not when it is built, so it must be set by then.
 */
package com.mopub.mobileads;

/**
 * Tells the listener stored last in IronSourceAutoInterstitial that the interstitial was clicked.
 */
final class InterstitialClickedRunnable implements Runnable {
    final IronSourceAutoInterstitial adapter;

    InterstitialClickedRunnable(IronSourceAutoInterstitial adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        IronSourceAutoInterstitial.interstitialListener.onInterstitialClicked();
    }
}
