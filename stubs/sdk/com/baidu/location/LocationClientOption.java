/*
 * Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location). Only the scan
 * span and the address setting change what LocationClient gives; there is no GPS, cache or POI
 * search here, so the other settings have nothing to act on.
 */
package com.baidu.location;

public class LocationClientOption {

    int scanSpan;
    boolean needAddress;

    public enum LocationMode {
        Hight_Accuracy
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIsNeedLocationDescribe(boolean needDescribe) {
    }

    public void setIsNeedLocationPoiList(boolean needPoiList) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }
}
