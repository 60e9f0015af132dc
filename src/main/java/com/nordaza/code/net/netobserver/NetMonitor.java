/*
 * Singleton that, once init has run, turns each connectivity broadcast into a NetAction and hands
 * it to the observers held in a NetObservable. addObserver and delObserver do nothing before init,
 * because observable is still null then. destory unregisters the receiver and removes the
 * observers.
 */
package com.nordaza.code.net.netobserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches connectivity changes and tells every registered NetObserver.
 */
public class NetMonitor {
    private static NetMonitor instance;
    private Context context;
    private NetObservable observable;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Network returns only a connected network or null. wifi is read only when available
            // is true, so info is non-null whenever getType is called.
            NetworkInfo info = Network.getCurrentActiveNetwork(context);
            boolean available = info != null && info.isAvailable();
            boolean wifi = available && info.getType() == ConnectivityManager.TYPE_WIFI;
            observable.notifyObservers(new NetObserver.NetAction(available, wifi, Network.getSubType(context)));
        }
    };

    public static synchronized NetMonitor getInstance() {
        if (instance == null) {
            instance = new NetMonitor();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept so the registered receiver does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        observable = new NetObservable(this.context);
        this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void destory() {
        // The null check makes a second destory a no-op. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        if (context != null) {
            context.unregisterReceiver(receiver);
            observable.deleteObservers();
            context = null;
        }
    }

    public void addObserver(NetObserver observer) {
        if (observable != null) {
            observable.addObserver(observer);
        }
    }

    public void delObserver(NetObserver observer) {
        if (observable != null) {
            observable.deleteObserver(observer);
        }
    }
}
