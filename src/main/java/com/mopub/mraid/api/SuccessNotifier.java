/*
 * Gives the parsed AdResponse to Api.Callback.onSuccess. Both values are fixed at construction,
 * and the callback must be non-null.
 */
package com.mopub.mraid.api;

/**
 * Hands a parsed ad reply to the callback on the main thread.
 */
final class SuccessNotifier implements Runnable {
    final Api.Callback callback;

    final Api.AdResponse response;

    SuccessNotifier(Api.Callback callback, Api.AdResponse response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        callback.onSuccess(response);
    }
}
