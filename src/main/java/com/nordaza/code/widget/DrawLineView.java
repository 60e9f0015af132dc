/*
 * Holds a list of line segments and draws them only after setPaintLineShow(true). The colour and
 * scroll offset are captured for each line when addLine is called. Later setDrawLineColor calls
 * therefore affect only new lines, and setiScrollMove shifts the lines that already exist.
 */
package com.nordaza.code.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 连线题的连线层: draws the lines added to it, each in the colour set when it was added. A line
 * keeps the scroll offset it was added at, so later scrolling (setiScrollMove) moves it with the
 * content.
 */
public class DrawLineView extends View {

    /**
     * Each entry is {startX, startY, endX, endY, colour, scroll offset when added}.
     */
    private final List<int[]> lines = new ArrayList<int[]>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int lineColor = 0xFF24ADDE;
    private int scrollMove = 0;
    private boolean showLines = false;

    public DrawLineView(Context context) {
        this(context, null);
    }

    public DrawLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Applies only to lines added afterwards, and does not redraw.
     */
    public void setDrawLineColor(int color) {
        this.lineColor = color;
    }

    public void addLine(int startX, int startY, int endX, int endY) {
        lines.add(new int[]{startX, startY, endX, endY, lineColor, scrollMove});
        invalidate();
    }

    public void clearLines() {
        lines.clear();
        invalidate();
    }

    public void setPaintLineShow(boolean show) {
        this.showLines = show;
        invalidate();
    }

    public void setiScrollMove(int scrollY) {
        this.scrollMove = scrollY;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showLines) {
            return;
        }
        for (int[] line : lines) {
            // A line moves up by how far the scroll has moved since the line was added: a line
            // added at 100 is drawn 60px higher at 160, and scrolling back below 100 moves it
            // down.
            int dy = scrollMove - line[5];
            paint.setColor(line[4]);
            canvas.drawLine(line[0], line[1] - dy, line[2], line[3] - dy, paint);
        }
    }
}
