// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication, firebase-auth), which is not
// served here. A plain in-memory sign-in service, one per process: e-mail and password accounts, a stable uid
// per e-mail, the current user and sign-out. Results come back as real play-services-tasks Tasks.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** Password per normalised e-mail. */
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    @NonNull
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Creates the account and signs it in; fails when the e-mail is taken or the input is invalid. */
    @NonNull
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        String key = normalise(email, password);
        if (!key.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
        if (password.length() < 6) {
            return fail("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]");
        }
        if (passwords.containsKey(key)) {
            return fail("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
        }
        passwords.put(key, password);
        return signedIn(key);
    }

    /** Signs the account in when the password matches. */
    @NonNull
    public synchronized Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        String key = normalise(email, password);
        String stored = passwords.get(key);
        if (stored == null) {
            return fail("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted.");
        }
        if (!stored.equals(password)) {
            return fail("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.");
        }
        return signedIn(key);
    }

    /** Called by FirebaseUser.delete(): removes the account and signs it out if it is the current one. */
    synchronized Task<Void> deleteUser(FirebaseUser user) {
        String key = user.getEmail().toLowerCase(Locale.ROOT);
        if (passwords.remove(key) == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        if (currentUser != null && currentUser.getUid().equals(user.getUid())) {
            currentUser = null;
        }
        return Tasks.forResult(null);
    }

    private Task<AuthResult> signedIn(String key) {
        FirebaseUser user = new FirebaseUser(uidFor(key), key);
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    private static String normalise(String email, String password) {
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static Task<AuthResult> fail(String code, String message) {
        return Tasks.forException(new FirebaseAuthException(code, message));
    }

    /** 28 characters, like Firebase uids, derived from the e-mail so one e-mail always gets one uid. */
    private static String uidFor(String key) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash).replaceAll("[-_]", "x").substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
