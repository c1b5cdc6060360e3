/*
 * Keeps a static name-to-class registry and runs plugins from it. execute looks up the class,
 * creates a new instance through its no-argument constructor and calls exec on it, so each call
 * gets a fresh plugin object. Registering a name again replaces its class.
 */
package com.eltevo.saas.plugin;

import android.content.Context;

import java.util.HashMap;

/**
 * 包功能：PluginFactory 插件工厂，用来调度插件。
 */

public class PluginFactory {

    public static HashMap<String, Class> plugins = new HashMap<>();

    public static void pluginRegister(String type, Class instanceClass) {
        plugins.put(type, instanceClass);
    }

    public static IPackage createPlugin(String type) throws Exception {
        Class iinstanceClass = findPlugin(type);

        if (iinstanceClass != null) {
            return (IPackage) iinstanceClass.newInstance();
        }
        // An unregistered name, including null, throws here with the message "插件不存在", and execute
        // rethrows it unchanged to its caller.
        throw new Exception("插件不存在");
    }

    public static void execute(Context context, String pluginName, String action, String param,
                               ServiceInfo info) throws Exception {
        try {
            IPackage iPackage = createPlugin(pluginName);
            iPackage.exec(context, action, param, info);
        } catch (Exception e) {
            throw e;
        }
    }

    static Class findPlugin(String key) {
        if (plugins.containsKey(key)) {
            return plugins.get(key);
        }
        return null;
    }
}
