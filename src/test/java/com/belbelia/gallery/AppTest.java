/*
 * Checks what the application does at start-up, which Robolectric runs before each test. The
 * interstitial is loaded, both Crashlytics kits are registered with Fabric, and the global topic
 * is subscribed. The singletons are reset afterwards so that the next test builds them again.
 */
package com.belbelia.gallery;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belbelia.gallery.ads.AdsManager;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.fabric.sdk.android.Fabric;

/** App.onCreate, as Robolectric runs it when it creates the application. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void startLoadsTheInterstitialStartsCrashReportingAndSubscribesToGlobal() {
        assertTrue(AdsManager.intersAds.getAd().isLoaded());
        assertNotNull(Fabric.getKit(Crashlytics.class));
        assertNotNull(Fabric.getKit(CrashlyticsNdk.class));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("global"));
    }
}
