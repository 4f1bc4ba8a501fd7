/*
 * Bundles one ad request's parameters with its callback so that Api.fetchAd can run on another
 * thread. run performs the blocking fetch and then reports exactly one outcome, through
 * Api.notifySuccess or Api.notifyFailure.
 */
package com.mopub.mraid.api;

import android.content.Context;

import com.mopub.mobileads.MoPubErrorCode;

/**
 * Runs one ad request off the main thread and hands its result to the callback.
 */
final class AdFetchTask implements Runnable {
    final Context context;
    final String pubid;
    final String channel;
    final String serverUrl;
    final String appId;
    final String type;
    final String adId;
    final String adSize;
    final String aesKey;
    final String aesIv;
    final Api.Callback callback;

    AdFetchTask(Context context, String pubid, String channel, String serverUrl, String appId, String type, String adId, String adSize, String aesKey, String aesIv, Api.Callback callback) {
        this.context = context;
        this.pubid = pubid;
        this.channel = channel;
        this.serverUrl = serverUrl;
        this.appId = appId;
        this.type = type;
        this.adId = adId;
        this.adSize = adSize;
        this.aesKey = aesKey;
        this.aesIv = aesIv;
        this.callback = callback;
    }

    @Override
    public void run() {
        Api.AdResponse response;
        try {
            // Every exception fetchAd throws becomes NETWORK_NO_FILL. In ApiLoadTest, a key the
            // server cannot decrypt with ends this way.
            response = Api.fetchAd(context, pubid, channel, serverUrl, appId, type, adId, adSize, aesKey, aesIv);
        } catch (Exception e) {
            Api.notifyFailure(callback, MoPubErrorCode.NETWORK_NO_FILL);
            return;
        }
        // Kept outside the try, so an exception thrown while reporting success is not turned into
        // a second report, a failure.
        Api.notifySuccess(callback, response);
    }
}
