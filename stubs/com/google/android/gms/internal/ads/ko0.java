// Stand-in for the Google Mobile Ads SDK's internal ad web view factory, called as ko0: a() builds
// the ad web view (zn0) for the context. The other arguments configure the real SDK's web view and
// are not needed by the stand-in.
package com.google.android.gms.internal.ads;

import android.content.Context;

final class ko0 implements bf3 {
    private final Context context;

    ko0(Context context, xp0 spec, String label, boolean firstFlag, boolean secondFlag, lk signals, uw monitor,
            r7.a_2 info, gw extra, m7.m_2 settings, m7.a_2 delegate, dr logger, sx2 adConfig, vx2 adRequest,
            sy2 session, l52 recorder) {
        this.context = context;
    }

    @Override
    public Object a() {
        return new zn0(context);
    }
}
