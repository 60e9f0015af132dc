package com.nordaza.code.base;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.ktslib.R;

/**
 * An activity whose content sits under the app's title bar: a left (back) button, a centre title
 * and a right button of text or image. The bar shows once any of its parts is set; subclasses set
 * them in initTitleBar, which runs when the content view is set.
 */
public abstract class TitleBarActivity extends Activity {

    /** The root of the content set by the setContentView family. */
    protected View contentView;
    /**
     * These views are null until a content view is set, and stay null when the layout lacks them.
     * Every setter checks them before use.
     */
    private View titleBar;
    private TextView leftText;
    private TextView centerText;
    private TextView rightText;
    private ImageView rightImage;

    protected abstract void initTitleBar();

    protected void onInitData() {
    }

    /** The layout under the title bar. */
    @Override
    public void setContentView(int layoutResID) {
        attachContent(layoutResID, 1f, true);
    }

    /** The layout under the title bar, scaled from the 720-pixel design to this screen. */
    public void setScaledContentViewOnly(int layoutResID) {
        attachContent(layoutResID, Library.widthScale, true);
    }

    /** The layout alone; a title bar it includes itself still works. */
    public void setContentViewPlain(int layoutResID) {
        attachContent(layoutResID, 1f, false);
    }

    private void attachContent(int layoutResID, float scale, boolean withTitleBar) {
        // With a null parent, the layout root's own layout_ attributes are dropped; the content
        // gets new params below.
        View content = View.inflate(this, layoutResID, null);
        if (withTitleBar) {
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            View.inflate(this, R.layout.title_bar, root);
            // Zero height with weight 1 makes the content fill whatever height the title bar
            // leaves.
            root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            content = root;
        }
        // The whole tree gets the same scale, including the title bar when it is added.
        RelayoutViewTool.relayoutViewWithScale(content, scale);
        super.setContentView(content);
        contentView = content;
        // The lookups must follow super.setContentView, because before it findViewById finds
        // nothing. In plain mode a bar is found only if the layout includes one.
        titleBar = findViewById(R.id.title_bar_layout);
        leftText = (TextView) findViewById(R.id.title_left_text);
        centerText = (TextView) findViewById(R.id.title_center_text);
        rightText = (TextView) findViewById(R.id.title_right_text);
        rightImage = (ImageView) findViewById(R.id.title_right_image);
        // By default the left button closes the screen. setLeftClickListener replaces this action.
        if (leftText != null) {
            leftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // This runs after the lookups so the setters reach the views, and it runs again on every
        // setContentView call, followed by onInitData.
        initTitleBar();
        onInitData();
    }

    private void showBar() {
        if (titleBar != null) {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    private static void show(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            if (listener != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    public void setCenterText(String text) {
        if (centerText != null) {
            showBar();
            centerText.setText(text);
        }
    }

    public void setLeftText(String text) {
        if (leftText != null) {
            showBar();
            // This passes a null listener, so the current action stays (finish by default).
            show(leftText, null);
            leftText.setText(text);
        }
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        showBar();
        // Unlike the other setters, this shows the bar even when the layout has no left view.
        show(leftText, listener);
    }

    public void setLeftTextResAndClick(int textRes, View.OnClickListener listener) {
        setLeftText(getString(textRes));
        setLeftClickListener(listener);
    }

    public void setLeftVisible(boolean visible) {
        if (leftText != null) {
            showBar();
            // INVISIBLE, not GONE, so the view keeps its space in the bar.
            leftText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setRightText(String text) {
        if (rightText != null) {
            showBar();
            show(rightText, null);
            rightText.setText(text);
        }
    }

    public void setRightTextAndClick(String text, View.OnClickListener listener) {
        setRightText(text);
        // show runs a second time only to attach the listener. A null listener leaves the previous
        // one in place.
        show(rightText, listener);
    }

    public void setRightImageAndClick(int imageRes, View.OnClickListener listener) {
        if (rightImage != null) {
            showBar();
            rightImage.setImageResource(imageRes);
            show(rightImage, listener);
        }
    }

    public void setRightBackgroundAndClick(int backgroundRes, View.OnClickListener listener) {
        if (rightImage != null) {
            showBar();
            // The image is cleared so that only the background shows.
            rightImage.setImageDrawable(null);
            rightImage.setBackgroundResource(backgroundRes);
            show(rightImage, listener);
        }
    }

    /** A right button of text, with an image beside it unless imageRes is -1. */
    public void setRightImageAndTextClick(int imageRes, int textRes, View.OnClickListener listener) {
        // The text and the image share one listener.
        setRightTextAndClick(getString(textRes), listener);
        // -1 means no image. GONE also drops the image's space, unlike setLeftVisible.
        if (imageRes != -1) {
            setRightImageAndClick(imageRes, listener);
        } else if (rightImage != null) {
            rightImage.setVisibility(View.GONE);
        }
    }

    public void dismissLoadingDialog() {
        DialogManager.getInstance().dismissDialog(true);
    }
}
