/*
 * Hosts a three-page onboarding pager whose pages are the three guide fragments, supplied through
 * GuideAdapter. Its page listener shows guideLayout on the first two pages and hides it on the
 * third.
 */
package com.nordaza.code.activity.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordaza.code.activity.guide.adapter.GuideAdapter;
import com.nordaza.code.activity.guide.fragment.GuideFirstFragment;
import com.nordaza.code.activity.guide.fragment.GuideSecondFragment;
import com.nordaza.code.activity.guide.fragment.GuideThreeFragment;
import com.nordaza.xbz1l.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_activity);

        initViews();
    }

    private RelativeLayout guideLayout;
    private ImageView firstPoint;
    private ImageView secondPoint;
    private ImageView thirdPoint;
    private ViewPager viewPager;

    /**
     * Must run after setContentView so the lookups find the inflated views. Fragments are added in
     * page order, because GuideAdapter maps each position straight to a list index.
     */
    private void initViews() {
        guideLayout = (RelativeLayout) findViewById(R.id.rl_guide_relativelayout);
        firstPoint = (ImageView) findViewById(R.id.iv_first_point);
        secondPoint = (ImageView) findViewById(R.id.iv_second_point);
        thirdPoint = (ImageView) findViewById(R.id.iv_three_point);

        viewPager = (ViewPager) findViewById(R.id.vp_viewpager);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new GuideFirstFragment());
        fragments.add(new GuideSecondFragment());
        fragments.add(new GuideThreeFragment());

        FragmentManager fragmentManager = getSupportFragmentManager();
        GuideAdapter guideAdapter = new GuideAdapter(fragmentManager, fragments);
        viewPager.setCurrentItem(0, false);
        viewPager.setAdapter(guideAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {


            }

            @Override
            public void onPageSelected(int position) {
                // onPageSelected is not fired for the page shown at start, so guideLayout begins
                // with the visibility set in the layout file.
                handlePageChange(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });


    }

    /**
     * Positions outside 0 to 2 leave guideLayout unchanged; on the last page GONE removes it from
     * layout, freeing its space rather than only hiding it.
     */
    private void handlePageChange(int position) {
        switch (position) {
            case 0:
                showGuideLayout();
                break;
            case 1:
                showGuideLayout();
                break;
            case 2:
               guideLayout.setVisibility(View.GONE);
                break;
        }
    }

    private void showGuideLayout() {
        guideLayout.setVisibility(View.VISIBLE);
    }
}
