/*
 * Turns touch events into tap, long-press, double-tap, scroll-start, edge-drag and horizontal-drag
 * callbacks, measuring drags against the screen size from DeviceUtils rather than against a view.
 * onTouch feeds a tap detector first. If it does not consume the event, multi-pointer events may
 * go to scaleDetector when one is set, then to the scroll detector, and an unconsumed ACTION_UP
 * becomes onUp. setListener must be called before any event is handled.
 */
package com.quavevik.widget;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.quavevik.util.DeviceUtils;

public class ScaleTouchHandler{
	// const
	public static final int ZONE_LEFT   = 0;
	public static final int ZONE_CENTER = 1;
	public static final int ZONE_RIGHT  = 2;
	private boolean enabled;
	private GestureDetectorCompat scrollDetector;
	private GestureDetectorCompat tapDetector;
	private ScaleGestureDetector scaleDetector;
	private Context context;
	// listener
	public interface OnScaleTouchListener{

		void onLongPress3();
		void onDoubleTap3();
		void onScrollStart();
		void onUp();
		void onSingleTap();
		void onLeftEdgeScroll(float distance);
		void onRightEdgeScroll(float distance);
		void onHorizontalScroll(float distance);
	}
	private OnScaleTouchListener listener;
	
	private class ScaleTapListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (listener != null)
				listener.onSingleTap();
			return true;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			if (listener != null && enabled)
				listener.onLongPress3();
		}
	}

	private class ScaleScrollListener extends GestureDetector.SimpleOnGestureListener {
		
		/**
		 * Set on each onDown and cleared by the first onScroll, so onScrollStart fires once per
		 * drag.
		 */
		private boolean scrolling = false;
		
		@Override
		public boolean onDown(MotionEvent event) {
			scrolling = true;
			return super.onDown(event);
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (listener != null && enabled && e1 != null && e2 != null) {
				if (scrolling) {
					listener.onScrollStart();
					scrolling = false;
				}
				float x1 = e1.getX();
				float y1 = e1.getY();
				int w = DeviceUtils.getScreenWidth(context); 
				int h = DeviceUtils.getScreenHeight(context);
				// A drag is vertical when its vertical distance is over half the horizontal one.
				// Those starting in the right or left fifth of the screen report (start y minus
				// current y) / screen height, giving 0.1 for a 200 pixel upward drag on a 2000
				// pixel screen.
				if (Math.abs(e2.getY(0)-y1)*2.0f > Math.abs(e2.getX(0)-x1)) {
					if (x1 > w*4.0/5.0) {
						listener.onRightEdgeScroll((y1-e2.getY(0))/h);
					} else if (x1 < w/5.0) {
						listener.onLeftEdgeScroll((y1-e2.getY(0))/h);
					}
				}else if(Math.abs(e2.getX(0)-x1)*2.0 > Math.abs(e2.getY(0)-y1)){
					if((x1-e2.getX(0))>0){
						if(x1>e2.getX(0)){
							listener.onHorizontalScroll((distanceX)/w);
						} else{
							listener.onHorizontalScroll((-(distanceX))/w);
						}
					}else{
						if(x1>e2.getX(0)){
							listener.onHorizontalScroll(-(distanceX)/w);
						}else{
							listener.onHorizontalScroll((distanceX)/w);
						}
					}
				}
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		
		@Override
	    public boolean onDoubleTap(MotionEvent event) {
			if (listener != null && enabled)
	        	listener.onDoubleTap3();
	        return super.onDoubleTap(event);
	    }
    }
	

	
	// constructor
	public ScaleTouchHandler(Context ctx) {
		this.context = ctx;
		scrollDetector = new GestureDetectorCompat(context, new ScaleScrollListener());
		tapDetector = new GestureDetectorCompat(context, new ScaleTapListener());
	}
	// handle touch event
	public boolean onTouch(MotionEvent event){
		int action;
		boolean result = false;
		if(listener == null) 
			return result;
		
		if (tapDetector.onTouchEvent(event)) {
			result = true;
		} else {
			if(event.getPointerCount() > 1){
				try{
					// The catch prints and swallows any exception from the scale detector, letting
					// the event continue to the scroll detector.
					if(scaleDetector != null && scaleDetector.onTouchEvent(event))
						return true;
				} catch(Exception e){
					e.printStackTrace();
				}
			}
			if (scrollDetector.onTouchEvent(event)) {
				result = true;
			} else {
				action = event.getAction() & MotionEvent.ACTION_MASK;
				switch(action) {
				case MotionEvent.ACTION_UP:
					listener.onUp();
					break;
				default:
					break;
				}
			}
		}
		return result;
	}
	// setter for listener
	public void setListener(OnScaleTouchListener listener, boolean enabled) {
		this.listener = listener;
		this.enabled = enabled;
	}
}
