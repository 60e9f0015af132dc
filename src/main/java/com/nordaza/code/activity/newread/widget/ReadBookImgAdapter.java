/*
 * Shows one page per sentence in the activity's list, with each image loaded from a path under the
 * library home directory. The wrapHeight flag sets whether the image view wraps its height or
 * fills the page. setWrapHeight changes the flag, clears the remembered view and refreshes the
 * pager. isViewFromObject also acts as the hook that applies the current mode through updateImage
 * to each new view it sees.
 */
package com.nordaza.code.activity.newread.widget;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordaza.code.activity.newread.ReadBookActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.XML.SentenceXML;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

public class ReadBookImgAdapter extends PagerAdapter {

    private boolean wrapHeight = true;
    private ReadBookActivity activity = null;
    /**
     * Holds the last view given to isViewFromObject. It is compared by identity, so updateImage
     * runs only when a different view comes in.
     */
    private View currentView = null;
    /**
     * One instance is shared by every page, and updateImage checks params by reference against it.
     */
    private RelativeLayout.LayoutParams wrapParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    private RelativeLayout.LayoutParams matchParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    public ReadBookImgAdapter(ReadBookActivity activity){
        this.activity = activity;
    }

    public ReadBookImgAdapter(ReadBookActivity activity, boolean wrapHeight){
        this.activity = activity;
        this.wrapHeight = wrapHeight;
    }

    public void setWrapHeight(boolean wrapHeight) {
        this.wrapHeight = wrapHeight;
        currentView = null;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // If CheckUtil.isEmpty reports the list as empty, the pager gets zero pages.
        return CheckUtil.isEmpty(activity.sentences) ? 0 : activity.sentences.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Re-apply the layout mode whenever a different page view is reported
        if(CheckUtil.isEmpty(currentView) || (!CheckUtil.isEmpty(view) && currentView != view)) {
            currentView = view;
            updateImage(view);
        }

        return view == object;
    }

    private void loadImage(ImageView iv_show_image, String item){
    }

    private void updateImage(View view){
        ImageView iv_show_image = (ImageView) view.findViewById(R.id.iv_show_image);

        if(wrapHeight) {
            // The early return skips the image reload when the view already uses the params for
            // this mode.
            if(iv_show_image.getLayoutParams() == wrapParams) {
                return;
            }
            iv_show_image.setLayoutParams(wrapParams);
        } else {
            if(iv_show_image.getLayoutParams() == matchParams) {
                return;
            }
            iv_show_image.setLayoutParams(matchParams);
        }

        // Only pages that instantiateItem tagged with their position reload their image after the
        // params change.
        if(!CheckUtil.isEmpty(iv_show_image.getTag())){
            int position = (Integer) iv_show_image.getTag();
            iv_show_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv_show_image.setAdjustViewBounds(true);
            if (position >= 0) {
                String path = KutingshuoLibrary.getInstance().getHomeDir() + ReadBookActivity.imageDir + getSentence(position).img_url;
                iv_show_image.setImageURI(Uri.parse(path));
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(activity,
                R.layout.study_newreadbook_viewpage, null);
        ImageView iv_show_image = (ImageView) view.findViewById(R.id.iv_show_image);

        // 加载图片
        if (!CheckUtil.isEmpty(getSentence(position).img_url)) {
            // The tag lets updateImage find this sentence again after a later change of mode.
            iv_show_image.setTag(position);
            String path = KutingshuoLibrary.getInstance().getHomeDir() + ReadBookActivity.imageDir + getSentence(position).img_url;
            iv_show_image.setImageURI(Uri.parse(path));

            updateImage(view);
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * This reads the activity's list with no bounds check, so position must be below getCount().
     */
    public SentenceXML getSentence(int position) {
        return activity.sentences.get(position);
    }
}
