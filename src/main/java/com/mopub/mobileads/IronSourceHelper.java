/*
 * Shared helpers for the adapters. toActivity turns any Context into an Activity by wrapping
 * non-activities. resumeSdk and pauseSdk pass an activity to r.a or r.b, skipping
 * ControllerActivity and OpenUrlActivity and swallowing any Throwable.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ironsource.c.r;
import com.ironsource.sdk.controller.ControllerActivity;
import com.ironsource.sdk.controller.OpenUrlActivity;

public class IronSourceHelper {

    /**
     * Casts the application context to Application, then registers a new ActivityTracker for
     * activity lifecycle callbacks.
     */
    public static void init(Context context) {
        ((Application) context.getApplicationContext())
                .registerActivityLifecycleCallbacks(new ActivityTracker());

    }

    // Returns the context itself if it is an Activity, otherwise wraps it.
    static Activity toActivity(Context context) {
        if (context instanceof Activity) return (Activity) context;
        return new ActivityContextWrapper(context);
    }

    static void resumeSdk(Activity activity) {
        try {
            // IronSource's own activities do not forward lifecycle events to the SDK
            if (!(activity instanceof ControllerActivity) && !(activity instanceof OpenUrlActivity)) {
                r.a(activity);
            }
        } catch (Throwable throwable) {
            // no-op
        }
    }

    /**
     * Mirrors resumeSdk, but passes the activity to r.b.
     */
    static void pauseSdk(Activity activity) {
        try {
            if (!(activity instanceof ControllerActivity) && !(activity instanceof OpenUrlActivity)) {
                r.b(activity);
            }
        } catch (Throwable e) {
            // no-op
        }
    }

}
