/*
 * Binds the sound and vibration switches and the font-size bar to SessionPrefs, writing each
 * change as soon as it happens, with no save step. The bar works in offsets from MIN_FONT_SIZE,
 * and storedFontSize turns the stored string into a clamped starting value. Each time the screen
 * opens, onCreate also replaces the static config with a copy of the current configuration.
 */
package com.bralano.exitexam.view.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.bralano.exitexam.R;

import app.ads.SessionPrefs;

/**
 * Sound and vibration on or off, and the font size of the play screens (stored as a string, 12 to
 * 30, default 18). {@link #config} holds the configuration the settings were made under; the home
 * screen hands it on to its fragments when it resumes.
 */
public class SettingActivity extends AppCompatActivity {
    /**
     * Holds an empty Configuration until this screen is first created.
     */
    public static Configuration config = new Configuration();

    static final int MIN_FONT_SIZE = 12;
    static final int MAX_FONT_SIZE = 30;

    private TextView fontSizeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // A copy is stored, so later changes to the resources' configuration object do not alter
        // it.
        config = new Configuration(getResources().getConfiguration());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.settings);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        SwitchCompat soundSwitch = findViewById(R.id.switchSound);
        SwitchCompat vibrateSwitch = findViewById(R.id.switchVibrate);
        SeekBar fontSizeBar = findViewById(R.id.seekFontSize);
        fontSizeText = findViewById(R.id.tvFontSize);

        soundSwitch.setChecked(SessionPrefs.isSoundEnabled(this));
        vibrateSwitch.setChecked(SessionPrefs.isVibrateEnabled(this));
        soundSwitch.setOnCheckedChangeListener((button, checked) -> SessionPrefs.setSoundEnabled(this, checked));
        vibrateSwitch.setOnCheckedChangeListener((button, checked) -> SessionPrefs.setVibrateEnabled(this, checked));

        int fontSize = storedFontSize();
        // The bar runs from 0 to 18 and maps to sizes 12 to 30; for example, a stored 25 becomes
        // progress 13.
        fontSizeBar.setMax(MAX_FONT_SIZE - MIN_FONT_SIZE);
        // The saved value is set before the listener is attached, so filling in the bar does not
        // write the value back.
        fontSizeBar.setProgress(fontSize - MIN_FONT_SIZE);
        fontSizeText.setText(String.valueOf(fontSize));
        fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every step of a drag is saved at once; for example, progress 6 stores "18".
                String size = String.valueOf(MIN_FONT_SIZE + progress);
                SessionPrefs.setFontSizePref(SettingActivity.this, size);
                fontSizeText.setText(size);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private int storedFontSize() {
        try {
            // Out-of-range numbers are clamped, so "40" gives 30 and "5" gives 12. A null or
            // non-numeric string throws NumberFormatException and gives 18.
            int size = Integer.parseInt(SessionPrefs.getFontSizePref(this));
            return Math.max(MIN_FONT_SIZE, Math.min(MAX_FONT_SIZE, size));
        } catch (NumberFormatException e) {
            return 18;
        }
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
