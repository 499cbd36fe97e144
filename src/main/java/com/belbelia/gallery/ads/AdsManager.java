/*
 * Process-wide singleton that owns one interstitial ad and loads banner ads on request. The
 * constructor wires the interstitial's callbacks: a closed ad is reloaded at once, and a failed
 * load is retried once per show cycle. Callers pass the shared intersAds model and a close
 * listener to showInterstitialAd. That method requires a 20-second gap between attempts and an
 * alternating gate before showing. The listener is then called either at once or, if an ad was
 * shown, from the ad's close callback.
 */
package com.belbelia.gallery.ads;

import android.content.Context;

import com.belbelia.gallery.R;
import com.belbelia.gallery.utils.LogUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class AdsManager
{

    public final String TAG=getClass().getSimpleName();
    private static AdsManager instance;
    /**
     * Static so the callbacks and callers share one model; it is assigned only at the end of the
     * constructor, before init can start any load.
     */
    public static InterstitialModel intersAds;
    /**
     * Holds the listener from the latest showInterstitialAd call; each call overwrites it, and the
     * close callback notifies whichever listener was stored last.
     */
    private InterstitialAdListener adCloseListener;
    private Context mContext;
    private boolean mIsShowBanner=true;
    /**
     * Starts false, so the first gate check yields true, the second false, the third true, and so
     * on.
     */
    private boolean mCount=false;

    private AdsManager(Context context)
    {
        mContext=context;
        PublisherInterstitialAd publisherInterstitialAd=new PublisherInterstitialAd(context);
        publisherInterstitialAd.setAdUnitId(context.getString(R.string.ads_inter_id));
        publisherInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // The ad is reloaded before control goes back to the caller, so the next show can
                // find a ready ad.
                loadInterstitialAd(intersAds);
                adCloseListener.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Allows one retry per show cycle; isReloaded is cleared only when an ad is shown,
                // so a second failure in a row stops the retries.
                if (!intersAds.isReloaded())
                {
                    intersAds.setReloaded(true);
                    loadInterstitialAd(intersAds);
                }
            }
        });
        intersAds=new InterstitialModel().setAd(publisherInterstitialAd).setShow(true);
    }

    // Only every second request may show a loaded ad
    private boolean canShowInterstitialAd(InterstitialModel element)
    {
        mCount=!mCount;
        return (element.getAd()!=null
                && element.getAd().isLoaded())
                && mCount;
    }

    private long getCurrentTime()
    {
        return System.currentTimeMillis();
    }

    public static AdsManager getInstance(Context context)
    {
        if (instance==null)
        {
            instance=new AdsManager(context);
        }
        return instance;
    }

    private long getLimitTime()
    {
        // 20 000 ms is the minimum gap between two interstitial attempts.
        return 1000*20;
    }

    private void loadInterstitialAd(InterstitialModel element)
    {
        element.getAd().loadAd(new PublisherAdRequest.Builder().build());
    }

    public void init()
    {
        loadInterstitialAd(intersAds);
    }

    public void showBannerAd(PublisherAdView ad, AdListener listener)
    {
        if (mIsShowBanner)
        {
            ad.setAdListener(listener);
            ad.loadAd(new PublisherAdRequest.Builder().build());
        }
    }

    public void showInterstitialAd(InterstitialModel element, InterstitialAdListener listener)
    {
        adCloseListener=listener;
        if (element.isShow())
        {
            long now=getCurrentTime();
            // Example: with the last attempt at 0 and a request at 15 000 ms, 15 000 is below 20
            // 000, so nothing is shown. The time is stamped before the gate check, so an attempt
            // the gate refuses also starts a new 20-second wait.
            if (now-element.getLastTimeShow()>=getLimitTime())
            {
                element.setLastTimeShow(now);
                if (canShowInterstitialAd(element))
                {
                    element.setReloaded(false);
                    LogUtil.i(TAG, "show");
                    element.getAd().show();
                    // The listener is notified from the ad's onAdClosed callback
                    return;
                } else
                {
                    // Reached when the ad is not loaded or the gate refuses; a fresh load is
                    // requested and the listener is notified right away below.
                    loadInterstitialAd(element);
                }
            } else
            {
                LogUtil.i(TAG, "not show");
            }
        } else
        {
            LogUtil.i(TAG, "not show");
        }
        listener.onAdClosed();
    }

}
