/*
 * Replaces a TextView's measured height with one computed from an estimated row count. onMeasure
 * lets the superclass measure first. Once a text layout exists, it keeps the measured width and
 * sets the height to measureTextHeight's result plus the compound top and bottom paddings,
 * ignoring the height spec. The estimate reads the screen width and the parent's horizontal
 * padding through casts, so the view needs an Activity context and a LinearLayout parent.
 */
package com.nordaza.code.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.DisplayUtil;

public class AutoHeightTextView extends TextView{

    private Context context = null;

    public AutoHeightTextView(Context context) {
        super(context);
        this.context = context;
    }

    public AutoHeightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AutoHeightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }


    //根据文字行数重新计算高度
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(getLayout() != null){
        int height = (int) Math.ceil(measureTextHeight(getText().toString()))
                + getCompoundPaddingTop() + getCompoundPaddingBottom();
            // The computed height is already in pixels and becomes the measured height as is.
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }
    /**
     * Rows are the text width over the free width, rounded up, plus one, plus the count of
     * newline-split pieces. Free width is the screen width minus 200 and the parent paddings. For
     * example, 900px of single-line text with 880px free gives 2 + 1 + 1 = 4 rows, each descent
     * minus ascent tall. Text that CheckUtil.isEmpty reports as empty is swapped for a newline so
     * it still yields a height.
     */
    private float measureTextHeight(String text) {
        if(CheckUtil.isEmpty(text)){
            text = "\n";
        }
        //屏幕宽减去200
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        float screen_width = display.getWidth() - 200;

        //父布局左内边距
        float parent_width = ((LinearLayout)this.getParent()).getPaddingLeft();
        //父布局右内边距
        float parent_width2 = ((LinearLayout)this.getParent()).getPaddingRight();
        //获取被分成的行数
        int row_num = (int) Math.ceil(
                (float)getPaint().measureText(text)
                        / (screen_width - parent_width - parent_width2)) + 1;
        //获取自己加上被分成的有行数
        row_num += text.split("\\n").length;

        //设定高度
        return row_num * (getPaint().getFontMetrics().descent
                - getPaint().getFontMetrics().ascent);
    }

}
