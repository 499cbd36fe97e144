/*
 * Mutable holder for one interstitial ad plus the state AdsManager uses to pace it: the time of
 * the last attempt, whether showing is enabled, and whether a failed load was already retried.
 * Each setter returns this, so construction can be chained.
 */
package com.belbelia.gallery.ads;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class InterstitialModel
{

    private boolean isShow=true;
    /**
     * With 0 the first time check always passes.
     */
    private long lastTimeShow=0L;
    private PublisherInterstitialAd ad;
    private boolean isReloaded=false;

    public PublisherInterstitialAd getAd() {
        return ad;
    }

    public long getLastTimeShow() {
        return lastTimeShow;
    }

    public boolean isReloaded() {
        return isReloaded;
    }

    public boolean isShow() {
        return isShow;
    }

    public InterstitialModel setAd(PublisherInterstitialAd ad) {
        this.ad=ad;
        return this;
    }

    public InterstitialModel setLastTimeShow(long lastTimeShow) {
        this.lastTimeShow=lastTimeShow;
        return this;
    }

    public InterstitialModel setReloaded(boolean reloaded)
    {
        isReloaded=reloaded;
        return this;
    }

    public InterstitialModel setShow(boolean show) {
        isShow=show;
        return this;
    }

}
