/*
 * The contract that PluginFactory casts each created plugin to before calling exec.
 */
package com.eltevo.saas.plugin;

import android.content.Context;

/**
 * 包功能：IPackage 插件接口
 */

public interface IPackage {
    void exec(Context context, String action, String param, ServiceInfo info);
}
