// Stand-in for the Google Mobile Ads SDK's internal supplier interface, called as bf3: a() builds
// and returns a value.
package com.google.android.gms.internal.ads;

public interface bf3 {
    Object a();
}
