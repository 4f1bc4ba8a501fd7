/*
 * Receives the asynchronous result of the Play install referrer connection opened by
 * Api.checkInstallReferrer. On OK it reads the referrer details and stores them through
 * Api.saveInstallReferrerInfo, then ends the connection after any setup result.
 */
package com.mopub.mraid.api;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

final class InstallReferrerListener implements InstallReferrerStateListener {
    final InstallReferrerClient client;

    final Context context;

    InstallReferrerListener(InstallReferrerClient client, Context context) {
        this.client = client;
        this.context = context;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Other response codes store nothing. A failure reading the details is swallowed, so
        // endConnection still runs.
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                try {
                    ReferrerDetails response = client.getInstallReferrer();
                    if (response != null) {
                        Api.saveInstallReferrerInfo(context, response);
                    }
                } catch (Exception e) {
                }
                break;
        }
        client.endConnection();
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {

    }
}
