/*
 * Drives IronSourceAutoInterstitial and writes each listener call into events as text, then
 * compares the whole list. Listener calls arrive only after the main looper is idled, in the order
 * they were queued. The tests cover a good load, bad server extras, show and click, and which
 * MoPub code each SDK error code becomes.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Looper;

import com.ironsource.c.d.b_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the adapter as MoPub's CustomEventInterstitialAdapter does.
 */
@RunWith(RobolectricTestRunner.class)
public class IronSourceAutoInterstitialTest {

    /**
     * JUnit builds a new instance for each test method, so each test starts with an empty list and
     * a fresh adapter.
     */
    private final List<String> events = new ArrayList<>();
    private final IronSourceAutoInterstitial adapter = new IronSourceAutoInterstitial();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Each load passes a new RecordingListener and no local extras. Idling afterwards lets the
     * queued load result run before the test asserts.
     */
    private void load(Map<String, String> serverExtras) {
        adapter.loadInterstitial(activity, new RecordingListener(), Collections.emptyMap(), serverExtras);
        idle();
    }

    private void idle() {
        // Runs the tasks queued on Robolectric's main looper; without it, no listener call would
        // have been recorded yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsWithAnApplicationKey() {
        load(Collections.singletonMap("applicationKey", "app-key"));

        assertEquals(Collections.singletonList("loaded"), events);
    }

    @Test
    public void missingServerExtrasOrKeyFailTheLoad() {
        // Null server extras fail with ADAPTER_CONFIGURATION_ERROR, but an empty application key
        // fails with INTERNAL_ERROR. The rewarded adapter gives ADAPTER_CONFIGURATION_ERROR for
        // both.
        load(null);
        load(Collections.singletonMap("applicationKey", ""));

        assertEquals(Arrays.asList("failed ADAPTER_CONFIGURATION_ERROR", "failed INTERNAL_ERROR"), events);
    }

    @Test
    public void showAndClickReachTheListener() {
        load(Collections.singletonMap("applicationKey", "app-key"));
        events.clear();

        // One show reports shown, impression and dismissed, in that order, with no further input.
        // The click, called afterwards, is queued behind them.
        adapter.showInterstitial();
        adapter.onInterstitialAdClicked();
        idle();
        // Shown once, the ad is gone: a second show reaches nothing.
        adapter.showInterstitial();
        idle();

        assertEquals(Arrays.asList("shown", "impression", "dismissed", "clicked"), events);
    }

    @Test
    public void loadAndShowFailuresGiveMappedCodes() throws Exception {
        load(Collections.singletonMap("applicationKey", "app-key"));
        events.clear();

        // Load failures map 501 and 505 to ADAPTER_CONFIGURATION_ERROR, 502 to VIDEO_CACHE_ERROR,
        // 509 to NETWORK_NO_FILL, 510 to INTERNAL_ERROR and 520 to NO_CONNECTION. Any other code,
        // here 999, maps to UNSPECIFIED.
        for (int code : new int[] {501, 505, 502, 509, 510, 520, 999}) {
            adapter.onInterstitialAdLoadFailed(new b_2(code, "load failed"));
        }
        // A show failure with 502 gives INTERNAL_ERROR, not VIDEO_CACHE_ERROR, so show failures do
        // not follow the load mapping.
        adapter.onInterstitialAdShowFailed(new b_2(502, "show failed"));
        idle();

        assertEquals(Arrays.asList("failed ADAPTER_CONFIGURATION_ERROR", "failed ADAPTER_CONFIGURATION_ERROR",
                "failed VIDEO_CACHE_ERROR", "failed NETWORK_NO_FILL", "failed INTERNAL_ERROR",
                "failed NO_CONNECTION", "failed UNSPECIFIED", "failed INTERNAL_ERROR"), events);
        // The load-failure callback reads the error's message before it maps it, so a null error
        // reaches the mapping only directly.
        Method toErrorCode = IronSourceAutoInterstitial.class.getDeclaredMethod("toErrorCode", b_2.class);
        toErrorCode.setAccessible(true);
        // The (Object) cast makes invoke receive one null argument. A bare null would be taken as
        // the whole argument array and fail for the wrong number of arguments.
        assertEquals(MoPubErrorCode.INTERNAL_ERROR, toErrorCode.invoke(adapter, (Object) null));
    }

    private class RecordingListener implements CustomEventInterstitial.CustomEventInterstitialListener {
        @Override
        public void onInterstitialLoaded() {
            events.add("loaded");
        }

        @Override
        public void onInterstitialFailed(MoPubErrorCode errorCode) {
            events.add("failed " + errorCode.name());
        }

        @Override
        public void onInterstitialShown() {
            events.add("shown");
        }

        @Override
        public void onInterstitialClicked() {
            events.add("clicked");
        }

        @Override
        public void onInterstitialImpression() {
            events.add("impression");
        }

        @Override
        public void onLeaveApplication() {
            events.add("left");
        }

        @Override
        public void onInterstitialDismissed() {
            events.add("dismissed");
        }
    }
}
