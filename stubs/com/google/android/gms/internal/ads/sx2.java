// Stand-in for the Google Mobile Ads SDK's internal ad configuration, called as sx2: the ad's sizes
// (u, in dp; the first is the one shown) and its JSON options (h0, e.g. "header"/"footer" texts).
package com.google.android.gms.internal.ads;

import org.json.JSONObject;

import java.util.List;

public final class sx2 {
    public final List<tx2> u;
    public final JSONObject h0;

    public sx2(List<tx2> sizes, JSONObject json) {
        this.u = sizes;
        this.h0 = json;
    }
}
