// Stand-in for Google Mobile Ads' com.google.android.gms.ads.FullScreenContentCallback: events of a
// full-screen ad while it is shown.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
