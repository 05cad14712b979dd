// Stand-in for the Google Mobile Ads SDK's internal proxy of IUnifiedNativeAd, called as v00: a
// y00 that lives behind another process's Binder.
package com.google.android.gms.internal.ads;

import android.os.IBinder;

public final class v00 implements y00 {
    private final IBinder remote;

    v00(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
