// Stand-in for the Google Mobile Ads SDK's internal exception, called as no0: building the ad web
// view failed.
package com.google.android.gms.internal.ads;

public class no0 extends Exception {

    public no0(String message, Throwable cause) {
        super(message, cause);
    }
}
