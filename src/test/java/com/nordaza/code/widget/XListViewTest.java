/*
 * Checks XListView's pull-to-refresh under Robolectric by feeding it synthetic touch events and
 * recording which OnRefreshListener callbacks fire, in order. showList builds a three-item list in
 * a bare activity, and pull drags down from y 10 and lifts. Each touch is followed by a short idle
 * of the main looper, so posted work runs before the next step.
 */
package com.nordaza.code.widget;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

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
public class XListViewTest {

    /**
     * Callback names in the order they fire; JUnit makes a new instance per test, so each test
     * starts with an empty list.
     */
    private final List<String> calls = new ArrayList<String>();

    /**
     * A three-item list whose listener records every callback, set as the activity's content and
     * idled so it is laid out before any touch.
     */
    private XListView showList(Activity activity) {
        XListView list = new XListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c"}));
        list.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("loadMore");
            }

            @Override
            public void onRefreshComplete() {
                calls.add("complete");
            }
        });
        activity.setContentView(list);
        idle();
        return list;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Down time and event time are both now, x is fixed at 50 and meta state 0; the event is
     * recycled after dispatch.
     */
    private void touch(XListView list, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /** Drags a finger down the list from y 10 to toY and lifts it. */
    private void pull(XListView list, float toY) {
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, toY);
        touch(list, MotionEvent.ACTION_UP, toY);
    }

    /** A pull beyond the header's height refreshes once; stopRefresh ends it. */
    @Test
    public void pullPastHeaderRefreshesUntilStopped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XListView list = showList(activity);

        // A pull to y 400 passes the header's height and fires one refresh on lift.
        pull(list, 400);
        assertEquals("[refresh]", calls.toString());

        // The second stopRefresh adds no further "complete", so it does nothing once no refresh is
        // running.
        list.stopRefresh();
        list.stopRefresh();
        assertEquals("[refresh, complete]", calls.toString());
    }

    /** A short pull springs back without refreshing; with pull refresh off there is no header. */
    @Test
    public void shortPullOrDisabledRefreshDoesNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XListView list = showList(activity);

        // A pull to y 40 is too short and fires nothing.
        pull(list, 40);
        // With pull refresh off, the header is gone (count 0 below) and even the 400 pull fires
        // nothing.
        list.setPullRefreshEnable(false);
        pull(list, 400);

        assertEquals("[]", calls.toString());
        assertEquals(0, list.getHeaderViewsCount());
    }
}
