/*
 * Stand-in for the IronSource ad SDK's entry point (an ad network's SDK, not rebuilt here). It keeps
 * the names and members that the adapters call, and plays a loaded ad's events to its listeners.
 */
package com.ironsource.c;

import android.app.Activity;

import com.ironsource.c.d.b_2;
import com.ironsource.c.e.k;
import com.ironsource.c.f.ay;
import com.ironsource.c.f.i;

import java.util.EnumSet;
import java.util.Set;

public class r {

    public enum a_2 {INTERSTITIAL, REWARDED_VIDEO}

    /** The consent given with a(boolean), the plugin tag given with a(String). */
    public static boolean consent;
    public static String pluginTag;
    /** The activity last resumed, null after a pause: what the lifecycle calls made reach the SDK. */
    public static Activity resumedActivity;

    private static i interstitialListener;
    private static ay rewardedListener;
    private static final Set<a_2> initialized = EnumSet.noneOf(a_2.class);
    private static boolean interstitialReady;
    private static boolean videoAvailable;

    public static void a(boolean consent) {
        r.consent = consent;
    }

    public static void a(String pluginTag) {
        r.pluginTag = pluginTag;
    }

    public static void a(i listener) {
        interstitialListener = listener;
    }

    public static void a(ay listener) {
        rewardedListener = listener;
    }

    public static void a(Activity activity, String appKey, a_2... adUnits) {
        for (a_2 adUnit : adUnits) {
            initialized.add(adUnit);
            if (adUnit == a_2.REWARDED_VIDEO) {
                videoAvailable = true;
                rewardedListener.onRewardedVideoAvailabilityChanged(true);
            }
        }
    }

    /** Loads an interstitial. */
    public static void c() {
        if (initialized.contains(a_2.INTERSTITIAL)) {
            interstitialReady = true;
            interstitialListener.onInterstitialAdReady();
        } else {
            interstitialListener.onInterstitialAdLoadFailed(new b_2(508, "Interstitial is not initialised"));
        }
    }

    /** Whether an interstitial is ready. */
    public static boolean e() {
        return interstitialReady;
    }

    /** Shows the interstitial. */
    public static void d() {
        if (!interstitialReady) {
            interstitialListener.onInterstitialAdShowFailed(new b_2(509, "No interstitial is ready"));
            return;
        }
        interstitialReady = false;
        interstitialListener.onInterstitialAdOpened();
        interstitialListener.onInterstitialAdShowSucceeded();
        interstitialListener.onInterstitialAdClosed();
    }

    /** Whether a rewarded video is available. */
    public static boolean b() {
        return videoAvailable;
    }

    /** Shows the rewarded video. */
    public static void a() {
        if (!videoAvailable) {
            rewardedListener.onRewardedVideoAdShowFailed(new b_2(509, "No rewarded video is available"));
            return;
        }
        rewardedListener.onRewardedVideoAdOpened();
        rewardedListener.onRewardedVideoAdRewarded(new k());
        rewardedListener.onRewardedVideoAdClosed();
    }

    /** The activity resumed. */
    public static void a(Activity activity) {
        resumedActivity = activity;
    }

    /** The activity paused. */
    public static void b(Activity activity) {
        resumedActivity = null;
    }
}
