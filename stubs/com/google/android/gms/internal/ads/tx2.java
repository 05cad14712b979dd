// Stand-in for the Google Mobile Ads SDK's internal ad size entry, called as tx2: width a and
// height b in dp.
package com.google.android.gms.internal.ads;

public final class tx2 {
    public final int a;
    public final int b;

    public tx2(int width, int height) {
        this.a = width;
        this.b = height;
    }
}
