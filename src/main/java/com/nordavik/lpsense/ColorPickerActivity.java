/*
 * Shows three seek bars for red, green and blue, with a preview swatch painted from all three. The
 * incoming colour sets the bars before the listeners are attached, and one explicit change call
 * paints the first preview. The OK button returns the bars as hex pairs.
 */
package com.nordavik.lpsense;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

/**
 * Lets the user set a colour's red, green and blue parts. Opens on the "color" extra (RRGGBB) and
 * returns it in the same extra as "RR GG BB".
 */
public final class ColorPickerActivity extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private SeekBar red;
    private SeekBar green;
    private SeekBar blue;
    private View preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_picker);
        preview = findViewById(R.id.preview);
        red = (SeekBar) findViewById(R.id.red);
        green = (SeekBar) findViewById(R.id.green);
        blue = (SeekBar) findViewById(R.id.blue);
        int color = 0;
        try {
            // A missing extra makes parseInt(null) throw. A value above 7FFFFFFF overflows int and
            // also throws, so both cases start from black. For example, "FF8000" gives red 255,
            // green 128 and blue 0.
            color = Integer.parseInt(getIntent().getStringExtra("color"), 16);
        } catch (Exception e) {
            // no colour or not hex: start from black
        }
        red.setProgress(Color.red(color));
        green.setProgress(Color.green(color));
        blue.setProgress(Color.blue(color));
        red.setOnSeekBarChangeListener(this);
        green.setOnSeekBarChangeListener(this);
        blue.setOnSeekBarChangeListener(this);
        // setProgress ran before any listener was set, so the preview is painted here once by
        // hand.
        onProgressChanged(red, red.getProgress(), false);
        findViewById(R.id.ok).setOnClickListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores which bar moved and repaints from all three.
        preview.setBackgroundColor(Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View view) {
        // Red 255, green 128 and blue 0 give "FF 80 00".
        String color = String.format("%02X %02X %02X", red.getProgress(), green.getProgress(), blue.getProgress());
        setResult(RESULT_OK, new Intent().putExtra("color", color));
        finish();
    }
}
