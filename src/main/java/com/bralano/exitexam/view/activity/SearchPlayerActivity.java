package com.bralano.exitexam.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bralano.exitexam.R;

/**
 * Search for a random battle opponent; plainest form: its title.
 */
public class SearchPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_player);
    }
}
