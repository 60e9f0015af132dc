package com.nordaza.code.model.homework;

/**
 * One line of a matching question: from the left (parent) point to the right (son) point, in the
 * draw view's coordinates. parentPosition and sonPosition are the adapter positions of the two
 * ends; isResetXY says which ends were off screen when measured (-1 none, 0 parent, 1 son,
 * 2 both). lineColor is 0 until a colour is set.
 */
public class LineEntity {
    /**
     * Coordinates start at 0 until the line is measured.
     */
    private int leftX = 0;
    private int leftY = 0;
    private int rightX = 0;
    private int rightY = 0;
    /**
     * 0 means no colour set yet; as an ARGB value 0 is also fully transparent.
     */
    private int lineColor = 0;
    /**
     * -1 until the left end is tied to an adapter position; sonPosition uses the same rule.
     */
    private int parentPosition = -1;
    private int sonPosition = -1;
    /**
     * -1 means neither end was off screen when measured; 0, 1 and 2 name the ends that were.
     */
    private int isResetXY = -1;

    public LineEntity() {
    }

    /**
     * Leaves both positions and isResetXY at -1.
     */
    public LineEntity(int leftX, int leftY, int rightX, int rightY, int lineColor) {
        this.leftX = leftX;
        this.leftY = leftY;
        this.rightX = rightX;
        this.rightY = rightY;
        this.lineColor = lineColor;
    }

    public int getLeftX() {
        return leftX;
    }

    public void setLeftX(int leftX) {
        this.leftX = leftX;
    }

    public int getLeftY() {
        return leftY;
    }

    public void setLeftY(int leftY) {
        this.leftY = leftY;
    }

    public int getRightX() {
        return rightX;
    }

    public void setRightX(int rightX) {
        this.rightX = rightX;
    }

    public int getRightY() {
        return rightY;
    }

    public void setRightY(int rightY) {
        this.rightY = rightY;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public int getParentPosition() {
        return parentPosition;
    }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }

    public int getSonPosition() {
        return sonPosition;
    }

    public void setSonPosition(int sonPosition) {
        this.sonPosition = sonPosition;
    }

    public int getIsResetXY() {
        return isResetXY;
    }

    public void setIsResetXY(int isResetXY) {
        this.isResetXY = isResetXY;
    }
}
