/*
 * Holds the device platform string reported to the page.
 */
package com.eltevo.saas.dataInfo;

/**
 * 设备信息
 */
public class DriverInfo {
    private String platform;

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
