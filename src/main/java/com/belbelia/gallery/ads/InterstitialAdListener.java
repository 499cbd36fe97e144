/*
 * Callback run when an interstitial attempt ends, shown or not.
 */
package com.belbelia.gallery.ads;

public interface InterstitialAdListener
{
    void onAdClosed();
}
