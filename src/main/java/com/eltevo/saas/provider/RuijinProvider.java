package com.eltevo.saas.provider;

import android.support.v4.content.FileProvider;

/**
 * 该类是供android7.0以上时，调用相机，直接系统相机回传的路径是file://的话，7.0后访问不了，所以这里我们就自定一个provider
 *
 */
public class RuijinProvider extends FileProvider {


}
