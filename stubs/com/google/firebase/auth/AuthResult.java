// Stand-in for com.google.firebase.auth.AuthResult (firebase-auth, not served here): the result of a sign-in
// or sign-up task of the FirebaseAuth stand-in.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
