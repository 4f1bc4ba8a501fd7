/*
 * Checks that IronSourceHelper's activity tracking and both adapters' lifecycle listeners carry
 * resume and pause to the SDK. It watches the static field r.resumedActivity: a resume sets it to
 * that activity, and a pause sets it back to null.
 */
package com.mopub.mobileads;

import android.app.Activity;

import com.ironsource.c.r;
import com.ironsource.sdk.controller.ControllerActivity;
import com.ironsource.sdk.controller.OpenUrlActivity;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubLifecycleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class IronSourceHelperTest {

    @Test
    public void activityResumeAndPauseReachTheSdkButNotItsOwnActivities() {
        IronSourceHelper.init(RuntimeEnvironment.getApplication());

        // setup() takes the activity through create, start and resume, so the resume has already
        // been passed on.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), r.resumedActivity);
        controller.pause();
        assertNull(r.resumedActivity);

        // The SDK's ControllerActivity and OpenUrlActivity are resumed too, yet the field stays
        // null.
        Robolectric.buildActivity(ControllerActivity.class).setup();
        Robolectric.buildActivity(OpenUrlActivity.class).setup();
        assertNull(r.resumedActivity);
    }

    @Test
    public void adaptersLifecycleListenersReachTheSdk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Called with a null listener and null server extras only for its side effect: the
        // adapter's lifecycle listener gets registered, so MoPubLifecycleManager's onResume below
        // reaches the SDK.
        new IronSourceAutoInterstitial().loadInterstitial(activity, null, Collections.emptyMap(), null);
        LifecycleListener rewarded = new IronSourceAutoRewardedVideo().getLifecycleListener();

        MoPubLifecycleManager.getInstance(activity).onResume(activity);
        assertSame(activity, r.resumedActivity);
        // The rewarded listener is called directly, pause then resume, to check both directions.
        rewarded.onPause(activity);
        assertNull(r.resumedActivity);
        rewarded.onResume(activity);
        assertSame(activity, r.resumedActivity);
    }
}
