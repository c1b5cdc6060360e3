/*
 * Wraps one LocationClient created from the given context. Callers register listeners, may apply
 * an option such as the default built here, then start and later stop the client. getClient
 * exposes that same client for direct use.
 */
package com.eltevo.saas.locations;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务：包装百度定位客户端，地图页、定位插件和后台轨迹共用。
 */
public class LocationService {
    private final LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context);
    }

    public void registerListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void setLocationOption(LocationClientOption option) {
        client.setLocOption(option);
    }

    /**
     * 默认配置：高精度，百度经纬度，带地址信息
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // Returns a new option on each call; nothing takes effect until it is passed to
        // setLocationOption.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 'bd09ll' selects latitude/longitude in the library's own coordinate system rather than
        // raw GPS values.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        return option;
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }

    public boolean isStart() {
        return client.isStarted();
    }

    public LocationClient getClient() {
        return client;
    }
}
