/*
 * Adapts r's rewarded video calls to MoPubRewardedVideoManager. checkAndInitializeSdk validates
 * the applicationKey, passes this object and the key to r, and returns true only when every step
 * succeeds. Loading requests nothing; the manager hears of a load only when
 * onRewardedVideoAvailabilityChanged reports true. hasVideoAvailable and showVideo call r
 * directly. Every manager notification names this class and the ad network id "0", the same value
 * getAdNetworkId returns, and r's errors go through toErrorCode. The callbacks call the manager
 * directly instead of posting to a handler.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.text.TextUtils;

import com.ironsource.c.r;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;

import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.CLICKED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.CUSTOM;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.CUSTOM_WITH_THROWABLE;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_ATTEMPTED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_SUCCESS;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOULD_REWARD;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_ATTEMPTED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_FAILED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_SUCCESS;
import static com.mopub.mobileads.MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
import static com.mopub.mobileads.MoPubErrorCode.INTERNAL_ERROR;
import static com.mopub.mobileads.MoPubErrorCode.NETWORK_NO_FILL;
import static com.mopub.mobileads.MoPubErrorCode.NO_CONNECTION;
import static com.mopub.mobileads.MoPubErrorCode.UNSPECIFIED;
import static com.mopub.mobileads.MoPubErrorCode.VIDEO_CACHE_ERROR;

public class IronSourceAutoRewardedVideo extends CustomEventRewardedVideo implements com.ironsource.c.f.ay {

    private static final String LOG_TAG = "IronSourceAutoRewardedVideo";
    /**
     * Per instance and built around this object. The framework obtains it through
     * getLifecycleListener.
     */
    private LifecycleListener lifecycleListener = new RewardedVideoLifecycleListener(this);

    @Override
    protected boolean checkAndInitializeSdk(Activity launcherActivity,
                                            Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {

        MoPubLog.log(CUSTOM, LOG_TAG, "checkAndInitializeSdk");
        // Passes whether MoPub may collect personal information to r.a before the serverExtras
        // checks, so it is passed even when setup then fails.
        r.a(MoPub.canCollectPersonalInformation());

        try {
            // Each failure path reports ADAPTER_CONFIGURATION_ERROR to the manager itself and
            // returns false, so the caller only needs the boolean.
            if (serverExtras == null) {
                MoPubLog.log(CUSTOM, LOG_TAG,
                        "serverExtras is null. Make sure you have entered ironSource's application and instance keys on the MoPub dashboard");
                MoPubRewardedVideoManager
                        .onRewardedVideoLoadFailure(IronSourceAutoRewardedVideo.class, "0", ADAPTER_CONFIGURATION_ERROR);
                return false;
            } else {
                // Read IronSource required application key
                if (TextUtils.isEmpty(serverExtras.get("applicationKey"))) {
                    MoPubLog.log(CUSTOM, LOG_TAG,
                            "IronSource didn't perform initRewardedVideo- null or empty appkey");
                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(IronSourceAutoRewardedVideo.class, "0", ADAPTER_CONFIGURATION_ERROR);
                    return false;
                }

                String appKey = serverExtras.get("applicationKey");
                // Same order as the interstitial adapter: this object first, then the tag string,
                // then the activity and key with REWARDED_VIDEO.
                r.a(this);
                // Evaluates to "mopub310SDK550" once the dots are stripped.
                r.a("mopub310SDK" + "5.5.0".replaceAll("[^A-Za-z0-9]", ""));
                // launcherActivity is already an Activity, so toActivity returns it unchanged.
                r.a(IronSourceHelper.toActivity(launcherActivity), appKey,
                        r.a_2.REWARDED_VIDEO);
                MoPubLog.log(CUSTOM, LOG_TAG, "IronSource initialization succeeded for RewardedVideo (current instance: "
                        + " " + ")");
                return true;
            }
        } catch (Exception e) {
            MoPubLog.log(CUSTOM_WITH_THROWABLE, e);
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(IronSourceAutoRewardedVideo.class, "0", ADAPTER_CONFIGURATION_ERROR);
        }
        return false;
    }

    /**
     * The manager hears of a successful load only from onRewardedVideoAvailabilityChanged(true),
     * not from this method.
     */
    @Override
    protected void loadWithSdkInitialized(Activity launcherActivity, Map<String, Object> localExtras,
            Map<String, String> serverExtras) throws Exception {
        // No need to perform anything on load, only the attempt is logged
        MoPubLog.log(getAdNetworkId(), LOAD_ATTEMPTED, LOG_TAG,
                "IronSource load RewardedVideo for instance ");
    }

    @Override
    protected boolean hasVideoAvailable() {
        // Returns r.b's answer unchanged after logging it.
        boolean isAvailable = r.b();
        MoPubLog.log(CUSTOM, LOG_TAG,
                "IronSource hasVideoAvailable returned " + isAvailable + " (current instance: "
                        + " " + ")");
        return isAvailable;
    }

    @Override
    protected void showVideo() {
        MoPubLog.log(SHOW_ATTEMPTED, LOG_TAG, "with instanceId: " + "");
        // Only calls r.a(). The manager learns how the show went from the callbacks below, not
        // from this method.
        r.a();
    }

    @Override
    protected void onInvalidate() {
    }

    /**
     * Matches the literal "0" passed in every manager call in this class.
     */
    @Override
    protected String getAdNetworkId() {
        return "0";
    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }

    /**
     * Same mapping as the interstitial adapter. Null gives INTERNAL_ERROR, 509 gives
     * NETWORK_NO_FILL and 520 gives NO_CONNECTION. Unlisted codes such as 503 give UNSPECIFIED.
     */
    private MoPubErrorCode toErrorCode(com.ironsource.c.d.b_2 ironSourceError) {
        if (ironSourceError == null) return INTERNAL_ERROR;
        MoPubErrorCode errorCode;
        switch (ironSourceError.a()) {
            case 501:
                errorCode = ADAPTER_CONFIGURATION_ERROR;
                break;

            case 505:
            case 506:
            case 508:
                errorCode = ADAPTER_CONFIGURATION_ERROR;
                break;

            case 502:
                errorCode = VIDEO_CACHE_ERROR;
                break;

            case 520:
                errorCode = NO_CONNECTION;
                break;

            case 509:
                errorCode = NETWORK_NO_FILL;
                break;

            case 510:
                errorCode = INTERNAL_ERROR;
                break;

            default:
                errorCode = UNSPECIFIED;
        }
        return errorCode;
    }


    // IronSource RewardedVideo Callbacks
    @Override
    public void onRewardedVideoAdOpened() {
        MoPubLog.log(CUSTOM, LOG_TAG, "IronSource Rewarded Video opened ad for instance "
                + 0 + " (current instance: " + " " + ")");
        // Opening counts as a successful show: SHOW_SUCCESS is logged and the manager is told the
        // video started.
        MoPubLog.log(SHOW_SUCCESS, LOG_TAG);
        MoPubRewardedVideoManager.onRewardedVideoStarted(IronSourceAutoRewardedVideo.class, "0");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        MoPubLog.log(CUSTOM, LOG_TAG,
                "IronSource Rewarded Video closed ad for instance " + 0 + " (current instance: "
                        + " " + ")");
        MoPubRewardedVideoManager.onRewardedVideoClosed(IronSourceAutoRewardedVideo.class, "0");
    }

    @Override
    public void onRewardedVideoAdRewarded(com.ironsource.c.e.k placement) {
        MoPubLog.log(CUSTOM, LOG_TAG,
                "IronSource Rewarded Video received reward for instance " + 0
                        + " (current instance: " + " " + ")");
        // The reward always has an empty label and an amount of 0, whatever placement is passed
        // in.
        MoPubReward reward = MoPubReward.success("", 0);
        MoPubLog.log(SHOULD_REWARD, LOG_TAG, "", 0);
        MoPubRewardedVideoManager
                .onRewardedVideoCompleted(IronSourceAutoRewardedVideo.class, "0", reward);
    }

    @Override
    public void onRewardedVideoAdShowFailed(com.ironsource.c.d.b_2 ironSourceError) {
        MoPubLog.log(CUSTOM, LOG_TAG,
                "IronSource Rewarded Video failed to show for instance " + 0 + " (current instance: "
                        + " " + ")");
        MoPubLog
                .log(SHOW_FAILED, LOG_TAG, toErrorCode(ironSourceError).getIntCode(), toErrorCode(ironSourceError));
        MoPubRewardedVideoManager.onRewardedVideoPlaybackError(IronSourceAutoRewardedVideo.class,
                "0", toErrorCode(ironSourceError));
    }

    @Override
    public void onRewardedVideoAdClicked(com.ironsource.c.e.k placement) {
        MoPubLog.log(CUSTOM, LOG_TAG,
                "IronSource Rewarded Video clicked for instance " + 0 + " (current instance: "
                        + " " + ")");
        MoPubLog.log(CLICKED, LOG_TAG);
        // Clicks are forwarded to the manager without changing any state here.
        MoPubRewardedVideoManager.onRewardedVideoClicked(IronSourceAutoRewardedVideo.class, "0");
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        // Only true reaches the manager; false is ignored, so no load failure is ever reported
        // from here.
        if (available) {
            MoPubLog.log(CUSTOM, LOG_TAG, "IronSource Rewarded Video loaded successfully for instance "
                    + 0 + " (current instance: " + " " + ")");
            MoPubLog.log(LOAD_SUCCESS, LOG_TAG);
            MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(IronSourceAutoRewardedVideo.class,
                    "0");

        }

    }

    /**
     * Logs only; the manager is not notified.
     */
    public void onRewardedVideoAdStarted() {
        MoPubLog.log(CUSTOM, LOG_TAG,
                "IronSource Rewarded Video started for instance " + 0 + " (current instance: "
                        + " " + ")");
    }

    /**
     * Logs only, like onRewardedVideoAdStarted.
     */
    public void onRewardedVideoAdEnded() {
        MoPubLog.log(CUSTOM, LOG_TAG,
                "IronSource Rewarded Video ended for instance " + 0 + " (current instance: "
                        + " " + ")");
    }
}
