// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdLoadCallback: the base of the
// full-screen ads' load callbacks (answered on the main looper by the stand-in loads).
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
