package com.bralano.exitexam.utils.helper;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * The question countdown ring: the arc shrinks from full (max) to empty as the current progress,
 * the seconds left, counts down, and the seconds are written in the middle.
 */
public class CircleTimer extends AudienceProgress {

    public CircleTimer(Context context) {
        this(context, null);
    }

    public CircleTimer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTimer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setColor(Color.parseColor("#33FFFFFF"));
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14 * density);
        currentProgress = 100;
    }

    /**
     * Colour of the arc.
     */
    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    /**
     * Colours of the arc and of the seconds written in the middle, set together (for example
     * both red in the last seconds).
     */
    public void setTimerColors(int progressColor, int textColor) {
        progressPaint.setColor(progressColor);
        textPaint.setColor(textColor);
        invalidate();
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public int getProgressColor() {
        return progressPaint.getColor();
    }

    @Override
    protected String label() {
        return String.valueOf(currentProgress);
    }
}
