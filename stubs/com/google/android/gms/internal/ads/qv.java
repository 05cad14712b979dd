// Stand-in for the Google Mobile Ads SDK's internal flag store, called as qv: a(context) loads the
// server-set flags before an ad web view is built. The stand-in has no flags, so there is nothing
// to load.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class qv {
    private qv() {
    }

    public static void a(Context context) {
    }
}
