// Stand-in for the Google Mobile Ads SDK's internal Parcel helper, called as sn: c checks that a
// call's arguments were all read.
package com.google.android.gms.internal.ads;

import android.os.BadParcelableException;
import android.os.Parcel;

public final class sn {
    private sn() {
    }

    public static void c(Parcel data) {
        int unread = data.dataAvail();
        if (unread > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + unread);
        }
    }
}
