/*
 * Turns touch gestures on the video screen into calls on VideoSVGActivity, reached through its
 * static activityContext, which must hold a VideoSVGActivity for the casts to work. onDown marks a
 * new touch, the first scroll of that touch is forwarded to onDown2, and vertical drags that start
 * near a side edge become edge-scroll calls. A confirmed single tap toggles the media controller.
 */
package com.quavevik.highlights;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.quavevik.util.DeviceUtils;

class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    Context context;

    public SwipeGestureListener(Context context) {
        super();
        this.context = context;
    }

    @Override
    public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {

        if(down != null && up != null && down.getPointerCount() <= 1 && up.getPointerCount() > 1) {
        }
        // Flings are never consumed.
        return false;
    }

    private boolean touchActive = false;

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // touchActive is set by onDown and cleared here, so onDown2 gets only the first scroll
        // event of each touch; it is false at every return below, so scrolls are never consumed.
        if (touchActive) {
            ((VideoSVGActivity) VideoSVGActivity.activityContext).gestureListener.onDown2(e2);
            touchActive = false;
        }
        if (e1 == null) {
            return touchActive;
        }
        // A drag counts as vertical when twice its vertical travel exceeds its horizontal travel,
        // measured from the touch start: dx = 100 and dy = 60 gives 120 > 100, so it counts.
        float startX = e1.getX();
        float startY = e1.getY();
        int screenWidth = DeviceUtils.getScreenWidth(context);
        int screenHeight = DeviceUtils.getScreenHeight(context);

        // Vertical scrolls near the right or left edge of the screen
        if (Math.abs(e2.getY(0) - startY) * 2 > Math.abs(e2.getX(0) - startX)) {

            // With a 1080-pixel width, a drag is at the right edge when it began past x = 864 and
            // at the left edge below x = 216. The value passed is the travel since the start over
            // the screen height, positive upward: from y = 1000 to 520 on a 1920-pixel screen
            // gives 0.25.
            if (startX > screenWidth * 4.0 / 5.0) {
                ((VideoSVGActivity) VideoSVGActivity.activityContext).gestureListener.onRightEdgeScroll((startY - e2.getY(0)) / (float)screenHeight);
            } else if (startX < screenWidth / 5.0) {
                ((VideoSVGActivity) VideoSVGActivity.activityContext).gestureListener.onLeftEdgeScroll((startY - e2.getY(0)) / (float)screenHeight);
            }
        }

        return touchActive;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        Log.i("fdsa", ((VideoSVGActivity)VideoSVGActivity.activityContext) + "");
        ((VideoSVGActivity) VideoSVGActivity.activityContext).refreshUi();
        // refreshUi runs first, then the controller flips between visible and invisible; returning
        // true consumes the tap.
        if (((VideoSVGActivity)VideoSVGActivity.activityContext).mediaController.getVisibility() != View.VISIBLE) {
            ((VideoSVGActivity)VideoSVGActivity.activityContext).mediaController.setVisibility(View.VISIBLE);
        } else {
            ((VideoSVGActivity)VideoSVGActivity.activityContext).mediaController.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e1) {
        // Returning true here lets the detector go on to report scrolls and taps for this touch.
        touchActive = true;
        return true;
    }
}
