/*
 * Passes only the resume and pause of each activity in the process to IronSourceHelper, so the SDK
 * follows whichever activity is in front; the other five callbacks do nothing.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered by IronSourceHelper.init: hands every activity's resume and pause to the SDK.
 */
class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Every activity is passed here, the SDK's own included; IronSourceHelperTest shows that
        // those do not end up in r.resumedActivity.
        IronSourceHelper.resumeSdk(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        IronSourceHelper.pauseSdk(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
