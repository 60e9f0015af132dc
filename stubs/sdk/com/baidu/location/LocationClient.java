/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location). A position exists
 * only when setTestPosition names one; otherwise each fix has type TypeCriteriaException (no means
 * of locating), as the SDK gives without one. After start, a fix goes to the listeners on the main
 * thread, then again every scan span (1000 ms or more) until stop.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static String[] position;

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            BDLocation location;
            if (position == null) {
                location = new BDLocation(BDLocation.TypeCriteriaException, null, null, null);
            } else if (option.needAddress) {
                location = new BDLocation(BDLocation.TypeNetWorkLocation, position[0], position[1], position[2]);
            } else {
                location = new BDLocation(BDLocation.TypeNetWorkLocation, null, null, null);
            }
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.removeCallbacks(this);
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    /** Names the position every client reports; null province removes it. */
    public static void setTestPosition(String province, String city, String district) {
        position = province == null ? null : new String[] { province, city, district };
    }

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(locate);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
    }
}
