// Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError: why an ad did not load.
package com.google.android.gms.ads;

public class LoadAdError {
    /**
     * The SDK's code for a request that cannot be served; the stand-in loads answer with it when
     * the ad unit id is null or empty.
     */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError(" + code + ", " + message + ")";
    }
}
