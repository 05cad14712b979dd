// Stand-in for Google Mobile Ads' com.google.android.gms.ads.nativead.NativeAd: a plain native ad
// built from its unit id (a body naming the unit, a call to action and a grey icon; no price,
// store, rating or advertiser). Nothing is fetched.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class NativeAd {
    private final String body;

    /** Stand-in only: the plain ad the stand-in loader answers with. */
    public NativeAd(String adUnitId) {
        this.body = "Ad " + adUnitId;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return new Image(new ColorDrawable(Color.GRAY));
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
