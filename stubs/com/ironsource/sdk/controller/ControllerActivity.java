/*
 * Stand-in for one of the IronSource SDK's own activities (an ad network's SDK, not rebuilt here).
 */
package com.ironsource.sdk.controller;

import android.app.Activity;

/**
 * Empty body: unlike the SDK's activity, it shows no ad.
 */
public class ControllerActivity extends Activity {
}
