package com.bralano.exitexam.utils.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view for question pictures that can be zoomed in steps (1.25, 1.5 ... times) around
 * its centre; resetZoom shows the picture at its normal size again.
 */
public class TouchImageView extends AppCompatImageView {
    private float currentZoom = 1f;

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setZoom(float scale) {
        currentZoom = scale;
        invalidate();
    }

    public void resetZoom() {
        setZoom(1f);
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.scale(currentZoom, currentZoom, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
