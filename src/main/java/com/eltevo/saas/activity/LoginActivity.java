/*
 * Hosts the login web page and waits for AppContext to report a completed sign-in through the
 * LoginListener registered in init. On that callback it opens the main screen, records the login
 * time, clears the first-login flag and finishes. The listener reference is kept so that onDestroy
 * can unregister it without removing a listener set by a later page. A form-encoded POST helper
 * sends push-registration fields read from notificationSP.
 */
package com.eltevo.saas.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.storage.SaasStorage;
import com.eltevo.saas.utiletool.GetConfigObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Web login page. The page URL comes from the INTENT_KEY_URL extra, loaded by
 * WebviewInfoActivity.loadUrl.
 */
public class LoginActivity extends WebviewInfoActivity {

    private AppContext app = AppContext.getInstance();
    private SaasStorage storage = app.getStorage();

    private SharedPreferences notificationSP;
    private SharedPreferences.Editor editor;
    private AppContext.LoginListener loginListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    public void init() {
        //加载隐藏离开按钮
        getTvBackButton().setVisibility(View.GONE);

        // The assignment inside the call keeps the same reference for the identity check in
        // onDestroy.
        app.setLoginListener(loginListener = new AppContext.LoginListener() {

            @Override
            public void onSign() {
                //获取本地配置文件并转换成对象
                GetConfigObject.getConfig(app.getStorage().getConfig());
                Log.d("zptest ", "push为空");

                Intent intent = AppContext.getInstance().getMainIntent(LoginActivity.this);
                startActivity(intent);
                storage.saveLoginedTime();//登录后保存当前时间
                storage.isFirstLogin(false);//本地存储第一次登录
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A newer login page may have set its own listener already.
        if (app.getLoginListener() == loginListener) {
            app.setLoginListener(null);
        }
        super.onDestroy();
    }

    /**
     * Reads the push URL, appid, pf and channel id from notificationSP, using an empty string for
     * any missing key, and adds the stored username as uid before POSTing them form-encoded. This
     * is a blocking network call, so it has to run off the main thread. Connect and read timeouts
     * are 5 s each. A non-200 response or any exception is only logged, and the caller gets no
     * result.
     */
    private void startRegForBaiDu(){
        //手动注册推送设备信息
        String pathUrl = notificationSP.getString("RegisterUesrUrl","");
        String appid = notificationSP.getString("appid","");
        String pf = notificationSP.getString("pf","");
        String chennelId = notificationSP.getString("channelId","");
        Log.d("service frame","appid值="+appid);
        Log.d("service frame","pf值="+pf);
        Log.d("service frame","uid值="+AppContext.getInstance().getStorage().getUsername());
        Log.d("service frame","devid值="+chennelId);
        //这里填参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("appid",appid);
        params.put("pf",pf);
        params.put("uid",AppContext.getInstance().getStorage().getUsername());
        params.put("devid",chennelId);
        //拼装post数据
        StringBuffer requestData = getRequestData(params, "utf-8");
        //字节化数据
        byte[] postData = requestData.toString().getBytes();
        HttpURLConnection conn = null;
        try {
            //传入路径
            URL url = new URL(pathUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "utf-8");
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setReadTimeout(5 * 1000);
            conn.setConnectTimeout(5 * 1000);
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(postData);
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                System.out.println("数据发送成功");
                Log.d("service frame","token值="+chennelId);
                Log.d("service frame","web注册成功");
            }else {
                Log.d("service frame","web注册失败");
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //拼装请求参数，格式为key1=value1&key2=value2
    public StringBuffer getRequestData(Map<String,String> params,String encoding){
        StringBuffer stringBuffer = new StringBuffer();
        try {
            for(Map.Entry<String,String> entry :params.entrySet()){
                stringBuffer.append(entry.getKey()).append("=")
                        .append(URLEncoder.encode(entry.getValue(),encoding))
                        .append("&");
            }
            stringBuffer.deleteCharAt(stringBuffer.length() -1);
        }catch (Exception e){
            e.printStackTrace();
        }
        return stringBuffer;
    }
}
