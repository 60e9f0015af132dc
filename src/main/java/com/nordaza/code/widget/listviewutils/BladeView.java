/*
 * Draws a vertical A to Z strip and turns touches into letter picks. onTouchEvent maps the touch's
 * Y to one of 26 equal rows, stores that row in choose and calls the listener only when the row
 * changes. onDraw reads choose to paint that letter in the highlight color. Lifting or cancelling
 * the touch resets choose to -1 and redraws.
 */
package com.nordaza.code.widget.listviewutils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条: the letters A to Z from top to bottom; touching or sliding over a letter reports it
 * once to the OnItemClickListener.
 */
public class BladeView extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnItemClickListener onItemClickListener;
    /**
     * Index of the highlighted letter, or -1 for none; it also keeps the same letter from being
     * reported twice in a row.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BladeView(Context context) {
        this(context, null);
    }

    public BladeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal row. With a height of 520 px a row is 20 px, and A's baseline
        // sits at 16, which is 20% above the row's bottom.
        float itemHeight = (float) getHeight() / LETTERS.length;
        paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.rgb(36, 173, 222) : Color.DKGRAY);
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scales Y to a row: y 130 on a 520 px view gives 6.5, cut to 6, which is G. A Y slightly
        // above the top also truncates to 0.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(LETTERS[index]);
                    }
                    invalidate();
                }
                return true;
            // Up, cancel and any other action clear the highlight; returning true keeps the
            // gesture's later events coming to this view.
            default:
                choose = -1;
                invalidate();
                return true;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String s);
    }
}
