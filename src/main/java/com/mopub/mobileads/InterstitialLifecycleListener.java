/*
 * Connects MoPub's activity lifecycle to the SDK: onResume and onPause go to IronSourceHelper, and
 * every other BaseLifecycleListener callback keeps its inherited behaviour.
 */
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.BaseLifecycleListener;

/**
 * Hands the resume and pause that MoPub reports to the SDK.
 */
class InterstitialLifecycleListener extends BaseLifecycleListener {

    @Override
    public void onResume(Activity activity) {
        IronSourceHelper.resumeSdk(activity);
    }

    @Override
    public void onPause(Activity activity) {
        IronSourceHelper.pauseSdk(activity);
    }
}
