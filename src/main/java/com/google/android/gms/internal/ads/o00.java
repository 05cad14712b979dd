/*
 * Receiving side of a Binder interface. Z5 turns an IBinder into a p00, and Y5 unpacks incoming
 * transactions and passes them to g5, which subclasses implement. The descriptor passed to super
 * must match the one the other side uses, because queryLocalInterface finds a same-process object
 * by that string.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class o00 extends rn implements p00 {
    public o00() {
        super("com.google.android.gms.ads.internal.formats.client.IOnUnifiedNativeAdLoadedListener");
    }

    /**
     * Null gives null. An object in the same process is returned directly, and any other binder is
     * wrapped in an n00 proxy.
     */
    public static p00 Z5(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IOnUnifiedNativeAdLoadedListener");
        return localInterface instanceof p00 ? (p00) localInterface : new n00(binder);
    }

    @Override // com.google.android.gms.internal.ads.rn
    protected final boolean Y5(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        y00 ad;
        IBinder binder = data.readStrongBinder();
        if (binder == null) {
            ad = null;
        } else {
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IUnifiedNativeAd");
            ad = localInterface instanceof y00 ? (y00) localInterface : new v00(binder);
        }
        sn.c(data);
        g5(ad);
        reply.writeNoException();
        return true;
    }
}
