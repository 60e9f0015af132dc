/*
 * Bound service for pen recording that hands clients its own instance through a local binder, so
 * callers in the same process call its methods directly. A start request does no work and only
 * returns START_STICKY, which asks the system to recreate the service after it is killed.
 */
package com.nordaza.code.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * 智能笔录音
 */

public class RecorderPenService extends Service {

    /*
    * 事先定义好绑定器对象
    * */
    private RecorderPenBinder binder = new RecorderPenBinder();

    /**
     * getService returns the outer instance itself, so it is only meaningful to clients bound from
     * the same process.
     */
    public class RecorderPenBinder extends Binder {
        /*
       获取server对象
     */
        public RecorderPenService getService() {
            return RecorderPenService.this;
        }
    }

    /*
        @desc 连接状态广播接收器
    */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
