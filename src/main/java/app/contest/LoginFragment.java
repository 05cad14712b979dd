/*
 * Runs the login tab's form and, through two package-level static methods, the sign-in steps that
 * SignUpFragment reuses. onLoginClick validates the fields and hands authenticate a supplier for
 * the FirebaseAuth call, so the call starts only after the network check passes. authenticate then
 * passes a signed-in user to fetchUserRecord, which posts the user's details to the server and, on
 * a good reply, writes the session, the static coin count and the first-login flag before
 * replacing the screen with Home. Each failure frees the form through the caller's busy callback
 * and shows an error toast.
 */
package app.contest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bralano.exitexam.R;
import com.bralano.exitexam.view.LoginTabActivity;
import com.bralano.exitexam.view.activity.Home;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import app.ads.ApiRequests;
import app.ads.SessionPrefs;
import app.constants.ApiConstants;
import app.util.MessageToaster;
import app.util.NetworkChecker;

/**
 * The login tab: e-mail and password through FirebaseAuth, then the user's record from the
 * server, which is stored as the session before Home opens.
 */
public class LoginFragment extends Fragment {

    /**
     * The four view fields are set in onCreateView and are only valid while this fragment's view
     * exists.
     */
    private EditText emailInput;
    private EditText passwordInput;
    private Button loginButton;
    private ProgressBar progress;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        emailInput = view.findViewById(R.id.login_email);
        passwordInput = view.findViewById(R.id.login_password);
        loginButton = view.findViewById(R.id.login_button);
        progress = view.findViewById(R.id.login_progress);
        loginButton.setOnClickListener(this::onLoginClick);
        return view;
    }

    private void onLoginClick(View v) {
        // The e-mail is trimmed but the password is not, so leading or trailing spaces count as
        // part of the password.
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // Fields are checked in order and only the first empty one is marked, so with both empty
        // only the e-mail field shows the error.
        if (TextUtils.isEmpty(email)) {
            emailInput.setError(getString(R.string.empty_alert_msg));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            passwordInput.setError(getString(R.string.empty_alert_msg));
            return;
        }
        // A null name tells fetchUserRecord to leave the name out of the request; the lambda
        // captures email and password so the sign-in runs later, inside authenticate.
        authenticate(this, this::setBusy, () -> FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password), null, email);
    }

    /**
     * Disabling the button while busy keeps a second tap from starting another sign-in while one
     * is still pending.
     */
    private void setBusy(boolean busy) {
        loginButton.setEnabled(!busy);
        progress.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    /**
     * Shared by both tabs once the form is filled: the network check, then FirebaseAuth's answer. A
     * signed-in user goes on to the user's record; otherwise the failure is shown. busy marks the
     * form as sending, and frees it on any failure.
     */
    static void authenticate(Fragment fragment, Consumer<Boolean> busy, Supplier<Task<AuthResult>> auth, @Nullable String name, String email) {
        // requireActivity throws IllegalStateException if the fragment is not attached, so this
        // must run from a live click.
        Activity activity = fragment.requireActivity();
        if (!NetworkChecker.isNetworkAvailable(activity)) {
            MessageToaster.showError(activity, fragment.getString(R.string.msg_no_internet));
            return;
        }
        // The form is marked busy only after the network check; with no network nothing is sent
        // and the form stays usable.
        busy.accept(true);
        // Because the listener is tied to the activity, the Tasks API removes it when that
        // activity stops.
        auth.get().addOnCompleteListener(activity, task -> {
            // A successful task with a null user is treated like a failure; then getException may
            // be null, and showFailure falls back to the generic message.
            if (task.isSuccessful() && task.getResult().getUser() != null) {
                // On this path the form stays busy; fetchUserRecord frees it only through
                // onFailure, because on success the activity finishes.
                fetchUserRecord(fragment, task.getResult().getUser(), name, email, () -> busy.accept(false));
            } else {
                busy.accept(false);
                showFailure(activity, task.getException());
            }
        });
    }

    private static void showFailure(Activity activity, @Nullable Exception e) {
        // An exception without a message, or no exception at all, shows the something_went_wrong
        // string instead.
        String message = e != null && e.getMessage() != null ? e.getMessage() : activity.getString(R.string.something_went_wrong);
        MessageToaster.showError(activity, message);
    }

    /**
     * Asks the server for the signed-in user's record (it is created on first sign-in), stores it
     * as the session with the user's coins, marks the first login and opens Home. onFailure runs when no record comes
     * back; the server's message is shown.
     */
    static void fetchUserRecord(Fragment fragment, FirebaseUser user, @Nullable String name, String email, Runnable onFailure) {
        Map<String, String> params = new HashMap<>();
        // The same request key is sent for both login and sign-up; the two tabs differ only in
        // whether a name is included.
        params.put(ApiConstants.USER_SIGNUP, ApiConstants.REQUEST_VALUE);
        params.put(ApiConstants.FIREBASE_ID, user.getUid());
        params.put(ApiConstants.KEY_EMAIL, email);
        params.put(ApiConstants.LOGIN_TYPE, ApiConstants.LOGIN_TYPE_EMAIL);
        // Only the sign-up tab passes a name; login passes null.
        if (name != null) {
            params.put(ApiConstants.KEY_NAME, name);
        }
        ApiRequests.startSecondarySession((success, response) -> {
            // If the reply arrives after the fragment has left its activity, the callback returns
            // at once without touching the views or running onFailure.
            Activity activity = fragment.getActivity();
            if (activity == null || !fragment.isAdded()) {
                return;
            }
            // This default covers three cases: a failed request, a reply that is not valid JSON,
            // and an error reply without a message.
            String message = activity.getString(R.string.something_went_wrong);
            if (success) {
                try {
                    JSONObject reply = new JSONObject(response);
                    // A missing error key throws JSONException, which falls through to the default
                    // message below.
                    if (!reply.getBoolean(ApiConstants.KEY_ERROR)) {
                        JSONObject data = reply.getJSONObject(ApiConstants.KEY_DATA);
                        // id, name and e-mail are read with getString, so a missing one throws and
                        // aborts the login; the other four use optString and become an empty
                        // string when absent.
                        SessionPrefs.saveUserSession(activity,
                                data.getString(ApiConstants.KEY_ID),
                                data.getString(ApiConstants.KEY_NAME),
                                data.getString(ApiConstants.KEY_EMAIL),
                                data.optString(ApiConstants.MOBILE),
                                data.optString(ApiConstants.KEY_PROFILE),
                                data.optString(ApiConstants.REFER_CODE),
                                data.optString(ApiConstants.LOGIN_TYPE));
                        // optInt yields 0 when the coins key is missing or not a number,
                        // overwriting any earlier value of the shared static.
                        ApiConstants.coins = data.optInt(ApiConstants.KEY_COINS);
                        // This static flag is left for LoginTabActivity's side to read after Home
                        // opens.
                        LoginTabActivity.firstLogin = true;
                        Intent intent = new Intent(activity, Home.class);
                        intent.putExtra("type", "default");
                        activity.startActivity(intent);
                        // Finishing the login activity takes it off the back stack, so pressing
                        // back in Home does not return to the form.
                        activity.finish();
                        return;
                    }
                    // The server's message replaces the default only when the reply carries one.
                    message = reply.optString(ApiConstants.KEY_MESSAGE, message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The form is freed before the toast, so the user can retry while the message is still
            // showing.
            onFailure.run();
            MessageToaster.showError(activity, message);
        }, params);
    }
}
