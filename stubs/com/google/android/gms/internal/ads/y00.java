// Stand-in for the Google Mobile Ads SDK's internal remote interface IUnifiedNativeAd, called as
// y00: a loaded unified native ad, handed across a Binder.
package com.google.android.gms.internal.ads;

import android.os.IInterface;

public interface y00 extends IInterface {
}
