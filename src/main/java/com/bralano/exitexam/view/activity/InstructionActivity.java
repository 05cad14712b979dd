/*
 * Shows the static instructions layout under its title bar, with an up button that acts as the
 * back key.
 */
package com.bralano.exitexam.view.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.bralano.exitexam.R;

/**
 * The how-to-play instructions.
 */
public class InstructionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.instructions);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed, so it leaves the screen the same way the system back
            // key does and starts no other screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
