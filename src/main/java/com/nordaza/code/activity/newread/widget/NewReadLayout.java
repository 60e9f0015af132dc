/*
 * A RelativeLayout with no layout behaviour of its own; each constructor forwards to the matching
 * RelativeLayout constructor.
 */
package com.nordaza.code.activity.newread.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class NewReadLayout extends RelativeLayout {

    /**
     * Only the one-argument constructor sets this, so views inflated through the AttributeSet
     * constructors leave it null.
     */
    private Context context = null;

    public NewReadLayout(Context context) {
        super(context);
        this.context = context;
    }

    public NewReadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewReadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
