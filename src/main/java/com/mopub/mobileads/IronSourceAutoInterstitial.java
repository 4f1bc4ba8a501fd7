/*
 * Adapts r's interstitial calls to MoPub's CustomEventInterstitial. loadInterstitial checks
 * serverExtras, hands the applicationKey to initIronSource and then calls loadIronSourceAd, while
 * showInterstitial calls r.d only when r.e returns true. Results come back through the overridden
 * callback methods, which log and post runnables built from this object to the main thread through
 * mainHandler; errors pass through toErrorCode and postError. The listener, lifecycle listener and
 * handler are static, so all instances share them and the latest loadInterstitial call sets them.
 * That call must happen before any callback or postError, since they all use mainHandler.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.c.r;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubLifecycleManager;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;

import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.CUSTOM;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_ATTEMPTED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_ATTEMPTED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_FAILED;
import static com.mopub.mobileads.MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
import static com.mopub.mobileads.MoPubErrorCode.INTERNAL_ERROR;
import static com.mopub.mobileads.MoPubErrorCode.NETWORK_NO_FILL;
import static com.mopub.mobileads.MoPubErrorCode.NO_CONNECTION;
import static com.mopub.mobileads.MoPubErrorCode.UNSPECIFIED;
import static com.mopub.mobileads.MoPubErrorCode.VIDEO_CACHE_ERROR;

public class IronSourceAutoInterstitial extends CustomEventInterstitial implements com.ironsource.c.f.i {

    static final String LOG_TAG = "IronSourceAutoInterstitial";

    /**
     * Static and package-visible, so one value is shared by every instance and each
     * loadInterstitial call overwrites it with its own listener.
     */
    static CustomEventInterstitialListener interstitialListener;
    private static LifecycleListener lifecycleListener = new InterstitialLifecycleListener();
    /**
     * Stays null until loadInterstitial creates it, so postError and the callbacks depend on a
     * prior load.
     */
    private static Handler mainHandler;

    @Override
    protected void loadInterstitial(Context context,
            CustomEventInterstitialListener interstitialListener,
            Map<String, Object> localExtras,
            Map<String, String> serverExtras) {
        MoPubLog.log(CUSTOM, LOG_TAG, "loadInterstitial");

        // The context must be an Activity for the lifecycle manager lookup, which happens before
        // the try block.
        Activity activity = (Activity) context;
        MoPubLifecycleManager.getInstance(activity).addLifecycleListener(lifecycleListener);

        // Passes whether MoPub may collect personal information to r.a on every load, before any
        // serverExtras check.
        r.a(MoPub.canCollectPersonalInformation());

        try {
            String appKey = "";

            IronSourceAutoInterstitial.interstitialListener = interstitialListener;
            // Assigned before the serverExtras checks because each failure path below calls
            // postError, which posts through this handler. Every load replaces the previous
            // handler.
            mainHandler = new Handler(Looper.getMainLooper());

            // A null map yields ADAPTER_CONFIGURATION_ERROR, while a map without a usable key
            // yields INTERNAL_ERROR below.
            if (serverExtras == null) {
                MoPubLog.log(CUSTOM, LOG_TAG,
                        "serverExtras is null. Make sure you have entered ironSource's application and instance keys on the MoPub dashboard");
                postError(ADAPTER_CONFIGURATION_ERROR);
                return;
            }

            // A missing key leaves appKey empty, and the check below treats that the same as an
            // empty value.
            if (serverExtras.get("applicationKey") != null) appKey = serverExtras.get("applicationKey");

            if (!TextUtils.isEmpty(appKey)) {
                // initIronSource runs first so this object and the key reach r before
                // loadIronSourceAd calls r.c. The context already passed the Activity cast, so
                // toActivity returns it unchanged.
                initIronSource(IronSourceHelper.toActivity(context), appKey);
                loadIronSourceAd();
            } else {
                MoPubLog.log(CUSTOM, LOG_TAG,
                        "IronSource initialization failed, make sure that 'applicationKey' server parameter is added");
                postError(INTERNAL_ERROR);
            }
        } catch (Exception exception) {
            MoPubLog.log(CUSTOM, LOG_TAG, exception);
            postError(INTERNAL_ERROR);
        }
    }

    @Override
    protected void showInterstitial() {
        MoPubLog.log(SHOW_ATTEMPTED, LOG_TAG);
        // When r.e returns false, only SHOW_FAILED is logged, and no listener runnable is posted.
        if (r.e()) {
            r.d();
        } else MoPubLog.log(SHOW_FAILED, LOG_TAG);
    }

    /**
     * Releases nothing: the static listener, the handler and the registered lifecycle listener
     * stay in place.
     */
    @Override
    protected void onInvalidate() {
    }

    private void initIronSource(Activity activity, String appKey) {
        MoPubLog.log(CUSTOM, LOG_TAG,
                "IronSource Interstitial Init with appkey: " + appKey);
        r.a(this);
        // The argument is "mopub310SDK550", because the regex strips the dots from "5.5.0".
        r.a("mopub310SDK" + "5.5.0".replaceAll("[^A-Za-z0-9]", ""));
        r.a(activity, appKey, r.a_2.INTERSTITIAL);
    }

    private void loadIronSourceAd() {
        MoPubLog.log(LOAD_ATTEMPTED, LOG_TAG,
                "IronSource Interstitial load ad for instance ");
        r.c();
    }

    /**
     * Errors are always posted, never delivered inline, so even those raised inside
     * loadInterstitial reach the listener later on the main thread.
     */
    private void postError(final MoPubErrorCode moPubErrorCode) {
        mainHandler.post(new InterstitialErrorRunnable(this, moPubErrorCode));
    }

    /**
     * Null gives INTERNAL_ERROR; 501, 505, 506 and 508 give ADAPTER_CONFIGURATION_ERROR; 502 gives
     * VIDEO_CACHE_ERROR; 520 gives NO_CONNECTION; 509 gives NETWORK_NO_FILL; 510 gives
     * INTERNAL_ERROR. Any other code, for example 503, gives UNSPECIFIED.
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


    // IronSource Interstitial Callbacks
    @Override
    public void onInterstitialAdReady() {
        MoPubLog.log(CUSTOM, LOG_TAG,
                "IronSource Interstitial loaded successfully for instance " + " (current instance: " + " " + ")");
        // Posting through the main-looper handler makes the runnable run on the main thread,
        // whatever thread delivers this callback.
        mainHandler.post(new InterstitialLoadedRunnable(this));
    }

    @Override
    public void onInterstitialAdLoadFailed(com.ironsource.c.d.b_2 ironSourceError) {
        MoPubLog.log(CUSTOM, LOG_TAG, "IronSource Interstitial failed to load for instance " + " "
                + "(current instance: " + " " + ") Error: " + ironSourceError.b());
        // Load failures keep the mapped code; for example, 520 is reported as NO_CONNECTION.
        postError(toErrorCode(ironSourceError));

    }

    @Override
    public void onInterstitialAdOpened() {
        MoPubLog.log(CUSTOM, LOG_TAG, "IronSource Interstitial opened ad for instance " + " "
                + "(current instance: " + " " + ")");
        mainHandler.post(new InterstitialOpenedRunnable(this));
    }

    @Override
    public void onInterstitialAdClosed() {
        MoPubLog.log(CUSTOM, LOG_TAG,
                "IronSource Interstitial closed ad for instance " + " (current instance: " + " "
                        + ")");
        mainHandler.post(new InterstitialClosedRunnable(this));
    }

    @Override
    public void onInterstitialAdShowFailed(com.ironsource.c.d.b_2 ironSourceError) {
        MoPubLog.log(CUSTOM, LOG_TAG, "IronSource Interstitial failed to show for instance " + " "
                + "(current instance: " + " " + ") Error: " + ironSourceError.b());
        MoPubLog.log(SHOW_FAILED, LOG_TAG);
        // Show failures ignore the error's code and are always reported as INTERNAL_ERROR.
        postError(INTERNAL_ERROR);
    }

    @Override
    public void onInterstitialAdClicked() {
        MoPubLog.log(CUSTOM, LOG_TAG,
                "IronSource Interstitial clicked ad for instance " + " (current instance: " + " "
                        + ")");
        mainHandler.post(new InterstitialClickedRunnable(this));
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        MoPubLog.log(CUSTOM, LOG_TAG,
                "IronSource Interstitial show success ad for instance " + " " + "(current instance: "
                        + " " + ")");
        mainHandler.post(new InterstitialShowSucceededRunnable(this));
    }
}
