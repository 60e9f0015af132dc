/*
 * Draws a faint grey full ring and, over it, a round-capped arc whose length is progress over max,
 * coloured by a sweep gradient. The setters only store state and invalidate, and onDraw reads that
 * state. The gradient is built lazily in onDraw and cached as arcPaint's shader, so whatever
 * changes its colours or its centre clears the shader to force a rebuild.
 */
package com.nordaza.code.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条: a ring with an arc from the top, clockwise, for progress / max.
 */
public class AbCircleProgressBar extends View {

    private int max = 100;
    private int progress = 0;
    private int[] arcColors = new int[]{0xFF24ADDE, 0xFF24ADDE};

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public AbCircleProgressBar(Context context) {
        this(context, null);
    }

    public AbCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both strokes are 3dp wide, which is 6px at density 2.
        float ringWidth = 3 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setColor(Color.argb(60, 128, 128, 128));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(ringWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The arc's colours, swept clockwise from the top.
     */
    public void setArcColors(int[] colors) {
        this.arcColors = colors;
        // Dropping the cached shader makes the next onDraw build a gradient from the new colours;
        // colors needs at least two entries, or SweepGradient throws when the arc is drawn.
        arcPaint.setShader(null);
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient's centre depends on the view size, so a resize must rebuild it.
        arcPaint.setShader(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting the oval by half the stroke width keeps the whole stroke inside the padded
        // bounds; a view that is not square draws an ellipse.
        float half = arcPaint.getStrokeWidth() / 2;
        arcRect.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(arcRect, ringPaint);
        // A max of 0 or less (nothing timed yet) leaves only the ring.
        if (max <= 0 || progress <= 0) {
            return;
        }
        if (arcPaint.getShader() == null) {
            SweepGradient gradient = new SweepGradient(arcRect.centerX(), arcRect.centerY(), arcColors, null);
            Matrix matrix = new Matrix();
            // A SweepGradient starts at 3 o'clock, so rotating it by -90 degrees about the centre
            // makes its colours start at the top, where the arc begins.
            matrix.setRotate(-90, arcRect.centerX(), arcRect.centerY());
            gradient.setLocalMatrix(matrix);
            arcPaint.setShader(gradient);
        }
        // Progress above max is capped at a full circle; progress 30 of max 120 sweeps 90 degrees,
        // from the top to 3 o'clock.
        float sweep = 360f * Math.min(progress, max) / max;
        canvas.drawArc(arcRect, -90, sweep, false, arcPaint);
    }
}
