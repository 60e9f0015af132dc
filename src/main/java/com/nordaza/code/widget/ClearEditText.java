/*
 * Keeps the clear icon's visibility in step with focus and text from two places, the text watcher
 * and onFocusChanged. Both go through setClearIconVisible, which swaps only the right compound
 * drawable. onTouchEvent treats a release over that icon as a clear request and still passes the
 * event on to EditText.
 */
package com.nordaza.code.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框: while it has focus and text, a clear icon shows at its right end; tapping the
 * icon empties the field. The icon is the right compound drawable, or the system's clear icon.
 */
public class ClearEditText extends EditText {

    /**
     * The icon to show; it is held here so it survives while it is removed from the compound
     * drawables.
     */
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Index 2 is the right drawable from the XML attributes; init runs after super in every
        // constructor, so those attributes are already applied.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            int size = (int) (24 * getResources().getDisplayMetrics().density);
            // setCompoundDrawables draws a drawable within its own bounds, so the fallback icon
            // gets 24dp square bounds, which is 48px at density 2.
            clearDrawable.setBounds(0, 0, size, size);
        }
        // The icon starts hidden even when the field already has text, until focus or an edit
        // shows it.
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearIconVisible(hasFocus() && s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Follows focus here rather than through an OnFocusChangeListener, which the screens set.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && getText().length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checking the current right drawable means a tap clears the field only while the icon is
        // shown.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The icon lies between where the total right padding begins (that padding includes
            // the drawable and its gap) and the plain right padding.
            boolean onIcon = event.getX() > getWidth() - getTotalPaddingRight()
                    && event.getX() < getWidth() - getPaddingRight();
            if (onIcon) {
                // Emptying the text fires the watcher, which hides the icon again.
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are passed back unchanged.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }
}
