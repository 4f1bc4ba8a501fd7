/*
 * Turns any Context into an Activity by attaching it as the base, so every Context call made on
 * the wrapper goes to that context.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

/**
 * An Activity whose base context is the given context, for SDK calls that take an Activity.
 */
class ActivityContextWrapper extends Activity {

    ActivityContextWrapper(Context context) {
        attachBaseContext(context);
    }
}
