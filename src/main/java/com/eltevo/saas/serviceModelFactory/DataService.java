package com.eltevo.saas.serviceModelFactory;

import android.util.Log;

import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.storage.SaasStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class DataService extends Service {
    public static final AppContext app = AppContext.getInstance();
    private SaasStorage saasStorage = app.getStorage();

    public void set(String actionParams){
        Log.i("teamTest", "set: "+actionParams);
        try {
            JSONObject o = new JSONObject(actionParams);
            if(!o.isNull("domain")){
                String domian = o.getString("domain");
                String key = null;
                String value = null;
                if(o.has("key")){
                    key = o.getString("key");
                }
                if(!o.isNull("value")){
                    value = o.getString("value");
                }
                saasStorage.saveDomainData(domian, key, value);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

    }
    public ServiceResult get(String actionParams){
        Log.i("teamTest", "get: "+actionParams);
        String domain = null;
        String key = null;
        try {
            JSONObject o = new JSONObject(actionParams);
            if(!o.isNull("domain")){
                domain = o.getString("domain");
            }
            if(!o.isNull("key")){
                key = o.getString("key");
            }
            String domainData = app.getStorage().getDomainData(domain, key);
            if(!domainData.equals("nonexistence")){
                //则存在值
                sendUserData(domainData);
            }else{
                //不存在值
                sendUserData(null);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return End();
    }
    public void remove(String actionParams){
        Log.i("teamTest", "remove" + actionParams);
        try {
            JSONObject o = new JSONObject(actionParams);
            if(!o.isNull("domain")){
                String domain = o.getString("domain");
                if(!o.isNull("key")){
                    String key = o.getString("key");
                    app.getStorage().removeDomainData(domain, key);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

    }
    public void clear(String actionParams){
        Log.i("teamTest", "clear: "+actionParams);
        try {
            JSONObject o = new JSONObject(actionParams);
            if(!o.isNull("domain")){
                String domain = o.getString("domain");
                app.getStorage().cleanDomain(domain);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    public ServiceResult containKey(String actionParams){
        Log.i("teamTest", "containKey: "+actionParams);
        try {
            JSONObject o = new JSONObject(actionParams);
            if(!o.isNull("domain")){
                String domain = o.getString("domain");
                if(!o.isNull("key")){
                    String key = o.getString("key");
                    boolean containDomainKey = app.getStorage().containDomainKey(domain, key);
                    Log.i("jerryTest", "是否有这个key的值: "+containDomainKey);
                    sendUserData(containDomainKey);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return End();
    }
    private void sendUserData(Object o){
        AsyncServiceResult asyncServiceResult = new AsyncServiceResult();

        asyncServiceResult.setContext(getContext());
        asyncServiceResult.setWebView(getWebView());
        asyncServiceResult.setCallbackID(getCallbackId());
        asyncServiceResult.setData(o);

        asyncServiceResult.execute();
    }
}
