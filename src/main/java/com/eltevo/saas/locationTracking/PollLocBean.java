/*
 * Write-only holder for one location upload: a user id and coordinates, all as strings. It has no
 * getters, so its values can only be read reflectively, for example by a JSON serializer.
 */
package com.eltevo.saas.locationTracking;

/**
 * 上传到服务器的定位信息
 */
public class PollLocBean {
    private String userUid;
    private String longitude;
    private String latitude;

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
