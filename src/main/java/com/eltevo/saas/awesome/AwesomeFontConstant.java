/*
 * Shared string constants named for close, back and home, each holding a four-character
 * hexadecimal code.
 */
package com.eltevo.saas.awesome;

public class AwesomeFontConstant {
    //关闭
    public static final String CLOSE = "f00d";
    //后退
    public static final String BACK = "f060";

    public static final String FCCLOSE="e919";

    public static final String FCBACK="e925";

    public static final String FCHOME="e932";
}
