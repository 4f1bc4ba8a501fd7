/*
 * Adds nothing to the interstitial listener's resume and pause forwarding. It only keeps the
 * rewarded adapter it was built for.
 */
package com.mopub.mobileads;

/**
 * The rewarded adapter's lifecycle listener: the same behaviour as the interstitial one.
 */
class RewardedVideoLifecycleListener extends InterstitialLifecycleListener {
    final IronSourceAutoRewardedVideo adapter;

    RewardedVideoLifecycleListener(IronSourceAutoRewardedVideo adapter) {
        this.adapter = adapter;
    }
}
