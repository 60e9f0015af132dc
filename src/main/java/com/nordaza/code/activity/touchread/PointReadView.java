/*
 * Builds one page of the point-read book. It sets the page image as the background of a container
 * sized from TouchReadHSViewAdapter's static screenWidth and pageHeight, then lays a Button over
 * each track's area. Track coordinates are multiplied by those sizes and by the image scale from
 * ImageUtil. Each button carries its track id as its plain tag and its index under
 * R.id.pointreadview. A click reports the index to OnTrackClickListener and then refreshes the
 * highlight, which marks the button whose id matches the activity's buttonIndex track. The
 * adapter's sizes must be set before a page is built.
 */
package com.nordaza.code.activity.touchread;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordaza.code.model.model.TouchBookModel;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ImageUtil;
import com.nordaza.code.util.Log;
import com.nordaza.ktslib.R;

import java.lang.reflect.Field;

public class PointReadView extends LinearLayout implements View.OnClickListener {

    public static String TAG = "PointReadView";

    private TouchReadActivity activity = null;

    private OnTrackClickListener trackListener = null;

    /**
     * Index into activity.readBook's page list. It must be set before buildPage runs, because
     * buildPage reads it immediately.
     */
    private int pageIndex = 0;

    /**
     * Stays null until the first buildPage call. Once it is set, later buildPage calls only
     * refresh the highlight.
     */
    private RelativeLayout pageLayout = null;

    private static final int DEFAULT_OFFSET_X = (int) (0);
    private static final int DEFAULT_OFFSET_Y = (int) (0);

    /**
     * Stays 1.0 when no thumbnail is loaded, so tracks are then placed at unscaled positions.
     */
    private float scale = 1.0f;

    /**
     * Leaves pageIndex at 0 and trackListener null, so this constructor always builds the first
     * page.
     */
    public PointReadView(TouchReadActivity context, AttributeSet attrs) {
        super(context, attrs);
        activity = context;
        buildPage();
    }

    /**
     * Example: "0.25" with screenWidth 1080 gives 270.
     */
    private float scaleWidth(String width) {

        return Float.parseFloat(width) * TouchReadHSViewAdapter.screenWidth;
    }

    /**
     * Scales by pageHeight despite the parameter name, and is used for the up and down
     * coordinates.
     */
    private float scaleHeight(String width) {

        return Float.parseFloat(width) * TouchReadHSViewAdapter.pageHeight;
    }

    public PointReadView(TouchReadActivity context, OnTrackClickListener listener, int index) {
        super(context);
        activity = context;
        this.trackListener = listener;
        pageIndex = index;
        buildPage();
    }

