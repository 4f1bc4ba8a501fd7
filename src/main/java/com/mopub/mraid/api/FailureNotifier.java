/*
 * Gives a failed request's error code to Api.Callback.onFailed. Both values are fixed at
 * construction, and the callback must be non-null.
 */
package com.mopub.mraid.api;

import com.mopub.mobileads.MoPubErrorCode;

/**
 * Hands a failed ad request's error code to the callback on the main thread.
 */
final class FailureNotifier implements Runnable {
    final Api.Callback callback;

    final MoPubErrorCode errorCode;

    FailureNotifier(Api.Callback callback, MoPubErrorCode errorCode) {
        this.callback = callback;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        callback.onFailed(errorCode);
    }
}
