/*
 * Checks under Robolectric that HScrollView reports a page change both to its page-change listener
 * and to its SwitchListener, in the same order. The test puts the pager with a three-page adapter
 * in a bare activity and records the positions each listener receives. It then pages right with
 * arrowScroll and jumps back to page 0 before comparing the two lists.
 */
package com.nordaza.code.widget;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HScrollViewTest {

    /** Play-all moves on with arrowScroll(66); the screen and its SwitchListener hear of it. */
    @Test
    public void arrowScrollPagesRightAndTellsBothListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HScrollView pager = new HScrollView(activity);
        // Three pages give a right move from page 0 a page to reach; each page is a TextView added
        // to the container and returned, so isViewFromObject matches by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                page.setText("page " + position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        final List<Integer> selected = new ArrayList<Integer>();
        final List<Integer> switched = new ArrayList<Integer>();
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        // Records each index it hears; both callbacks return false.
        pager.setSwitchInterface(new HScrollView.SwitchListener() {
            @Override
            public boolean onPageChanged(int index) {
                switched.add(index);
                return false;
            }

            @Override
            public boolean canSwitchTo(int index) {
                return false;
            }
        });
        activity.setContentView(pager);
        // Runs pending main-looper work so the pager is laid out before it scrolls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // View.FOCUS_RIGHT is the 66 named above.
        pager.arrowScroll(View.FOCUS_RIGHT);
        // A full second lets the smooth scroll to page 1 finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Jumps back without animation, so page 0 is selected a second time.
        pager.setCurrentItem(0, false);

        // The right move selects 1 and the jump selects 0, giving [1, 0]; the SwitchListener must
        // have seen the same sequence.
        assertEquals("[1, 0]", selected.toString());
        assertEquals(selected, switched);
    }
}
