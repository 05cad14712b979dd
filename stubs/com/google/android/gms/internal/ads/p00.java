// Stand-in for the Google Mobile Ads SDK's internal remote interface
// IOnUnifiedNativeAdLoadedListener, called as p00: it is told when a unified native ad has loaded.
package com.google.android.gms.internal.ads;

import android.os.IInterface;

public interface p00 extends IInterface {
    void g5(y00 ad);
}
