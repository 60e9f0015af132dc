/*
 * Builds a pull-down refresh header. Its visible part is an inflated layout added at height 0 with
 * bottom gravity. The caller feeds drag distance to setVisibleHeight and compares getVisibleHeight
 * with getHeaderHeight, the full content height, to pick a state. setState moves between
 * STATE_NORMAL, STATE_READY and STATE_LOADING, swapping arrow and progress bar, rotating the arrow
 * and setting the hint text. setRefreshTime only writes the time label.
 */
package com.nordaza.code.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.ktslib.R;

/**
 * Describe:下拉刷新头部View
 */

public class RefreshHeaderView extends LinearLayout {
    public static final int	STATE_NORMAL = 0;
    public static final int	STATE_READY = 1;
    public static final int	STATE_LOADING = 2;

    private RelativeLayout headerContent;
    private LinearLayout headerView;
    private ImageView arrowImage;
    private ProgressBar progressBar;
    private TextView hintText;
    private TextView timeText;

    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;

    private final int rotateDuration = 180;

    private int state = STATE_NORMAL;
    private boolean refreshing;


    public RefreshHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }



    private void initView(Context context) {
        // Height 0 means the header starts fully hidden until setVisibleHeight grows it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
        headerView = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.xheader_view, null);
        addView(headerView, lp);
        setGravity(Gravity.BOTTOM);

        // These lookups search the subtree of this view, so they only find the inflated children
        // because addView ran first.
        headerContent = (RelativeLayout)findViewById(R.id.header_content);
        arrowImage = (ImageView)findViewById(R.id.header_arrow);
        hintText = (TextView)findViewById(R.id.header_hint_text);
        timeText = (TextView)findViewById(R.id.header_hint_time);
        progressBar = (ProgressBar)findViewById(R.id.header_progressbar);

        // The up rotation turns the arrow from 0 to -180 degrees about its centre. fillAfter keeps
        // it flipped after the animation ends, until it is cleared or the down rotation runs.
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);

        rotateUpAnimation.setDuration(rotateDuration);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateDownAnimation.setDuration(rotateDuration);
        rotateDownAnimation.setFillAfter(true);

    }

    public void setState(int state) {
        if (state == this.state && refreshing){
            refreshing = true;
        }else{
            // LOADING clears the arrow's animation before hiding it, so a kept flip does not
            // linger. Every other state brings the arrow back and hides the progress bar.
            if(state == STATE_LOADING){
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }else{
                arrowImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }

            switch (state) {
                case STATE_NORMAL:
                    // Returning from READY animates the arrow back down. Returning from LOADING
                    // only clears it, because the arrow was hidden with its rotation already
                    // removed.
                    if (this.state == STATE_READY) {
                        arrowImage.startAnimation(rotateDownAnimation);
                    }
                    if (this.state == STATE_LOADING) {
                        arrowImage.clearAnimation();
                    }
                    hintText.setText(R.string.header_hint_refresh_normal);
                    break;
                case STATE_READY:
                    // Repeated READY calls neither restart the flip nor reset the text.
                    if (this.state != STATE_READY) {
                        arrowImage.clearAnimation();
                        arrowImage.startAnimation(rotateUpAnimation);
                        hintText.setText(R.string.header_hint_refresh_ready);
                    }
                    break;
                case STATE_LOADING:
                    hintText.setText(R.string.header_hint_refresh_loading);
                    break;
                default:
            }

            this.state = state;
        }

    }

    public void setRefreshTime(String time) {
        timeText.setText(time);
    }

    /**
     * Height of the laid-out content, which is 0 before the first layout pass.
     */
    public int getHeaderHeight() {
        return headerContent.getHeight();
    }

    /**
     * A negative drag height clamps to 0, fully hidden; for example, -15 becomes 0.
     */
    public void setVisibleHeight(int height) {
        if (height < 0)
            height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView
                .getLayoutParams();
        lp.height = height;
        headerView.setLayoutParams(lp);
    }

    /**
     * Actual laid-out height, which can lag behind setVisibleHeight until the next layout pass.
     */
    public int getVisibleHeight() {
        return headerView.getHeight();
    }
}
