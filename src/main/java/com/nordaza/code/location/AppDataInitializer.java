/*
 * Runs a Baidu location client with the options set in the private constructor. On each usable
 * fix, it saves province, city and district to preferences and posts them through
 * NetLoading.userstat, stopping the client when that request calls back. All state is static and
 * shared, and locationClient stays null until getInstance has been called, so getInstance must run
 * before restartLocation or setListener. An optional LocationCallback is told after each saved
 * fix.
 */
package com.nordaza.code.location;

import com.android.volley.ext.RequestInfo;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.PreferencesUtil;

public class AppDataInitializer {

    /**
     * Created at class load, so this one listener is the one registered on the client.
     */
    private static BDLocationListener locationListener = new LocationReceiver();
    private static LocationClient locationClient = null;
    private static AppDataInitializer instance = null;
    private static BDLocation lastLocation = null;
    private static LocationCallback listener = null;

    private AppDataInitializer() {
        locationClient = new LocationClient(KutingshuoLibrary.getInstance());
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        option.setCoorType("bd09ll");//百度经纬度坐标
        option.setScanSpan(1000);//定位请求间隔，单位毫秒
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(true);//GPS有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(false);//不需要位置语义化结果
        option.setIsNeedLocationPoiList(true);//需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位服务进程
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);//设置是否需要过滤gps仿真结果

        locationClient.setLocOption(option);

    }

    public static synchronized AppDataInitializer getInstance() {
        if (CheckUtil.isEmpty(instance))
            instance = new AppDataInitializer();
        return instance;
    }


    public static BDLocation getLastLocation() {
        return lastLocation;
    }

    /**
     * Stopping and then starting begins a fresh request cycle; this variant also drops any
     * callback.
     */
    public static void restartLocation() {
        locationClient.stop();
        listener = null;
        locationClient.start();
    }
    public static void setListener(LocationCallback l) {
        // Replaces the callback and restarts the client so that the callback sees the next fix.
        locationClient.stop();
        listener = l;
        locationClient.start();
    }

    public static void saveLocation(BDLocation location) {
        try {
            lastLocation = location;
            PreferencesUtil.putPreferences("MEAMAP_MESSAGE_PROVINCE", location.getProvince());
            PreferencesUtil.putPreferences("MEAMAP_MESSAGE_CITY", location.getCity());
            PreferencesUtil.putPreferences("MEAMAP_MESSAGE_DISTRICT", location.getDistrict());
            NetLoading.getInstance().userstat(KutingshuoLibrary.getInstance().getApplicationContext(), location.getProvince(),location.getCity(),location.getDistrict(), new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int responseCode, String result, boolean isImmediatelyCallback) {
                    // Stops on any response code, so updates end once a report gets a reply;
                    // restartLocation or setListener starts them again.
                    locationClient.stop();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
        // Only the three listed type codes count as usable; any other fix is ignored, with no save
        // and no callback.
        switch (bdLocation.getLocType()) {
            case 61:
            case 66:
            case 161:
                saveLocation(bdLocation);
                // The callback runs after the save, so getLastLocation already returns this fix
                // inside onLocationReady.
                if(!CheckUtil.isEmpty(listener)) {
                    listener.onLocationReady();
                }
                break;
            default:
                break;
        }
        }
    }

    public interface LocationCallback {
        void onLocationReady();
    }
}
