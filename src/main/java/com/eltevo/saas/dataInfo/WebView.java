/*
 * Holds one string ID with a plain getter and setter.
 */
package com.eltevo.saas.dataInfo;

public class WebView {
    private String ID;

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getID() {
        return ID;
    }
}
