// Stand-in for Google Mobile Ads' PublisherInterstitialAd (an ad service, not rebuilt). No network:
// a load with an ad unit id succeeds at once, one without fails; show() opens and closes the ad.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    private String mAdUnitId;
    private AdListener mListener = new AdListener() {
    };
    private boolean mLoaded;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public AdListener getAdListener() {
        return mListener;
    }

    public void loadAd(PublisherAdRequest request) {
        if (TextUtils.isEmpty(mAdUnitId)) {
            mLoaded = false;
            mListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
        } else {
            mLoaded = true;
            mListener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        mListener.onAdOpened();
        mListener.onAdClosed();
    }
}
