/*
 * Wraps one latitude and longitude Point as the location reply.
 */
package com.eltevo.saas.dataInfo;

/**
 * location.get 返回给页面的位置
 */
public class LocationItem {
    private Point point;

    public void setPoint(Point point) {
        this.point = point;
    }
}
