/*
 * Reads setting.properties from the app's assets once, when the object is constructed, and exposes
 * fixed keys through string getters. If the file is missing or unreadable, the stack trace is
 * printed and the Properties stay empty, so every getter then returns null.
 */
package com.eltevo.saas.storage;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取配置文件工具类
 */
public class PropertiesUtil {
    private Properties properties;
    private Context context;

    public PropertiesUtil(Context context) {
        this.context = context;
        properties = new Properties();
        // 获取assets文件夹下的配置文件
        InputStream insNet = null;
        try {
            insNet = context.getAssets().open("setting.properties");
            // Properties.load(InputStream) decodes the bytes as ISO 8859-1, so non-Latin values in
            // the file must be written as unicode escapes.
            properties.load(insNet);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The close is in finally so the asset stream is released even when load throws.
                if (insNet != null) {
                    insNet.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String getServerAddress() {
        // Each getter returns null when its key is absent, so callers must handle null.
        return this.properties.getProperty("server.address");
    }

    public String getConfigAddress() {
        return this.properties.getProperty("config.address");
    }

    public String getWebViewCore() {
        return this.properties.getProperty("webView.core");
    }
    //android的主题色
    public String getThemeColor() {
        return this.properties.getProperty("themeColor");
    }
    //使用gif动图
    public String getUseGif() {
        return this.properties.getProperty("useGif");
    }

    public String getUsePush() {
        return this.properties.getProperty("usePush");
    }
}
