/*
 * Scan reply pairing a success flag with the scanned url, which is the only field that can be read
 * back.
 */
package com.eltevo.saas.dataInfo;

/**
 * 扫一扫的结果，返回给页面
 */
public class ScanZxingItem {
    private boolean succeed;
    private String url;

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
