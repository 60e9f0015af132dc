package com.nordaza.code.activity.homework.widget.imgline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.nordaza.code.model.homework.LineEntity;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文连线-连线层: lies over the list of a matching question and draws its lines, each from the
 * left (parent) point to the right (son) point in its own colour; a line whose colour is not set
 * is drawn light blue, the colour of a line the user is making.
 */
public class ImgLineWordDrawView extends View {

    private List<LineEntity> xyList = new ArrayList<LineEntity>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImgLineWordDrawView(Context context) {
        this(context, null);
    }

    public ImgLineWordDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // A stroke of 2 dp converted to pixels, e.g. 6 px at density 3.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Draws exactly the given lines. The list is copied, so the caller may clear and refill its
     * own list afterwards.
     */
    public void setPainXYList(List<LineEntity> lines) {
        // A fresh list, so the caller's list is never the one drawn. getXyList hands out this new
        // list.
        xyList = new ArrayList<LineEntity>();
        if (lines != null) {
            xyList.addAll(lines);
        }
        invalidate();
    }

    /**
     * The same lines with new end points, after a scroll measured them again.
     */
    public void replaceLines(List<LineEntity> lines) {
        setPainXYList(lines);
    }

    /**
     * Adds one line, drawn at once.
     */
    public void setPaintLineList(LineEntity line) {
        // The line object itself is kept, not copied, so shiftLinesY also moves the caller's
        // object.
        xyList.add(line);
        invalidate();
    }

    /**
     * Removes the lines that join the same two list positions as the given one.
     */
    public void removeLine(LineEntity line) {
        // Walks backwards so that a removal does not skip the next item. Every match is removed,
        // not only the first.
        for (int i = xyList.size() - 1; i >= 0; i--) {
            if (xyList.get(i).getParentPosition() == line.getParentPosition()
                    && xyList.get(i).getSonPosition() == line.getSonPosition()) {
                xyList.remove(i);
            }
        }
        invalidate();
    }

    /**
     * The lines now drawn; later adds and removes change this same list.
     */
    public List<LineEntity> getXyList() {
        return xyList;
    }

    /**
     * Moves every line with the list content: a scroll of dy pixels up moves the lines dy up.
     */
    public void shiftLinesY(int dy) {
        for (LineEntity line : xyList) {
            // Example: leftY 300 and a scroll of dy 40 give 260. A negative dy moves the lines
            // down.
            line.setLeftY(line.getLeftY() - dy);
            line.setRightY(line.getRightY() - dy);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (LineEntity line : xyList) {
            // Colour 0 counts as unset, so a fully transparent line is drawn light blue.
            paint.setColor(line.getLineColor() != 0 ? line.getLineColor()
                    : getResources().getColor(R.color.light_blue));
            canvas.drawLine(line.getLeftX(), line.getLeftY(), line.getRightX(), line.getRightY(), paint);
        }
    }
}
