// Stand-in for Google Mobile Ads' PublisherAdView (an ad service, not rebuilt): a banner view that
// takes its request and shows nothing.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.ads.AdListener;

public final class PublisherAdView extends View {
    private boolean mLoading;

    public PublisherAdView(Context context) {
        super(context);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With no ad server no request completes, so the listener is never called.
     */
    public void setAdListener(AdListener listener) {
    }

    public void loadAd(PublisherAdRequest request) {
        mLoading = true;
    }

    /**
     * True once a request was made: with no ad server it never completes.
     */
    public boolean isLoading() {
        return mLoading;
    }
}
