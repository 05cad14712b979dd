// Stand-in for the Google Mobile Ads SDK's internal app signal info record, called as ei: a hash
// of the app's signals (64 hex digits) and a status, each of which may be unset.
package com.google.android.gms.internal.ads;

public final class ei {
    /** What d1 gives when no hash is set. */
    static final String NO_HASH = "0000000000000000000000000000000000000000000000000000000000000000";

    private final String hash;
    private final Status status;

    ei(String hash, Status status) {
        this.hash = hash;
        this.status = status;
    }

    /** Whether a hash is set. */
    public boolean O0() {
        return hash != null;
    }

    public String d1() {
        return hash != null ? hash : NO_HASH;
    }

    /** Whether a status is set. */
    public boolean P0() {
        return status != null;
    }

    public Status b1() {
        return status != null ? status : new Status(null);
    }

    /** The status of the signal info: a code that may be unset; -2 marks a failure. */
    public static final class Status {
        private final Integer code;

        Status(Integer code) {
            this.code = code;
        }

        /** Whether a code is set. */
        public boolean h0() {
            return code != null;
        }

        public int e0() {
            return code != null ? code : 0;
        }
    }
}
