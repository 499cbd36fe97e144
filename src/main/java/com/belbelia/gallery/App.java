/*
 * Sets up process-wide services at application start: creates the ad singleton and starts its
 * first interstitial load, registers Crashlytics crash reporting (including native crashes) with
 * Fabric, and subscribes the device to the "global" messaging topic.
 */
package com.belbelia.gallery;

import android.app.Application;

import com.belbelia.gallery.ads.AdsManager;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.google.firebase.messaging.FirebaseMessaging;

import io.fabric.sdk.android.Fabric;

public class App extends Application
{

    @Override public void onCreate() {
        super.onCreate();
        AdsManager.getInstance(this).init();
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        FirebaseMessaging.getInstance().subscribeToTopic("global");
    }

}
