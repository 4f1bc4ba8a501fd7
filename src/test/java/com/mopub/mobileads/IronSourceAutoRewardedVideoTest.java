/*
 * Registers a RecordingListener with MoPubRewardedVideoManager and maps AD_UNIT to the adapter, so
 * every event carries that unit's id. Each test loads, idles the main looper so queued calls run,
 * and then compares the recorded list. The tests cover loading, bad server extras, show and click,
 * and the codes given for show failures.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Looper;

import com.ironsource.c.d.b_2;
import com.ironsource.c.e.k;
import com.mopub.common.MoPubReward;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the adapter through MoPub's own MoPubRewardedVideoManager, which reports each event for
 * the ad unit mapped to the adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class IronSourceAutoRewardedVideoTest {

    /**
     * An event string ending in this id shows that the manager reached the adapter through the
     * mapping made in setUp.
     */
    private static final String AD_UNIT = "rewarded-unit";

    private final List<String> events = new ArrayList<>();
    private final IronSourceAutoRewardedVideo adapter = new IronSourceAutoRewardedVideo();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The steps follow the manager's setup: init with the activity, then the listener, then
        // the ad-unit mapping that events are reported under.
        MoPubRewardedVideoManager.init(activity);
        MoPubRewardedVideoManager.setVideoListener(new RecordingListener());
        MoPubRewardedVideoManager.getRewardedAdData().updateAdUnitCustomEventMapping(AD_UNIT, adapter, "0");
    }

    private void load(Map<String, String> serverExtras) {
        // Local extras are always empty; only the server extras vary between tests.
        adapter.loadCustomEvent(activity, Collections.emptyMap(), serverExtras);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsWithAnApplicationKey() {
        load(Collections.singletonMap("applicationKey", "app-key"));

        assertEquals(Collections.singletonList("loaded " + AD_UNIT), events);
    }

    @Test
    public void missingServerExtrasOrKeyFailTheLoad() {
        // Unlike the interstitial adapter, an empty key gives the same ADAPTER_CONFIGURATION_ERROR
        // as null server extras. The recorded string leaves out the ad unit.
        load(null);
        load(Collections.singletonMap("applicationKey", ""));

        assertEquals(Arrays.asList("load failed ADAPTER_CONFIGURATION_ERROR",
                "load failed ADAPTER_CONFIGURATION_ERROR"), events);
    }

    @Test
    public void showAndClickReachTheListener() {
        load(Collections.singletonMap("applicationKey", "app-key"));
        events.clear();

        // A show reports started, then completed for the set [rewarded-unit] with reward amount 0
        // and an empty label, then closed. The click is queued behind these.
        adapter.show();
        // Any new k serves here; the recorded event names only the ad unit.
        adapter.onRewardedVideoAdClicked(new k());
        idle();

        assertEquals(Arrays.asList("started " + AD_UNIT, "completed [" + AD_UNIT + "] 0 ", "closed " + AD_UNIT,
                "clicked " + AD_UNIT), events);
    }

    @Test
    public void showFailuresGiveMappedPlaybackErrors() {
        load(Collections.singletonMap("applicationKey", "app-key"));
        events.clear();

        // A null error gives INTERNAL_ERROR.
        adapter.onRewardedVideoAdShowFailed(null);
        // Show failures here use the interstitial's load mapping: 501 and 505 to
        // ADAPTER_CONFIGURATION_ERROR, 502 to VIDEO_CACHE_ERROR, 509 to NETWORK_NO_FILL, 510 to
        // INTERNAL_ERROR, 520 to NO_CONNECTION, and 999 to UNSPECIFIED.
        for (int code : new int[] {501, 505, 502, 509, 510, 520, 999}) {
            adapter.onRewardedVideoAdShowFailed(new b_2(code, "show failed"));
        }
        idle();

        assertEquals(Arrays.asList("playback error INTERNAL_ERROR", "playback error ADAPTER_CONFIGURATION_ERROR",
                "playback error ADAPTER_CONFIGURATION_ERROR", "playback error VIDEO_CACHE_ERROR",
                "playback error NETWORK_NO_FILL", "playback error INTERNAL_ERROR", "playback error NO_CONNECTION",
                "playback error UNSPECIFIED"), events);
    }

    private class RecordingListener implements MoPubRewardedVideoListener {
        @Override
        public void onRewardedVideoLoadSuccess(String adUnitId) {
            events.add("loaded " + adUnitId);
        }

        @Override
        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
            events.add("load failed " + errorCode.name());
        }

        @Override
        public void onRewardedVideoStarted(String adUnitId) {
            events.add("started " + adUnitId);
        }

        @Override
        public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
            events.add("playback error " + errorCode.name());
        }

        @Override
        public void onRewardedVideoClicked(String adUnitId) {
            events.add("clicked " + adUnitId);
        }

        @Override
        public void onRewardedVideoClosed(String adUnitId) {
            events.add("closed " + adUnitId);
        }

        @Override
        public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
            // The set of ad units prints through Set.toString, so a single unit appears as
            // [rewarded-unit].
            events.add("completed " + adUnitIds + " " + reward.getAmount() + " " + reward.getLabel());
        }
    }
}
