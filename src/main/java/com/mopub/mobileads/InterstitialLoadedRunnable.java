/*
 * Delivers a finished interstitial load to CustomEventInterstitialListener. The listener is read
 * from the static field when the task runs, not when it is built, so it must be set by then.
 */
package com.mopub.mobileads;

/**
 * Tells the listener stored last in IronSourceAutoInterstitial that the interstitial is loaded.
 */
final class InterstitialLoadedRunnable implements Runnable {
    final IronSourceAutoInterstitial adapter;

    InterstitialLoadedRunnable(IronSourceAutoInterstitial adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        IronSourceAutoInterstitial.interstitialListener.onInterstitialLoaded();
    }
}
