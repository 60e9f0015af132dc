/*
 * Builds a pull-up loading footer that wraps an inflated layout and switches between a hint text
 * and a progress view. The caller drives it through setState with STATE_NORMAL, STATE_READY or
 * STATE_LOADING. setBottomMargin changes the gap below the footer, and hideFooter and showFooter
 * collapse and restore its height. showHint and showLoading toggle the same two views directly,
 * using GONE rather than INVISIBLE, and leave the stored state unchanged.
 */
package com.nordaza.code.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.ktslib.R;

/**
 * Describe:上拉加载的footer
 */

public class LoadMoreFooterView extends LinearLayout {
    public static final int	STATE_NORMAL = 0;
    public static final int	STATE_READY = 1;
    public static final int	STATE_LOADING = 2;

    private View footerView;
    private View progressBar;
    private TextView hintText;

    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;

    private final int rotateDuration = 180;

    /**
     * Last state applied by setState. Because it starts at STATE_NORMAL, a first call with
     * STATE_NORMAL returns early and the layout's initial hint text stays.
     */
    private int state = STATE_NORMAL;


    public LoadMoreFooterView(Context context) {
        super(context);
        initView(context);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }



    private void initView(Context context) {
        // With a null root the inflated view gets no layout params, so explicit
        // match-parent/wrap-content params are set next. The margin and height methods below cast
        // those params to LinearLayout.LayoutParams.
        footerView = LayoutInflater.from(context).inflate(
                R.layout.xfooter_view, null);
        footerView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footerView);

        progressBar = footerView.findViewById(R.id.footer_progressbar);
        hintText = (TextView) footerView.findViewById(R.id.footer_hint_text);

        rotateUpAnimation = new RotateAnimation(0.0f, 180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);

        rotateUpAnimation.setDuration(rotateDuration);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateDownAnimation.setDuration(rotateDuration);
        rotateDownAnimation.setFillAfter(true);

    }


    /**
     * Repeating the current state does nothing. LOADING shows the progress view and makes the hint
     * INVISIBLE, so the hint keeps its space; any other value shows the hint. Only NORMAL and
     * READY change the text, so LOADING keeps the last hint. Unknown values fall through the
     * switch and are still stored.
     */
    public void setState(int state) {
        if (state == this.state)
            return;
        if(state == STATE_LOADING){
            progressBar.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.INVISIBLE);
        }else{
            hintText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        switch (state) {
            case STATE_NORMAL:
                hintText.setText(R.string.footer_hint_load_normal);
                break;
            case STATE_READY:
                if (this.state != STATE_READY) {
                    hintText.setText(R.string.footer_hint_load_ready);
                }
                break;
            case STATE_LOADING:
                break;
            default:
        }

        this.state = state;
    }

    /**
     * A negative height leaves the margin unchanged, while 0 removes it.
     */
    public void setBottomMargin(int height) {
        if (height < 0)
            return;
        LayoutParams lp = (LayoutParams) footerView
                .getLayoutParams();
        lp.bottomMargin = height;
        footerView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) footerView
                .getLayoutParams();
        return lp.bottomMargin;
    }

    /** normal status */
    public void showHint(){
        hintText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /** loading status */
    public void showLoading(){
        hintText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Collapses the footer by setting the inner view's height to 0, not by changing visibility.
     * showFooter undoes this with WRAP_CONTENT.
     */
    public void hideFooter(){
        LayoutParams lp = (LayoutParams) footerView
                .getLayoutParams();
        lp.height = 0;
        footerView.setLayoutParams(lp);
    }

    public void showFooter(){
        LayoutParams lp = (LayoutParams) footerView
                .getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        footerView.setLayoutParams(lp);
    }
}
