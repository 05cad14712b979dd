// Stand-in for the Google Mobile Ads SDK's internal ad web view, called as zn0: the WebView an ad
// is shown in. Nothing is loaded into it here.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.webkit.WebView;

public class zn0 extends WebView {

    public zn0(Context context) {
        super(context);
    }
}
