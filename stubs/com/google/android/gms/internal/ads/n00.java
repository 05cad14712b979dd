// Stand-in for the Google Mobile Ads SDK's internal proxy of IOnUnifiedNativeAdLoadedListener,
// called as n00: g5 sends the ad to the listener behind the Binder as transaction 1.
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class n00 implements p00 {
    private final IBinder remote;

    n00(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /** A failed transaction (the other side died) is thrown as IllegalStateException. */
    @Override
    public void g5(y00 ad) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.gms.ads.internal.formats.client.IOnUnifiedNativeAdLoadedListener");
            data.writeStrongBinder(ad == null ? null : ad.asBinder());
            remote.transact(1, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