    private void buildPage() {
        if (CheckUtil.isEmpty(pageLayout)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
            pageLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.pointread_viewpager_item, null);
            // The page's getPage value is kept as the tag of the inflated layout.
            pageLayout.setTag(activity.readBook.getPage_list().get(pageIndex).getPage());
            addView(pageLayout, params);
            RelativeLayout pointLayout = new RelativeLayout(activity);
            // The container is fixed to screenWidth × pageHeight and centred within the page by
            // the rule added below.
            RelativeLayout.LayoutParams showParams = new RelativeLayout.LayoutParams((int) TouchReadHSViewAdapter.screenWidth, (int) TouchReadHSViewAdapter.pageHeight);

            if (!CheckUtil.isEmpty(activity.readBook.getPage_list().get(pageIndex).getImg_name())) {
                Log.d("initView 00::", TouchReadHSViewAdapter.pageHeight + activity.getImagePath(pageIndex) + TouchReadHSViewAdapter.screenWidth + ":::" + scale);
                //加载指定像素的图片
                if (!CheckUtil.isEmpty(activity.getThumbnail(activity.getImagePath(pageIndex), (int) TouchReadHSViewAdapter.screenWidth,
                        (int) TouchReadHSViewAdapter.pageHeight))) {
                    // The background and scale are only set when a thumbnail comes back, which
                    // keeps scale at 1.0 otherwise.
                    pointLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), activity.getThumbnail(activity.getImagePath(pageIndex),
                            (int) TouchReadHSViewAdapter.screenWidth, (int) TouchReadHSViewAdapter.pageHeight)
                    ));
                    scale = ImageUtil.getImgScale(false, TouchReadActivity.imagePathPrefix + activity.getImagePath(pageIndex),
                            (int) TouchReadHSViewAdapter.screenWidth, (int) TouchReadHSViewAdapter.pageHeight);
                    Log.d(TAG, "initView 001 show" + "initView 001 show" + activity.getImagePath(pageIndex) + "：：：" + scale);
                }
            }

            showParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            pageLayout.addView(pointLayout, showParams); // 放到小容器

            // 为每个点读区域添加按钮
            int index = 0;
            for (TouchBookModel.PageListBean.TracksBean track : activity.readBook.getPage_list().get(pageIndex).getTracks()) {
                Button pointButton = new Button(activity);

                // Highlights the button whose track id equals the id of track buttonIndex on the
                // activity's current page (activity.pageIndex). The size check keeps buttonIndex
                // inside that page's track list.
                if ((!CheckUtil.isEmpty(activity.getPageItem(activity.pageIndex))) && (!CheckUtil.isEmpty(activity.getPageItem(activity.pageIndex).getTracks()))
                        && (activity.buttonIndex <= activity.getPageItem(activity.pageIndex).getTracks().size() - 1)
                        && ((activity.getPageItem(activity.pageIndex).getTracks().get(activity.buttonIndex).getTrack_id()).compareTo(track.getTrack_id()) == 0)) {
                    pointButton.setBackgroundResource(R.drawable.button_touchread);
                } else {
                    pointButton.setBackgroundResource(0);
                }
                // The plain tag is read by updateTrackButtons to match track ids, and the keyed
                // tag is read by onClick to report the index.
                pointButton.setTag(track.getTrack_id());
                pointButton.setTag(R.id.pointreadview, index);
                pointButton.setOnClickListener(this);

                float tmpLeft = scaleWidth(track.getLeft()) * scale + 0;
                float tmpRight = scaleWidth(track.getRight()) * scale + 0;
                float leftMargin;
                float width;
                // Accepts left and right in either order. Example: left 0.6, right 0.4, width 1000
                // and scale 1 give width 200 and leftMargin 400.
                if (tmpRight > tmpLeft) {
                    width = tmpRight - tmpLeft;
                    leftMargin = tmpLeft;
                } else {
                    width = tmpLeft - tmpRight;
                    leftMargin = tmpRight;
                }
                float tmpTop = scaleHeight(track.getUp()) + 0;
                float topMargin = scale * tmpTop;
                float tmpBottom = scaleHeight(track.getDown()) + 0;
                float bottom = scale * tmpBottom;
                float height;
                // Applies the same ordering to the vertical edges, so the top margin is always the
                // smaller of the two.
                if (bottom > topMargin) {
                    height = bottom - topMargin;
                } else {
                    height = topMargin - bottom;
                    topMargin = bottom;
                }
                Log.w(activity.buttonIndex + "\n" + "PointReadButton" + "setTag:::" + track.getTrack_id() + "::"
                        + leftMargin + "::" + topMargin + "::" + width + "::" + height + "：：：" + scale);

                RelativeLayout.LayoutParams pointParams = new RelativeLayout.LayoutParams(roundToInt(width), roundToInt(height)); // 设置按钮的大小（宽度，高度）
                pointParams.leftMargin = roundToInt(leftMargin); // 设置相对父控件的外边距 左距离
                pointParams.topMargin = roundToInt(topMargin); // 设置相对父控件的外边距 顶距离
                pointLayout.addView(pointButton, pointParams);
                index++;
            }
        } else {
            // Reached only when the page already exists, so the buttons are kept and only their
            // highlight is refreshed.
            updateTrackButtons(pageLayout, activity.buttonIndex);
        }
    }

    public void refreshSelection() {

        // Only the page currently shown by the activity updates its highlight.
        if (activity.pageIndex == pageIndex) {
            updateTrackButtons(pageLayout, activity.buttonIndex);
        }
    }

    /**
     * Rounds half away from zero: 2.5 becomes 3, 2.4 becomes 2 and -2.5 becomes -3.
     */
    private int roundToInt(float par) {
        if (par > 0) {
            return (int) ((par * 10 + 5) / 10);
        } else if (par < 0) {
            return (int) ((par * 10 - 5) / 10);
        } else {
            return 0;
        }
    }

    /**
     * Reads the status bar dimension id by reflection and returns -1 if any step throws.
     */
    public static int getStatusBarHeight(Context context) {
        int result = -1;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public TouchBookModel.PageListBean getPointReadPage() {
        return activity.readBook.getPage_list().get(pageIndex);
    }

    @Override
    public void onClick(View v) {
        // The listener runs before the refresh, so any change it makes to the activity's
        // buttonIndex or pageIndex shows in the new highlight.
        if (v instanceof Button) {
            int index = (Integer) v.getTag(R.id.pointreadview);
            trackListener.onTrackClick(index);
            refreshSelection();
        }
    }

    public interface OnTrackClickListener {
        void onTrackClick(int index);
    }

    /**
     * 为button设置标记
     */
    private void updateTrackButtons(ViewGroup group, int trackIndex) {
        if (group != null) {
            int childSize = group.getChildCount();

            for (int i = 0; i < childSize; i++) {
                View childView = group.getChildAt(i);
                if (childView instanceof Button) {
                    Button button = (Button) childView;
                    String buttonTrackId = button.getTag().toString();

                    if ((!CheckUtil.isEmpty(activity.getPageItem(pageIndex))) && (!CheckUtil.isEmpty(activity.getPageItem(pageIndex).getTracks()))
                            && (trackIndex <= activity.getPageItem(pageIndex).getTracks().size() - 1)
                            && (buttonTrackId.compareTo(activity.getPageItem(pageIndex).getTracks().get(trackIndex).getTrack_id()) == 0)) {
                        button.setBackgroundResource(R.drawable.button_touchread);
                    } else {
                        button.setBackgroundResource(0);
                    }

                } else if (childView instanceof ViewGroup) {
                    updateTrackButtons((ViewGroup) childView, trackIndex);
                }
            }
        }
    }

}
