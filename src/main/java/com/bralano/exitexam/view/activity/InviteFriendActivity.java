/*
 * Reads the stored refer code and shows it. The share button builds a plain-text invitation around
 * the code and opens the system chooser. The code is fixed once in onCreate and captured by the
 * click handler, so a code stored later appears only after the screen is opened again.
 */
package com.bralano.exitexam.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bralano.exitexam.R;

import app.ads.SessionPrefs;
import app.constants.ApiConstants;

/**
 * Shows the user's refer code and shares an invitation that carries it.
 */
public class InviteFriendActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.invite_friends);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        String referCode = SessionPrefs.getStringOrNull("refer_code", this);
        // A missing code becomes an empty string, so neither the view nor the message ever holds a
        // null.
        final String code = referCode == null ? "" : referCode;
        TextView codeView = findViewById(R.id.tvReferCode);
        codeView.setText(code);
        findViewById(R.id.btnShare).setOnClickListener(view -> shareInvite(code));
    }

    private void shareInvite(String code) {
        // The resource is formatted with the app name and the code. The optional share text goes
        // on a line before it and the app link on a line after it, each only when it is set and
        // not empty.
        String message = getString(R.string.invite_message, getString(R.string.app_name), code);
        if (ApiConstants.shareText != null && !ApiConstants.shareText.isEmpty()) {
            message = ApiConstants.shareText + "\n" + message;
        }
        if (ApiConstants.appLink != null && !ApiConstants.appLink.isEmpty()) {
            message = message + "\n" + ApiConstants.appLink;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // The chooser asks the user to pick the receiving app each time instead of using a saved
        // default.
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
