package com.bralano.exitexam.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bralano.exitexam.R;

/**
 * Levels of the selected category (ApiConstants.selectedCategoryId, selectedLevelMax); plainest form: its title.
 */
public class LevelActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);
    }
}
