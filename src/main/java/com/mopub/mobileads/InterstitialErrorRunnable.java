/*
 * Delivers an interstitial failure whose error code is fixed at construction. The listener is read
 * from the static field only when the task runs, so it must be set by then.
 */
package com.mopub.mobileads;

/**
 * Tells the listener stored last in IronSourceAutoInterstitial that the interstitial failed.
 */
final class InterstitialErrorRunnable implements Runnable {
    final IronSourceAutoInterstitial adapter;

    final MoPubErrorCode errorCode;

    InterstitialErrorRunnable(IronSourceAutoInterstitial adapter, MoPubErrorCode errorCode) {
        this.adapter = adapter;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        IronSourceAutoInterstitial.interstitialListener.onInterstitialFailed(errorCode);
    }
}
