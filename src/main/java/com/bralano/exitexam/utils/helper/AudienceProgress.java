package com.bralano.exitexam.utils.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that shows a share: the grey track is the maximum and the coloured arc, drawn clockwise
 * from the top, is the current progress (for example 14 of 20 correct answers fills 70% of it).
 * The percentage is written in the middle.
 */
public class AudienceProgress extends View {
    protected final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    protected int maxProgress = 100;
    protected int currentProgress = 0;

    public AudienceProgress(Context context) {
        super(context);
        init(context);
    }

    public AudienceProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudienceProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Sets up the paints; the stroke width follows the screen density.
     */
    public void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(8 * density);
        trackPaint.setColor(Color.parseColor("#FFE0E0E0"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(8 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#FF1B8A3A"));
        textPaint.setColor(Color.parseColor("#FF212121"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
        invalidate();
    }

    /**
     * The filled share in percent, rounded; 0 when the maximum is 0.
     */
    public int getPercent() {
        return Math.round(share() * 100);
    }

    /** The filled share of the ring, 0 to 1; 0 when the maximum is 0. */
    private float share() {
        return maxProgress <= 0 ? 0 : Math.max(0, Math.min(currentProgress, maxProgress)) / (float) maxProgress;
    }

    /** The text written in the middle of the ring. */
    protected String label() {
        return getPercent() + "%";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = trackPaint.getStrokeWidth();
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        oval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        canvas.drawArc(oval, -90, 360f * share(), false, progressPaint);
        float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(label(), cx, textY, textPaint);
    }
}
