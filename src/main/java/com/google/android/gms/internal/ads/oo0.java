/*
 * Builds a zn0 through a ko0 factory, with disk reads and writes allowed under StrictMode only
 * while the factory runs.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.StrictMode;

public final class oo0 {
    /**
     * qv.a runs outside the try, so its exceptions are not wrapped. Any Throwable from building
     * the factory or from factory.a is rethrown as no0 with the cause attached.
     */
    public static final zn0 a(Context context, xp0 spec, String label, boolean firstFlag, boolean secondFlag, lk signals, uw monitor, r7.a_2 info, gw extra, m7.m_2 settings, m7.a_2 delegate, dr logger, sx2 adConfig, vx2 adRequest, l52 recorder, sy2 session) throws no0 {
        qv.a(context);
        try {
            bf3 factory = new ko0(context, spec, label, firstFlag, secondFlag, signals, monitor, info, null, settings, delegate, logger, adConfig, adRequest, session, recorder);
            StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
            try {
                // The builder starts from the current policy and only adds the two disk permits.
                // The saved policy is restored on both the return path and the throw path.
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(threadPolicy).permitDiskReads().permitDiskWrites().build());
                zn0 webView = (zn0) factory.a();
                StrictMode.setThreadPolicy(threadPolicy);
                return webView;
            } catch (Throwable th) {
                StrictMode.setThreadPolicy(threadPolicy);
                throw th;
            }
        } catch (Throwable th2) {
            throw new no0("Webview initialization failed.", th2);
        }
    }
}
