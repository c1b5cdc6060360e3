/*
 * Handles system-level calls that web pages make into the native layer, each public method taking
 * the page's raw JSON string. signOn reads cookies from the active web view core and stores them
 * with the account and optional user data, then marks the app logged in and notifies any login
 * listener; signOut resets that state and restarts at the login screen. enabledStartupLock,
 * getStartuplock and asyncSendLock work together on a startup lock: the chosen lock type goes into
 * a static field, the lock screen is shown on the current BaseActivity, and the outcome is posted
 * back to the page later under the current callback id. Methods returning ServiceResult answer
 * synchronously through Empty, End or Content.
 */
package com.eltevo.saas.serviceModelFactory;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.eltevo.saas.activity.BaseActivity;
import com.eltevo.saas.activity.MainTabActivity;
import com.eltevo.saas.activity.WebviewInfoActivity;
import com.eltevo.saas.component.JsExecNativeFunction;
import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.dataInfo.NineLockIsChoose;
import com.eltevo.saas.dataInfo.NineLockItem;
import com.eltevo.saas.dataInfo.SettingManager;
import com.eltevo.saas.dataInfo.UserInfo;
import com.eltevo.saas.storage.SaasStorage;
import com.eltevo.saas.utiletool.GetConfigObject;
import com.eltevo.saas.utiletool.SaasCookieManager;
import com.eltevo.saas.utiletool.ToastUtil;
import com.tencent.smtt.sdk.CookieManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统类的js协议解析
 *
 */
public class SystemService extends Service {
    /**
     * Static, so every SystemService instance shares it; only enabledStartupLock writes it (1 or
     * 2) and getStartuplock reads it, which reports 0 until a lock has been chosen.
     */
    private static int lockType;
    /**
     * Replaced on every getStartuplock call and holds the last lock state returned to the page.
     */
    NineLockItem info;
    private SharedPreferences notificationSP;

    public final AppContext app = AppContext.getInstance();

