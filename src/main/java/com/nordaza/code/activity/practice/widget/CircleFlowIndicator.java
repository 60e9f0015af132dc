/*
 * Draws a row of count circles in the inactive paint and one circle in the active paint over them,
 * marking the current page of a bound HScrollView. The active circle sits at mSelectedPage when
 * snap is set, and otherwise at the fractional mRunCoeff, which onPageScrolled fills from position
 * plus offset. The scroll and selection callbacks switch snap and store positions, then invalidate
 * so onDraw recomputes centres from mRadius and mSpacing. Radii, spacing, colours and fill or
 * stroke styles come from XML attributes, and onMeasure sizes the view from the same count, radius
 * and spacing.
 */
package com.nordaza.code.activity.practice.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.widget.FlowIndicator;
import com.nordaza.code.widget.HScrollView;
import com.nordaza.ktslib.R;

public class CircleFlowIndicator extends View implements Animation.AnimationListener, FlowIndicator {
    private static final int STYLE_STROKE = 0;
    private static final int STYLE_FILL = 1;

    /**
     * mRadius places the circles and sizes the view; the drawn radii can be smaller, because
     * setupPaints trims half a stroke width from each stroked circle so its outline stays inside
     * mRadius.
     */
    private float mRadius = 16;
    private float mInactiveRadius = 12;
    private float mActiveRadius = 14;
    private float mSpacing = 16;

    private float mDefaultRadius = 8;

    private int mFadeOutDelay;

    private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Fractional page position, for example 1.25 when scrolled a quarter of the way from page 1 to
     * page 2.
     */
    private float mRunCoeff = 0;
    private int mSelectedPage = 0;

    private FadeOutTask mFadeOutTask;

