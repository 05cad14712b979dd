// Stand-in for the Google Mobile Ads SDK's internal client-side holder, called as n7.t_2 (an
// internal SDK class, kept under the name the code calls): b() gives the client utility (r7.g_2).
package n7;

import r7.g_2;

public final class t_2 {
    private static final g_2 UTIL = new g_2();

    private t_2() {
    }

    public static g_2 b() {
        return UTIL;
    }
}
