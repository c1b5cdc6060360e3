/*
 * Runs a named plugin function for the web page. The optional "code", "functionCode" and "params"
 * values are read as strings, or null when absent or JSON null. They go to PluginFactory with a
 * ServiceInfo holding the callback id, web view and context so the plugin can reply itself.
 */
package com.eltevo.saas.serviceModelFactory;

import android.util.Log;

import com.eltevo.saas.plugin.PluginFactory;
import com.eltevo.saas.plugin.ServiceInfo;

import org.json.JSONObject;

public class PluginService extends Service {

    public PluginService() {
    }

    public ServiceResult show(String args) throws Exception {
        Log.i("alexTest", "show: " + args);

        try {
            JSONObject jsonObject = new JSONObject(args);
            String code = null;
            String functionCode = null;
            String params = null;
            if (!jsonObject.isNull("code")) {
                code = jsonObject.getString("code");
            }
            if (!jsonObject.isNull("functionCode")) {
                functionCode = jsonObject.getString("functionCode");
            }
            if (!jsonObject.isNull("params")) {
                params = jsonObject.getString("params");
            }
            ServiceInfo info = new ServiceInfo();
            info.setCallbackID(getCallbackId());
            info.setWebView(getWebView());
            info.setContext(getContext());
            PluginFactory.execute(getContext(), code, functionCode, params, info);

        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown so the failure becomes the page's error reply; on success End() returns
            // nothing, leaving the reply to the plugin.
            throw e;// 插件不存在或执行出错时回复网页
        }
        return End();
    }
}
