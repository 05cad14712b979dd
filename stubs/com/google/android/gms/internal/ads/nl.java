// Stand-in for the Google Mobile Ads SDK's internal app-signal collector, called as nl: it reads
// the app's signal info (g83) on a background thread with ll, keeps the latest, and schedules the
// next attempt when ll asks for one.
package com.google.android.gms.internal.ads;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class nl {
    final Context a;
    /** The latest info ll stored; null while none was read or the last read failed. */
    volatile ei b;
    private final Executor executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "ad-signals");
        thread.setDaemon(true);
        return thread;
    });

    nl(Context context) {
        this.a = context;
    }

    static void m(nl owner, ei info) {
        owner.b = info;
    }

    /** Runs attempt number {@code attempt} on the background thread. */
    void o(int attempt, boolean flag) {
        executor.execute(new ll(this, attempt, flag));
    }
}
