// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth, not served here): the signed-in account
// of the in-memory FirebaseAuth stand-in, with the members the app calls.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {

    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Deletes the account; it is signed out when it is the current user. */
    @NonNull
    public Task<Void> delete() {
        return FirebaseAuth.getInstance().deleteUser(this);
    }
}