    private HScrollView mViewFlow;
    private int mScrollWidth = 0;
    public Animation.AnimationListener animationListener = this;
    private Animation fadeOutAnimation;
    private boolean centered = false;
    private int count = 2;
    /**
     * When true the active circle jumps to mSelectedPage; when false it follows mRunCoeff.
     */
    private boolean snap = false;
    private int mDefaultActiveColor = -14373410;
    private int mDefaultInactiveColor = -1;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setup & customization
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);

        final int orientation = typedArray.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL);
        final int activeColor = typedArray.getColor(R.styleable.CircleFlowIndicator_activeColor, mDefaultActiveColor);
        final int inActiveType = typedArray.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE);
        final int inActiveColor =
                typedArray.getColor(R.styleable.CircleFlowIndicator_inactiveColor, mDefaultInactiveColor);
        mRadius = typedArray.getDimension(R.styleable.CircleFlowIndicator_radius, mDefaultRadius);
        // Both drawn radii start equal to mRadius and must be set before setupPaints, which
        // subtracts the stroke allowance from them.
        mActiveRadius = mRadius;
        mInactiveRadius = mRadius;
        // Spacing defaults to the same 8 as the radius; adding the diameter turns the edge gap
        // into a centre distance, so radius 8 and spacing 8 give mSpacing 24.
        mSpacing = typedArray.getDimension(R.styleable.CircleFlowIndicator_spacing, mDefaultRadius);
        mSpacing += mActiveRadius * 2;
        mFadeOutDelay = typedArray.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
        centered = typedArray.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
        snap = typedArray.getBoolean(R.styleable.CircleFlowIndicator_snap, false);
        setupPaints(activeColor, inActiveColor, orientation, inActiveType);
    }

    /**
     * Keeps the field initial values: mRadius 16, mActiveRadius 14, mInactiveRadius 12 and
     * mSpacing 16, with no diameter added.
     */
    public CircleFlowIndicator(Context context) {
        super(context);
        setupPaints(mDefaultActiveColor, mDefaultInactiveColor, STYLE_FILL, STYLE_STROKE);
    }

    /**
     * Sets style and colour for both paints; a stroked circle has its drawn radius shrunk by half
     * a stroke width, where a width of 0 (a hairline) counts as 1/density pixels, so at density 2
     * the radius shrinks by 0.25.
     */
    private void setupPaints(int activeColor, int inactiveColor, int activeType, int inactiveType) {
        switch (inactiveType) {
            case STYLE_FILL:
                mPaintInactive.setStyle(Paint.Style.FILL);
                break;
            default:
                mPaintInactive.setStyle(Paint.Style.STROKE);
                float strokeWidth = mPaintInactive.getStrokeWidth();
                if (strokeWidth == 0) {
                    // this is *inactive*, make sure we leave some room for the border if width is unspecified
                    strokeWidth = 1 / getResources().getDisplayMetrics().density;
                }
                mInactiveRadius -= strokeWidth / 2;
                break;
        }
        mPaintInactive.setColor(inactiveColor);
        mPaintInactive.setAntiAlias(true);

		/* active paint */
        switch (activeType) {
            case STYLE_STROKE:
                mPaintActive.setStyle(Paint.Style.STROKE);
                float strokeWidth = mPaintInactive.getStrokeWidth();
                if (strokeWidth == 0) {
                    // this is *active*, make sure we leave some room for the border if width is unspecified
                    strokeWidth = 1 / getResources().getDisplayMetrics().density;
                }
                mActiveRadius -= strokeWidth / 2;
                break;
            default:
                mPaintActive.setStyle(Paint.Style.FILL);
                break;
        }
        mPaintActive.setColor(activeColor);
        mPaintActive.setAntiAlias(true);
    }

    /**
     * Changes only the field; the new count shows after the next measure and draw pass.
     */
    public void setSetCountNum(int count) {
        this.count = count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int longcount = count;
        // Draw inactive circles
        final int paddingLeft = getPaddingLeft();
        // Centre x of circle i is paddingLeft + mRadius + i * mSpacing; with no padding, radius 8
        // and spacing 24 the centres are 8, 32, 56 and so on.
        for (int iLoop = 0; iLoop < longcount; iLoop++) {
            float cx = paddingLeft + mRadius + (0 + iLoop * mSpacing);
            float cy = getPaddingTop() + mRadius;
            canvas.drawCircle(cx, cy, mInactiveRadius, mPaintInactive);
        }
        // draw selected circle
        float cx = (snap ? mSelectedPage : mScrollWidth != 0 ? mRunCoeff : 0) * mSpacing;
        // The offset cx is in slots times mSpacing: mSelectedPage when snapping, mRunCoeff when a
        // width is known, else 0; mRunCoeff 1.5 with spacing 24 gives 36, so the centre is 44,
        // halfway between the second and third circles.
        canvas.drawCircle(paddingLeft + cx + 0 + mRadius, getPaddingTop() + mRadius, mActiveRadius, mPaintActive);
    }

    /**
     * Any nonzero offset, or position 1 even at rest, counts as moving: snap goes off and the
     * circle follows position + offset. A zero offset at any other position turns snap on and
     * redraws at mSelectedPage.
     */
    public void onPageScrolled(int position, float offset, int i2) {
        if (position == 1 || offset != 0) {
            snap = false;
            mRunCoeff = position + offset;
            onScrolled(mSelectedPage, 0, 0, 0);
        } else {
            snap = true;
            invalidate();
        }
    }

    @Override
    public void onPageSelected(View mViewFlow, int position) {
        mSelectedPage = position;
        // Outside snap mode the position comes from scroll callbacks, so a selection alone does
        // not redraw.
        if (snap) {
            resetFadeOut();
            invalidate();
        }
    }

    @Override
    public void setViewFlow(HScrollView view) {
        resetFadeOut();
        mViewFlow = view;
        // The width read here is 0 if the view has not been laid out yet; onScrolled reads it
        // again.
        mScrollWidth = mViewFlow.getWidth();
        invalidate();
    }

    /************Indicator Configuration************/

    @Override
    public void onScrolled(int l, int t, int oldl, int oldt) {
        // The width is refreshed only when CheckUtil reports a bound view.
        if (!CheckUtil.isEmpty(mViewFlow)) {
            mScrollWidth = mViewFlow.getWidth();
        }
        if (!snap) {
            resetFadeOut();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * EXACTLY takes the given size; otherwise the width is both paddings + 2 * mRadius + (count -
     * 1) * mSpacing, capped by an AT_MOST limit, so no padding, 2 circles, radius 8 and spacing 24
     * give 16 + 24 = 40.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // We want to grow with the number of circles
            int count = this.count;
            result = (int) (getPaddingLeft() + getPaddingRight() + 2 * mRadius + (count - 1) * mSpacing);
            // Respect AT_MOST value if that was what is called for by
            // measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Outside EXACTLY the height is the diameter plus both paddings plus one extra pixel,
     * truncated to int; radius 8 with no padding gives 17, capped by an AT_MOST limit.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == View.MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Measure the height
            result = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
            // Respect AT_MOST value if that was what is called for by
            // measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Recolours the active circle whatever its paint style; setStrokeColor below recolours the
     * inactive ones.
     */
    public void setFillColor(int color) {
        mPaintActive.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        mPaintInactive.setColor(color);
        invalidate();
    }

    /************Animation************/
    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    private void resetFadeOut() {
    }

    /************Async Tasking************/
    private class FadeOutTask extends AsyncTask<Void, Void, Void> {
        private int mCounter = 0;
        private boolean mRunning = true;

        public void reset() {
            mCounter = 0;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sleeps 1 ms per count until mCounter reaches mFadeOutDelay; an interruption is
            // printed and the loop goes on.
            while (mRunning) {
                try {
                    Thread.sleep(1);
                    mCounter++;
                    if (mCounter == mFadeOutDelay) {
                        mRunning = false;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the wait and fades the whole indicator out with the
            // platform fade_out animation, reporting to animationListener.
            fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
            fadeOutAnimation.setAnimationListener(animationListener);
            startAnimation(fadeOutAnimation);
        }
    }

}
