/*
 * Stand-in for the Play Store's install-referrer service (part of the Play Store, not rebuilt
 * here): a binder that answers the referrer and the two timestamps it was made with, as the
 * Bundle that the install-referrer library's ReferrerDetails reads.
 */
package com.google.android.finsky.externalreferrer;

import android.os.Bundle;

public class InstallReferrerBinder extends IGetInstallReferrerService.Stub {
    private final String referrer;
    private final long clickTimestampSeconds;
    private final long installBeginTimestampSeconds;

    public InstallReferrerBinder(String referrer, long clickTimestampSeconds, long installBeginTimestampSeconds) {
        this.referrer = referrer;
        this.clickTimestampSeconds = clickTimestampSeconds;
        this.installBeginTimestampSeconds = installBeginTimestampSeconds;
    }

    /** Answers the install referrer request. */
    @Override
    public Bundle c(Bundle request) {
        Bundle details = new Bundle();
        details.putString("install_referrer", referrer);
        details.putLong("referrer_click_timestamp_seconds", clickTimestampSeconds);
        details.putLong("install_begin_timestamp_seconds", installBeginTimestampSeconds);
        return details;
    }
}
