// Stand-in for the Google Mobile Ads service: no ads are fetched or shown.
package com.google.android.gms.ads;

/**
 * This stub has only onAdLoaded, while the real AdListener also has callbacks such as
 * onAdFailedToLoad.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
