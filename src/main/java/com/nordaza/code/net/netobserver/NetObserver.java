/*
 * Adapts java.util.Observer to a typed callback: update hands only NetAction data to notify and
 * drops anything else. NetAction is a snapshot of one change and is never modified after it is
 * built.
 */
package com.nordaza.code.net.netobserver;

import java.util.Observable;
import java.util.Observer;

/**
 * Told of each change of the network: whether one is available and whether it is Wi-Fi.
 */
public abstract class NetObserver implements Observer {

    public abstract void notify(NetAction netAction);

    @Override
    public void update(Observable observable, Object data) {
        // instanceof is false for null, so an update that carries no data never reaches notify.
        if (data instanceof NetAction) {
            notify((NetAction) data);
        }
    }

    public static class NetAction {
        private final boolean isAvailable;
        private final boolean isWifi;
        /**
         * The subtype is -1 when Network found no connected network.
         */
        private final int subType;

        public NetAction(boolean isAvailable, boolean isWifi, int subType) {
            this.isAvailable = isAvailable;
            this.isWifi = isWifi;
            this.subType = subType;
        }

        public boolean isAvailable() {
            return isAvailable;
        }

        public boolean isWifi() {
            return isWifi;
        }

        public int getSubType() {
            return subType;
        }
    }
}
