/*
 * Turns raw touch events on a view into higher-level callbacks: single and double taps, long
 * presses, finger down and up, vertical drags along the left or right edge, and horizontal drags
 * in the middle. onTouch passes each event to a tap GestureDetector and, only when that does not
 * consume it, to a scroll GestureDetector. An ACTION_UP that neither consumes is reported as onUp.
 * Nothing is reported until setListener is called, and the long-press, double-tap and scroll
 * callbacks also need its enabled flag to be true.
 */
package com.quavevik.widget;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class ListTouchHandler{
	// const
	public static final int ZONE_LEFT   = 0;
	public static final int ZONE_CENTER = 1;
	public static final int ZONE_RIGHT  = 2;
	// listener
	public interface OnGestureListener{
		void onLongPress2();
		void onDoubleTap2();
		void onDown2(MotionEvent e);
		void onUp();
		void onSingleTap();
		void onLeftEdgeScroll(float distance);
		void onRightEdgeScroll(float distance);
		void onHorizontalScroll(float distance);
	}
	private OnGestureListener listener;
	private boolean enabled;
	private View view = null;
	private View listView = null;

	private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (listener != null)
				listener.onSingleTap();
			return true;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			if (listener != null && enabled)
				listener.onLongPress2();
		}
	}
	
	private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
		
		/**
		 * True from each onDown until the first onScroll, so onDown2 is sent once more, with the
		 * first moving event, in each gesture.
		 */
		private boolean scrolling = false;
		
		@Override
		public boolean onDown(MotionEvent event) {
			scrolling = true;
			listener.onDown2(event);
			return super.onDown(event);
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (listener != null && enabled && e1 != null && e2 != null) {
				if (scrolling) {
					listener.onDown2(e2);
					scrolling = false;
				}
				float x1 = e1.getX();
				float y1 = e1.getY();
				int w = view.getWidth(); 
				int h = view.getHeight();
				// A drag counts as vertical when its vertical distance is more than half the
				// horizontal one. Vertical drags starting in the right or left fifth of the view
				// report (start y minus current y) / height, positive when moving up. For example,
				// height 2000 and a move from y 1200 to 1000 give 0.1.
				if (Math.abs(e2.getY(0)-y1)*2.0f > Math.abs(e2.getX(0)-x1)) {
					if (x1 > w*4.0*0.2) {
						listener.onRightEdgeScroll((y1-e2.getY(0))/h);
					} else if (x1 < w*0.2) {
						listener.onLeftEdgeScroll((y1-e2.getY(0))/h);
					}
				}else if(((Math.abs(e2.getX(0)-x1)) > (Math.abs(e2.getY(0)-y1)*2.0)) 
						&& ((w/5.0) < x1 && x1 < ((w*4.0)/5.0))){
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
	        	listener.onDoubleTap2();
	        return super.onDoubleTap(event);
	    }
    }

	public GestureDetector scrollDetector;
	public GestureDetector tapDetector;

	// constructor
	public ListTouchHandler(View v){
		this.view = v;
		scrollDetector = new GestureDetector(new ScrollGestureListener());
		tapDetector = new GestureDetector(new TapGestureListener());
	}

	// handle touch event
	public boolean onTouch(MotionEvent event){
		int action;
		if(listener == null) return false;
		if (listView != null) {
			int[] location = new int[2]; 
			listView.getLocationOnScreen(location);
			Rect r = new Rect(location[0], location[1], 
					location[0] + listView.getWidth(), 
					location[1] + listView.getHeight());
			if (r.contains((int)event.getX(), (int)event.getY())) {
				((ListView)listView).requestDisallowInterceptTouchEvent(true);
				return false;
			}
		}
		action = event.getAction() & MotionEvent.ACTION_MASK;
		if (tapDetector.onTouchEvent(event)) {
			return true;
		} else if (scrollDetector.onTouchEvent(event)) {
			return true;
		} else {
			switch(action) {
			case MotionEvent.ACTION_UP:
				listener.onUp();
				break;
			default:
				break;
			}
			return false;
		}
	}
	// setter for listener
	public void setListener(OnGestureListener listener, boolean enabled) {
		this.listener = listener;
		this.enabled = enabled;
	}
}
