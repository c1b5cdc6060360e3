/*
 * Gives the page key-value storage grouped by domain. set, remove and clear change the store
 * obtained from AppContext, while get and containKey read it and send their answer through
 * sendUserData using the current callback ID. Parameters arrive as a JSON string with "domain",
 * "key" and "value", and a JSON parse error is printed and ignored.
 */
package com.eltevo.saas.serviceModelFactory;

import android.util.Log;

import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.storage.SaasStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class DataService extends Service {
    /**
     * The AppContext singleton is shared static state; saasStorage is read from it once per
     * instance, while the other methods call getStorage every time.
     */
    public static final AppContext app = AppContext.getInstance();
    private SaasStorage saasStorage = app.getStorage();

    public void set(String actionParams){
        Log.i("teamTest", "set: "+actionParams);
        try {
            JSONObject json = new JSONObject(actionParams);
            // Without a domain nothing is saved; key is read whenever it is present, while a
            // missing or null value is passed on as null.
            if(!json.isNull("domain")){
                String domian = json.getString("domain");
                String key = null;
                String value = null;
                if(json.has("key")){
                    key = json.getString("key");
                }
                if(!json.isNull("value")){
                    value = json.getString("value");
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
            JSONObject json = new JSONObject(actionParams);
            if(!json.isNull("domain")){
                domain = json.getString("domain");
            }
            if(!json.isNull("key")){
                key = json.getString("key");
            }
            // A domain or key that is absent from the JSON is still passed on here as null.
            String domainData = app.getStorage().getDomainData(domain, key);
            // The store marks a missing entry with the string "nonexistence", and that case is
            // sent to the page as null data.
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
            JSONObject json = new JSONObject(actionParams);
            if(!json.isNull("domain")){
                String domain = json.getString("domain");
                // Both domain and key are required; otherwise remove does nothing.
                if(!json.isNull("key")){
                    String key = json.getString("key");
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
            JSONObject json = new JSONObject(actionParams);
            // clear removes a whole domain and does nothing when no domain is given.
            if(!json.isNull("domain")){
                String domain = json.getString("domain");
                app.getStorage().cleanDomain(domain);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    public ServiceResult containKey(String actionParams){
        Log.i("teamTest", "containKey: "+actionParams);
        try {
            JSONObject json = new JSONObject(actionParams);
            if(!json.isNull("domain")){
                String domain = json.getString("domain");
                if(!json.isNull("key")){
                    String key = json.getString("key");
                    boolean containDomainKey = app.getStorage().containDomainKey(domain, key);
                    Log.i("jerryTest", "是否有这个key的值: "+containDomainKey);
                    // The boolean is sent only when both domain and key are given; End is returned
                    // in every case.
                    sendUserData(containDomainKey);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return End();
    }
    private void sendUserData(Object data){
        AsyncServiceResult asyncServiceResult = new AsyncServiceResult();

        asyncServiceResult.setContext(getContext());
        asyncServiceResult.setWebView(getWebView());
        asyncServiceResult.setCallbackID(getCallbackId());
        asyncServiceResult.setData(data);

        // The no-argument execute passes true as keep_callback.
        asyncServiceResult.execute();
    }
}
