// Stand-in for the Google Mobile Ads SDK's internal signal-info reader, called as g83: nothing is
// fetched; the info for an app version is built locally, its hash being the SHA-256 of the package
// name and version code, with status 0.
package com.google.android.gms.internal.ads;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class g83 {
    private g83() {
    }

    public static ei a(Context context, String packageName, String versionCode) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((packageName + ":" + versionCode).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return new ei(hex.toString(), new ei.Status(0));
    }
}
