/*
 * Stand-in for the outside referrer library that Api.getReferrer calls: it reads the referrer
 * that the app keeps in its preferences.
 */
package com.referrer;

import android.content.Context;

public class ReferrerManager {
    private static final ReferrerManager instance = new ReferrerManager();

    public static ReferrerManager getInstance() {
        return instance;
    }

    /** The referrer kept in the preferences "referrer" under the key "referrer", or null. */
    public String getReferrer(Context context) {
        return context.getSharedPreferences("referrer", Context.MODE_PRIVATE).getString("referrer", null);
    }
}
