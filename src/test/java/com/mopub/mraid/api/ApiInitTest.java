/*
 * Checks that Api.init gets the install referrer through the install-referrer library and saves
 * it. setUp installs a Play Store package with the referrer service and makes binding to that
 * service return an InstallReferrerBinder. The first test reads what init saved; the second hands
 * a SERVICE_UNAVAILABLE result straight to InstallReferrerListener.
 */
package com.mopub.mraid.api;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.google.android.finsky.externalreferrer.InstallReferrerBinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Api keeps its state for the whole process: only this class calls Api.init.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiInitTest {

    private static final String REFERRER = "utm_source=store&utm_campaign=launch";

    private final Application app = RuntimeEnvironment.getApplication();

    /** A Play Store new enough, whose install-referrer service answers through the stand-in. */
    @Before
    public void setUp() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.installPackage(store);
        ComponentName service = new ComponentName(store.packageName,
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        packageManager.addServiceIfNotPresent(service);
        // The intent filter lets a bind intent with this action resolve to the service component.
        packageManager.addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // bindService on this component then connects straight to the binder, which reports
        // REFERRER with click time 5 and install-begin time 7.
        shadowOf(app).setComponentNameAndServiceForBindService(service, new InstallReferrerBinder(REFERRER, 5, 7));
    }

    @Test
    public void initRecordsTheInstallReferrer() {
        Api.init(app);
        // Idling runs the queued connection and setup callbacks; after that, init has saved its
        // results.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = app.getSharedPreferences("install_referrer_state", 0);
        // The binder's 5 and 7 are stored as 5000 and 7000, a factor of 1000, under keys that keep
        // the seconds names.
        assertEquals(5000, prefs.getLong("referrer_click_timestamp_seconds", -1));
        assertEquals(7000, prefs.getLong("install_begin_timestamp_seconds", -1));
        assertEquals(REFERRER, Api.getInstallReferrer(app));
    }

    @Test
    public void aFailedSetupSavesNothing() {
        // A separate client is connected with an empty listener only so that it is ready. The
        // failing setup result is then delivered by hand below.
        InstallReferrerClient client = InstallReferrerClient.newBuilder(app).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(client.isReady());

        // With SERVICE_UNAVAILABLE nothing is saved, so the referrer reads back as null.
        new InstallReferrerListener(client, app)
                .onInstallReferrerSetupFinished(InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE);

        assertNull(Api.getInstallReferrer(app));
    }
}
