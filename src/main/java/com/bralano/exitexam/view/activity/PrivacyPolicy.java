/*
 * Picks a title and an HTML text from ApiConstants by the "type" extra, shows the text with
 * tappable links, and returns on the up button. The texts are read from statics when the screen is
 * created, so a text that is still null at that moment shows as an empty page.
 */
package com.bralano.exitexam.view.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bralano.exitexam.R;

import app.constants.ApiConstants;

/**
 * Shows one of the texts the settings reply delivers, chosen by the "type" extra: "about" for
 * About us, "terms" for the terms and anything else for the privacy policy.
 */
public class PrivacyPolicy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        String type = getIntent().getStringExtra("type");
        int title;
        String content;
        // equals is called on the literals, so a missing extra cannot throw and falls through to
        // the privacy policy.
        if ("about".equals(type)) {
            title = R.string.about_us;
            content = ApiConstants.aboutUs;
        } else if ("terms".equals(type)) {
            title = R.string.terms;
            content = ApiConstants.terms;
        } else {
            title = R.string.privacy_policy;
            content = ApiConstants.privacyPolicy;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        TextView contentView = findViewById(R.id.tvContent);
        // A null text becomes an empty page; Html.fromHtml turns the markup into styled text.
        contentView.setText(Html.fromHtml(content == null ? "" : content));
        // LinkMovementMethod makes the link spans in the text respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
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
