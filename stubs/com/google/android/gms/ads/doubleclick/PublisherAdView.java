// Stand-in for Google Mobile Ads' PublisherAdView (an ad service, not rebuilt): a banner view that
// takes its request and shows nothing.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.ads.AdListener;

public final class PublisherAdView extends View {
    private boolean mLoading;
    private AdListener mAdListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(PublisherAdRequest request) {
        mLoading = true;
    }

    /**
     * True once a request was made: with no ad server it never completes, so the listener is
     * never called.
     */
    public boolean isLoading() {
        return mLoading;
    }
}
