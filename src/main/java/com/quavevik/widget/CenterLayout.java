/*
 * Lays out children centered in the container, each optionally pushed right and down by its own
 * left and top margin. onMeasure sizes the container to fit the widest and tallest child plus
 * margin and padding. onLayout then places every visible child at the center of the measured size,
 * plus its offsets. checkLayoutParams and generateLayoutParams make sure each added child carries
 * CenterLayoutParams, which both passes cast to. All children share the same center, so they stack
 * on top of one another.
 */
package com.quavevik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

@RemoteViews.RemoteView
public class CenterLayout extends ViewGroup
{
    /**
     * These padding values start at 0 and are separate from the View's own padding set in XML or
     * by setPadding.
     */
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int paddingTop = 0;
    private int paddingBottom = 0;
    private int layoutWidth;
    private int layoutHeight;
    
    public CenterLayout(Context context, AttributeSet attrs, int defStyle) {super(context, attrs, defStyle);}
    public CenterLayout(Context context, AttributeSet attrs) {super(context, attrs);}
    public CenterLayout(Context context){super(context);}
    
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int childCount = getChildCount();
        int maxChildWidth = 0;
        int maxChildHeight = 0;
        // Children are measured before the loop because the loop reads getMeasuredWidth and
        // getMeasuredHeight.
        measureChildren(widthMeasureSpec, heightMeasureSpec); // 测量所有子视图
        // Conventional View measurement code
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                CenterLayoutParams childParam = (CenterLayoutParams) child.getLayoutParams(); // 子视图布局参数
                int childTestWidth = childParam.leftMargin + child.getMeasuredWidth();
                int childTestHeight = childParam.topMargin + child.getMeasuredHeight();
                maxChildWidth = Math.max(maxChildWidth, childTestWidth);
                maxChildHeight = Math.max(maxChildHeight, childTestHeight);
            }
        }
        // Example: one child 100 wide with margin 10 and another 80 wide with margin 0 give 110.
        // resolveSize then caps or replaces that by the parent's spec, so an exact spec of 300
        // yields 300.
        maxChildWidth += paddingLeft + paddingRight;
        maxChildHeight += paddingTop + paddingBottom;
        // Report our final dimensions, incorporating padding.
        setMeasuredDimension(resolveSize(Math.max(maxChildWidth, 
                        getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(maxChildHeight,
                                getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    protected void onLayout(boolean hasChanged, int l, int t, int r, int b)
    {
        int childCount = this.getChildCount();
        int offsetWidth = 0;
        int offsetHeight = 0;
        layoutWidth = getMeasuredWidth() ;
        layoutHeight = getMeasuredHeight();
        for (int i = 0; i < childCount; i++) {
            int childLeft = 0;
            int childTop = 0;
            View child = this.getChildAt(i);
            if (child.getVisibility() != GONE) {
            	CenterLayoutParams childParam =(CenterLayoutParams) child.getLayoutParams();
                offsetWidth = paddingLeft + childParam.leftMargin;
                offsetHeight = paddingTop + childParam.topMargin;
                // A positive declared width is used to find the center, but the child is still
                // laid out with its measured width. MATCH_PARENT and WRAP_CONTENT are negative
                // constants, so they fall through to the measured width. Example: container 300,
                // measured 100 and leftMargin 10 give left 10 + 100 = 110.
                if(childParam.width > 0){
                	childLeft = offsetWidth+ +(int)((layoutWidth - childParam.width)/2.0);
                } else{
                	childLeft = offsetWidth+ +(int)((layoutWidth - child.getMeasuredWidth())/2.0);
                }
                if(childParam.height > 0){
                	childTop = offsetHeight + (int)((layoutHeight - childParam.height)/2.0);
                } else {
                	childTop = offsetHeight + (int)((layoutHeight - child.getMeasuredHeight())/2.0);
                }
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                        childTop + child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p)
    {
        // Returning false for other types makes ViewGroup convert a child's params through
        // generateLayoutParams when the child is added.
        return p instanceof CenterLayoutParams;
    }
    
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) 
    {
        // Only width and height are copied from the source; leftMargin and topMargin start at 0.
        return new CenterLayoutParams(p);
    }


    /**
     * Per-child layout information associated with CenterLayout.
     */
    public static class CenterLayoutParams extends ViewGroup.LayoutParams {
        /**
         * The left margin in pixels of the child. Default is 0.
         */
        public int leftMargin;

        /**
         * The top margin in pixels of the child. Default is 0.
         */
        public int topMargin;

        /**
         * Creates a new set of layout parameters with the specified values.
         *
         * @param width Width of the child
         * @param height Height of the child
         * @param left Left margin of the child
         * @param top Top margin of the child
         */
        public CenterLayoutParams(int width, int height, int left, int top) {
        	super(width, height);
            leftMargin = left;
            topMargin = top;
        }
        public CenterLayoutParams(ViewGroup.LayoutParams source) {
        	super(source);
        }
    }
}
