// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener: ad events for banners
// and the native ad loader.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
