package com.belbelia.gallery.ads;

import static org.junit.Assert.assertEquals;

import com.belbelia.gallery.TestSupport;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The interstitial rules, on the ad the app's start loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    private AdsManager mAds;
    private PublisherInterstitialAd mAd;
    private int mOpened;
    private int mFailed;
    private int mClosedForCaller;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        mAds = AdsManager.getInstance(RuntimeEnvironment.getApplication());
        mAd = AdsManager.intersAds.getAd();
        final AdListener managers = mAd.getAdListener();
        mAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                mOpened++;
            }

            @Override
            public void onAdClosed() {
                managers.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mFailed++;
                managers.onAdFailedToLoad(errorCode);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    /** The ads read the wall clock: moving the last show back is the same as time passing. */
    private void passes(int seconds) {
        AdsManager.intersAds.setLastTimeShow(AdsManager.intersAds.getLastTimeShow() - seconds * 1000L);
    }

    private void attempt() {
        mAds.showInterstitialAd(AdsManager.intersAds, new InterstitialAdListener() {
            @Override
            public void onAdClosed() {
                mClosedForCaller++;
            }
        });
    }

    @Test
    public void showsAtMostEverySecondAttemptAndNeverWithinTwentySeconds() {
        mAds.init();
        attempt();
        assertEquals(1, mOpened);
        assertEquals(1, mClosedForCaller);

        passes(19);
        attempt();
        assertEquals(1, mOpened);
        assertEquals(2, mClosedForCaller);

        // 20 s after the last permitted attempt: the alternation skips this one, the clock restarts
        passes(1);
        attempt();
        assertEquals(1, mOpened);
        assertEquals(3, mClosedForCaller);
        passes(10);
        attempt();
        assertEquals(1, mOpened);

        passes(10);
        attempt();
        assertEquals(2, mOpened);
        assertEquals(5, mClosedForCaller);
    }

    @Test
    public void aFailedLoadIsRetriedOnceUntilTheNextShow() {
        mAd.setAdUnitId("");
        mAds.init();
        assertEquals(2, mFailed);
        attempt();
        // the attempt finds no ad, asks for one, and that failure is not retried
        assertEquals(3, mFailed);
        assertEquals(0, mOpened);
        assertEquals(1, mClosedForCaller);

        // a show clears the flag: the alternation lets the second attempt from now show
        mAd.setAdUnitId("unit");
        mAds.init();
        passes(20);
        attempt();
        passes(20);
        attempt();
        assertEquals(1, mOpened);
        mAd.setAdUnitId("");
        mAds.init();
        assertEquals(5, mFailed);
    }
}
