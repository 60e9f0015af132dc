/*
 * Supplies the pages of a ViewPager for point reading, one PointReadItemView per sentence the
 * activity currently holds. reload builds those views and notifies the pager. instantiateItem then
 * hands out the prebuilt views, and since destroyItem does nothing they stay cached in pageViews.
 * Most other public methods forward refresh, update and reset calls to the page views at given
 * indexes.
 */
package com.nordaza.code.activity.study.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nordaza.code.activity.study.PointReadActivity;
import com.nordaza.code.model.XML.SentenceXML;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.widget.PointReadItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 点读界面的pager适配器
 */
public class PointReadPagerAdapter extends PagerAdapter {

    private PointReadActivity                    activity         = null;
    private List<PointReadItemView>              pageViews        = new ArrayList<PointReadItemView>();
    private OnItemSelectedListener               itemSelectedListener = null;
    private PointReadItemView.PointReadItemListener pageActionListener = null;

    public PointReadPagerAdapter(PointReadActivity activity, OnItemSelectedListener itemSelectedListener, PointReadItemView.PointReadItemListener pageActionListener ) {
        this.activity              = activity;
        this.itemSelectedListener  = itemSelectedListener;
        this.pageActionListener    = pageActionListener;
    }

    /**
     * Must run after the activity has its sentences, since createPageViews reads them;
     * notifyDataSetChanged then makes the pager ask for its pages again.
     */
    public void reload(){
        onDataSetUpdated();
        createPageViews();
        notifyDataSetChanged();
    }

    public void onDataSetUpdated(){
    }

    public void resetPages(List<SentenceXML> sentenceXMLList){
        for(int i=0;i<pageViews.size();i++){
            pageViews.get(i).refresh();
        }
    }

    public void refreshPages(){
        for(int i=0;i<pageViews.size();i++){
            pageViews.get(i).updateSentenceView();
        }
        notifyDataSetChanged();
    }

    public void updatePage(int sentenceIndex, SentenceXML currentSentenceXML){
        // An index past the built views is skipped, but the pager is still notified.
        if(sentenceIndex<pageViews.size()){
            pageViews.get(sentenceIndex).refresh();
        }
        notifyDataSetChanged();
    }

    public void hidePage(int clickedIndex){
        if(clickedIndex<=pageViews.size()-1){
            pageViews.get(clickedIndex).updateSentenceView();
        }
    }

    public void showPage(int clickedIndex){
        if(clickedIndex<=pageViews.size()-1){
            pageViews.get(clickedIndex).resetViews();
        }
    }

    @Override
    public int getCount() {
        // The page count comes from the activity's sentences, not from pageViews, so the two must
        // be in step before the pager reads it.
        return (CheckUtil.isEmpty(activity.getCurrentSentences())) ? 0 : activity.getCurrentSentences().size();
    }

    public long getItemIdAt(int postion){
        return postion;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int pageIndex) {
        if(CheckUtil.isEmpty(activity.getCurrentSentences())){
            return null;
        }

        // Views are reused, not created; one still attached to an old parent is detached first
        // because an Android view can have only one parent.
        PointReadItemView pageView = pageViews.get(pageIndex % activity.getCurrentSentences().size());
        ViewGroup vg = (ViewGroup) pageView.getParent();
        if(!CheckUtil.isEmpty(vg)){
            vg.removeView(pageView);
        }
        container.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return (arg0 == arg1);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on each notifyDataSetChanged
        // and instantiate it again.
        return POSITION_NONE;
    }

    /**
     * Appends one full-size page view per sentence, passing its index and the page action
     * listener.
     */
    private void createPageViews() {
        if(CheckUtil.isEmpty(activity.getCurrentSentences())){
            return;
        }

        for (int i = 0; i < activity.getCurrentSentences().size(); i++) {
            PointReadItemView pageView = new PointReadItemView(activity, i, pageActionListener);
            pageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            pageViews.add(pageView);
        }
    }

    public interface OnItemSelectedListener {
        public void onItemSelected(int selectedItem);
    }
}
