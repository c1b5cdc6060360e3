/*
 * Holds a single string as a generic data payload.
 */
package com.eltevo.saas.dataInfo;

/**
 * 通用数据
 */
public class CommonItem {
    private String data;

    public void setData(String data) {
        this.data = data;
    }
}
