// Stand-in for the Google Mobile Ads SDK's internal view-listener helper, called as mj0: it
// registers scroll (a) and global-layout (b) listeners on a view's tree observer, which carries
// them over when the view is attached.
package com.google.android.gms.internal.ads;

import android.view.View;
import android.view.ViewTreeObserver;

public final class mj0 {

    public static void a(View view, ViewTreeObserver.OnScrollChangedListener listener) {
        view.getViewTreeObserver().addOnScrollChangedListener(listener);
    }

    public static void b(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }
}
