/*
 * Runs the sign-up tab's form. The tab collects a name, e-mail and password and checks that none
 * is empty. It then hands the rest to LoginFragment.authenticate with a FirebaseAuth
 * account-creation call and the name, so the network check, busy handling, server record and
 * session steps match the login tab. The only difference is that a name is included in the server
 * request.
 */
package app.contest;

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
import com.google.firebase.auth.FirebaseAuth;


/**
 * The sign-up tab: name, e-mail and password. The account is created through FirebaseAuth, then
 * the server creates the user's record, which is stored as the session before Home opens.
 */
public class SignUpFragment extends Fragment {

    /**
     * These view fields are set in onCreateView and stay valid only while this fragment's view
     * exists.
     */
    private EditText nameInput;
    private EditText emailInput;
    private EditText passwordInput;
    private Button signUpButton;
    private ProgressBar progress;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        nameInput = view.findViewById(R.id.signup_name);
        emailInput = view.findViewById(R.id.signup_email);
        passwordInput = view.findViewById(R.id.signup_password);
        signUpButton = view.findViewById(R.id.signup_button);
        progress = view.findViewById(R.id.signup_progress);
        signUpButton.setOnClickListener(this::onSignUpClick);
        return view;
    }

    private void onSignUpClick(View v) {
        // Name and e-mail are trimmed, so an entry of only spaces counts as empty; the password is
        // used exactly as typed.
        String name = nameInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // Only the first empty field, checked in the order name, e-mail, password, gets the error
        // mark.
        if (TextUtils.isEmpty(name)) {
            nameInput.setError(getString(R.string.empty_alert_msg));
            return;
        }
        if (TextUtils.isEmpty(email)) {
            emailInput.setError(getString(R.string.empty_alert_msg));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            passwordInput.setError(getString(R.string.empty_alert_msg));
            return;
        }
        // Passing a non-null name is what makes fetchUserRecord add it to the server request.
        LoginFragment.authenticate(this, this::setBusy,
                () -> FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password), name, email);
    }

    /**
     * The button and progress bar are driven by authenticate, which frees the form on failure.
     */
    private void setBusy(boolean busy) {
        signUpButton.setEnabled(!busy);
        progress.setVisibility(busy ? View.VISIBLE : View.GONE);
    }
}
