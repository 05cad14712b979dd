/*
 * Runs one attempt to fetch an ei for the app's own package name and version code, after waiting
 * one second per earlier attempt. Every result, including null, is passed to nl.m. Attempts
 * numbered below 4 whose result fails the checks call owner.o with the next attempt number, so the
 * delays grow 1, 2, 3, 4 seconds.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.content.pm.PackageInfo;

final class ll implements Runnable {
    final int B;
    final nl C;

    ll(nl owner, int attempt, boolean flag) {
        this.B = attempt;
        this.C = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ei info;
        nl owner = this.C;
        int attempt = this.B;
        if (attempt > 0) {
            try {
                Thread.sleep(attempt * 1000);
            } catch (InterruptedException ignored) {
            }
        }
        try {
            PackageInfo packageInfo = owner.a.getPackageManager().getPackageInfo(owner.a.getPackageName(), 0);
            Context context = owner.a;
            info = g83.a(context, context.getPackageName(), Integer.toString(packageInfo.versionCode));
        } catch (Throwable e) {
            // Any failure, such as a package that cannot be found or an error from g83.a, is
            // treated as a null result.
            info = null;
        }
        nl.m(this.C, info);
        if (this.B < 4) {
            // A null result or any failed check counts as a miss and triggers the next attempt.
            if (info == null || !info.O0() || info.d1().equals("0000000000000000000000000000000000000000000000000000000000000000") || !info.P0() || !info.b1().h0() || info.b1().e0() == -2) {
                owner.o(this.B + 1, true);
            }
        }
    }
}