    /**
     * The X5 core and the system WebView keep separate cookie stores, so cookies are read from the
     * manager matching the configured core and passed to loadCookie with true for X5 and false for
     * the system core.
     */
    public ServiceResult signOn(final String sourceData) {
        Log.i("teamTest","signOn: "+sourceData);
        String webCookies;
        // 如果使用QBSDK核心
        if (app.getWebViewCore().equals("X5")) {
            webCookies = CookieManager.getInstance().getCookie(getWebView().getUrl());
            SaasCookieManager.loadCookie(webCookies, getWebView().getUrl(), true);
        } else {// 如果使用系统核心
            webCookies = android.webkit.CookieManager.getInstance().getCookie(getWebView().getUrl());
            SaasCookieManager.loadCookie(webCookies, getWebView().getUrl(), false);
        }

        try {
            // "account" is required: if it is missing getString throws, the exception is caught,
            // and nothing is stored and the login flag is not set, although the cookies above were
            // already loaded.
            JSONObject json = new JSONObject(sourceData);
            String account = json.getString("account");
            SaasStorage oSaasStorage = new SaasStorage(app);
            oSaasStorage.saveUserName(account);

            Log.i("teamTest","signOn: X5存储cookies"+webCookies);
            oSaasStorage.saveX5Cookies(webCookies);

            // "data" is optional; when it is absent or JSON null, previously stored user data
            // stays as it is.
            if (!json.isNull("data")) {
                String data = json.getString("data");
                Log.i("jerryTest","携带之前的数据: "+data);
                oSaasStorage.saveUserData(data);
            }

            // The login flag is set before the listener runs, so onSign already sees the app as
            // logged in.
            app.setLogin(true);
            // 回调登录接口
            AppContext.LoginListener listener = app.getLoginListener();
            if (app.getLoginListener() != null) {
                listener.onSign();
            }
            Log.i("jerryTest", "sign on  systemservice ");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Empty() is returned both on success and when parsing failed.
        return Empty();
    }

    public void signOut(final String sourceData) {
        Log.i("teamTest","signOut: "+sourceData);

        try {
            // Only for the dev package is the stored config reloaded through GetConfigObject, and
            // this happens before the storage is cleared below.
            if (app.getAppName().equals("com.eltevo.saasDev")) {
                 GetConfigObject.getConfig(app.getStorage().getConfig());
            }
            // Notifications are cancelled before sourceData is parsed, so they are removed even
            // when the JSON is invalid; the later reset and restart are skipped in that case.
            NotificationManager mManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            mManager.cancelAll();
            JSONObject json = new JSONObject(sourceData);
            // The user directory is cleared only when isClearData is present and true; missing or
            // false keeps the files.
            if (!json.isNull("isClearData")) {
                boolean clear = json.getBoolean("isClearData");
                if (clear) {
                    app.clearUserDir();
                }
            }
            // Logged-in state, lock settings and stored values are reset before cookies and cache
            // are dropped, so the next screen starts without the previous session.
            app.setLogin(false);
            app.getSettingManager().cleanLock();
            app.getStorage().removeSpExpectConfig();

            // 一次会话的标和是否来的结束符号
            app.getStorage().saveIsExit();
            app.removeCookie();
            app.clearCache();

            // 设置初始化界面
            BaseActivity activity = (BaseActivity) getContext();
            Intent intent = AppContext.getInstance().getLoginIntent(activity);
            intent.putExtra(WebviewInfoActivity.INTENT_KEY_URL, AppContext.getInstance().getBaseUrl());
            activity.startActivity(intent);
            activity.finish();

        } catch (JSONException e) {//Json解析错误
            e.printStackTrace();
        }

    }

    /**
     * Sends the lock outcome back to the page outside the current call, using the callback id,
     * context and web view current when this runs; enabledStartupLock needs this because the
     * result is known only after the user finishes the lock screen.
     */
    private void asyncSendLock(NineLockIsChoose isChoose)
    {
        // 分开提交数据
        AsyncServiceResult result = new AsyncServiceResult();
        result.setCallbackID(getCallbackId());
        result.setContext(getContext());
        result.setWebView(getWebView());
        result.setData(isChoose);
        result.execute();
    }

    public ServiceResult enabledStartupLock(final String sourceData) {

        Log.i("startUpLock","enabledStartupLock: "+sourceData);
        final NineLockIsChoose isChoose = new NineLockIsChoose();

        try {
            JSONObject json = new JSONObject(sourceData);
            // This local shadows the static field; with no locksetting it stays 101, which matches
            // neither case below, so no lock screen is shown but the listener is still registered.
            int lockType = 101;
            if(!json.isNull("locksetting")){
                lockType = json.getInt("locksetting");
            }

            // The timeout is saved whether or not the lock is enabled.
            if (!json.isNull("timeout")) {
                int time = json.getInt("timeout");
                app.getStorage().saveLockTime(time);
            }
            if (!json.isNull("enabled")) {
                if (json.getBoolean("enabled")) {
                    isChoose.setSuccess(json.getBoolean("enabled"));
                    Log.i("jerryTest", "enabledStartupLock: " + getContext());
                    final Context context = getContext();
                    // Outside a BaseActivity nothing is shown and no callback is ever sent for an
                    // enabled request.
                    if (context instanceof BaseActivity) {
                        switch (lockType) {
                            case 1:
                                this.lockType = 1;

                                // Without fingerprint support only a log line is written, yet the
                                // static type is still 1 and the listener below is still
                                // registered.
                                if (app.getStorage().getCanUseFingerLock()) {
                                    // 指纹解锁
                                     app.getStorage().saveLockSetting(BaseActivity.FINGER_LOCK);
                                    JsExecNativeFunction.showPrintFingerLockView((BaseActivity) context);
                                } else {
                                    // 不支持指纹
                                    Log.i("jerryTest","enabledStartupLock: \u4e0d\u652f\u6301\u6307\u7eb9\u778e\u70b9\u5565");
                                }

                                break;
                            case 2:
                                this.lockType = 2;
                                // 九宫格解锁
                                // 显示九宫格界面
                                app.getStorage().saveLockSetting(BaseActivity.NORMAL_LOCK);
                                JsExecNativeFunction.showNineLockView((BaseActivity) context);
                                break;
                            default:
                                break;
                        }

                        // 等待锁设置结果后回调页面
                        BaseActivity tempActivity = (BaseActivity) getContext();
                        // The page is answered only when the activity reports the lock result:
                        // isChange replaces the success flag and is sent through asyncSendLock.
                        tempActivity.getLocks(new BaseActivity.GetLockListener() {
                            @Override
                            public void getLock(boolean isChange) {
                                Log.i("jerryTest","getLock: "+isChange);
                                isChoose.setSuccess(isChange);
                                asyncSendLock(isChoose);
                            }
                        });

                    }
                } else {
                    // Disabling clears the saved lock, marks that a lock is needed next time, and
                    // answers the page at once with success true.
                    isChoose.setSuccess(!json.getBoolean("enabled"));
                    SettingManager manager = app.getSettingManager();
                    manager.cleanLock();
                    // 下次需要解锁
                    manager.setNeedLock(true);
                    isChoose.setSuccess(true);
                    asyncSendLock(isChoose);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // End() is returned synchronously on every path; the real outcome reaches the page through
        // asyncSendLock.
        return  End();
    }

    public ServiceResult getStartuplock(final String sourceData) {
        info = new NineLockItem();
        SettingManager manager = app.getSettingManager();

        // needLock acts as a one-shot skip: if it is false the page gets enabled=false and the
        // flag is set, so the next call returns enabled=true with the stored lock type (for
        // example 2 after the pattern lock was chosen). The timeout is always 300000 here, not the
        // saved lock time.
        if (manager.getNeedLock()) {
            info.setEnabled(true);
            info.setTimeout(300000);
            info.setLock(this.lockType);
        } else {
            info.setEnabled(false);
            info.setTimeout(300000);
            manager.setNeedLock(true);
        }

        return Content(info);
    }

    public ServiceResult getUser(final String sourceData) {
        Log.i("jerryTest","getUser: 得到用户信息"+sourceData);
        // Returns the account and data that signOn stored; sourceData is only logged.
        String account = app.getStorage().getUsername();
        String data = app.getStorage().getUserData();

        UserInfo user = new UserInfo();
        user.setAccount(account);
        user.setData(data);
        Log.i("jerryTest","getUser: "+account +"   "+ data);
        return Content(user);//返回数据
    }

    public void openUrl(final String sourceData) {
        Log.i("jerryTest","openUrl: "+sourceData);
        // url stays null when the key is missing or parsing fails, and is passed on as is;
        // ACTION_VIEW lets the system choose which app opens it.
        String url = null;
        try {
            JSONObject json = new JSONObject(sourceData);
            if (!json.isNull("url")) {
                url = json.getString("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);

        getContext().startActivity(it);
    }

    public void quit(final String sourceData) {
        Log.i("jerryTest","quit: "+sourceData);
        // The task goes to the background instead of finishing; any other context is ignored.
        if (getContext() instanceof MainTabActivity)
            ((MainTabActivity) getContext()).moveTaskToBack(true);
        else if (getContext() instanceof WebviewInfoActivity)
            ((WebviewInfoActivity) getContext()).moveTaskToBack(true);
    }

    public void toast(final String sourceData) {
        try {
            JSONObject json = new JSONObject(sourceData);
            // text and displayTime default to null and 0 when absent, and displayTime is handed to
            // ToastUtil.Indefinite unchanged.
            String text = null;
            int showTime = 0;
            if (!json.isNull("text")) {
                text = json.getString("text");
            }
            if(!json.isNull("displayTime")){
                showTime = json.getInt("displayTime");
            }
            new ToastUtil().Indefinite(getContext(), text, showTime).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
