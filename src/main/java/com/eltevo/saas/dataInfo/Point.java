/*
 * Latitude and longitude as doubles in a plain holder with setters only.
 */
package com.eltevo.saas.dataInfo;

/**
 * 经纬度
 */
public class Point {
    private double latitude;
    private double longitude;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
