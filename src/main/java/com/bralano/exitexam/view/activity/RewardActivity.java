/*
 * Shows the id of one contest, taken from the "data" extra, inside a formatted string under the
 * reward title; the up button closes the screen.
 */
package com.bralano.exitexam.view.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bralano.exitexam.R;

/**
 * The reward screen of a past contest, opened from the contest list with the contest id under
 * "data".
 */
public class RewardActivity extends AppCompatActivity {

    String contestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.reward));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // A missing extra leaves contestId null, and the formatted text then shows "null" in its
        // place.
        contestId = getIntent().getStringExtra("data");
        TextView contestText = findViewById(R.id.tvContest);
        contestText.setText(getString(R.string.contest_id, contestId));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
