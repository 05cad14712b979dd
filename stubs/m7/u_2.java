// Stand-in for the Google Mobile Ads SDK's internal holder of its shared helpers, called as
// m7.u_2 (an internal SDK class, kept under the name the code calls, like the
// com.google.android.gms.internal.ads classes): z() gives the view-listener helper (mj0).
package m7;

import com.google.android.gms.internal.ads.mj0;

public final class u_2 {
    private static final mj0 VIEW_LISTENERS = new mj0();

    private u_2() {
    }

    public static mj0 z() {
        return VIEW_LISTENERS;
    }
}
