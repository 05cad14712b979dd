// Stand-in for the Google Mobile Ads SDK's internal client utility, called as r7.g_2 (an internal
// SDK class, kept under the name the code calls): D converts dp to pixels for a context.
package r7;

import android.content.Context;
import android.util.TypedValue;

public final class g_2 {

    public static int D(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
