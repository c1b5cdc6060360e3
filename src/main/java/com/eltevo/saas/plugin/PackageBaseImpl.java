/*
 * A no-op base that plugins extend, overriding only the four-argument exec; the two-argument exec
 * is not part of IPackage.
 */
package com.eltevo.saas.plugin;

import android.content.Context;

/**
 * 包功能：插件基础实现类
 */

public class PackageBaseImpl implements IPackage {

    public void exec(String action, String param) {
    }

    @Override
    public void exec(Context context, String action, String param, ServiceInfo info) {
    }

}
