/*
 * Persists app state in the private SharedPreferences file named "saas": first-use and first-login
 * flags, splash settings, cookies, user name and data, location and interval settings, lock
 * settings, config and privacy consent. Each setter opens an editor, writes one key and commits
 * synchronously, so the calling thread waits for the disk write. The domain methods work on any
 * other preference file named by the caller, for free-form string key-value storage.
 * removeSpExpectConfig clears the session keys and leaves config and the other settings keys in
 * place.
 */
package com.eltevo.saas.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

public class SaasStorage {
    /**
     * This key is the only one held in a constant; every other key is a string literal repeated in
     * its setter and its getter, so a rename must change both.
     */
    private final static String CAN_USE_FINGER_LOCK = "can.finger.lock";

    /**
     * Public so other code can open the same preference file by name.
     */
    public final static String SP_SAAS = "saas";

    private Context context;

    private SharedPreferences sharedPreferences;

    public SaasStorage(final Context context) {
        this.context = context;
        // MODE_PRIVATE limits the file to this app's user id.
        sharedPreferences = context.getSharedPreferences(SP_SAAS, Context.MODE_PRIVATE);
    }

    /**
     * 是否第一次进入
     */
    public void isFirstUseApk(boolean isFirst) {
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("firstUseApk", isFirst);
        // commit() writes synchronously and returns a success flag, which is ignored here and in
        // every setter below.
        editor.commit();
    }

    public boolean getFirstUseApk() {
        // Defaults to true, so a fresh install reads as first use until false is stored.
        return sharedPreferences.getBoolean("firstUseApk", true);
    }


    /**
     * 开屏背景色
     */
    public void saveLoadingBackgroundColor(final String color) {
        Editor editor = sharedPreferences.edit();
        editor.putString("backgroundColor", color);
        editor.commit();
    }

    public String getLoadingBackgroundColor() {
        return sharedPreferences.getString("backgroundColor", "#3492E9");
    }

    /**
     * 开屏填充模式
     */
    public void saveLoadingScaleType(final String scaleType) {
        Editor editor = sharedPreferences.edit();
        editor.putString("scaleType", scaleType);
        editor.commit();
    }

    public String getLoadingScaleType() {
        return sharedPreferences.getString("scaleType", "Fill");
    }


    public String getX5Cookies() {
        // Returns null when no cookie is stored, unlike the other string getters, which fall back
        // to a literal value.
        return sharedPreferences.getString("cookie", null);
    }

    public void saveX5Cookies(final String cookies) {
        // The log line records only that a save happened, not the cookie value.
        Log.i("jerryTest", "保存X5Cookies");
        Editor editor = sharedPreferences.edit();
        editor.putString("cookie", cookies);
        editor.commit();
    }

    public void saveUserName(final String userName) {
        Editor editor = sharedPreferences.edit();
        editor.putString("userName", userName);
        editor.commit();
    }

    public String getUsername() {
        // The "" default means no user name; AttachmentDownloadThread compares against "" to
        // choose its folder name.
        return sharedPreferences.getString("userName", "");
    }

    /**
     * 是否需要定位
     */
    public void saveIsNeedLocation(final boolean needlocation) {
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("needLocation", needlocation);
        editor.commit();
    }

    public boolean getIsNeedLocation() {
        // Location is off until explicitly saved as true.
        return sharedPreferences.getBoolean("needLocation", false);
    }

    /**
     * 设置时间间隔
     */
    public void saveIntervalTime(final long intervalTime) {
        Editor editor = sharedPreferences.edit();
        editor.putLong("interval", intervalTime);
        editor.commit();
    }

    public long getIntervalTime() {
        // The default 12 * 60 * 1000 evaluates to 720000, which is twelve minutes if the value is
        // read as milliseconds.
        return sharedPreferences.getLong("interval", 12 * 60 * 1000);
    }


    public void saveUserData(final String data) {
        Editor editor = sharedPreferences.edit();
        editor.putString("data", data);
        editor.commit();
    }

    public String getUserData() {
        return sharedPreferences.getString("data", "");
    }

    /**
     * SaaS点击登录的时间
     */
    public void saveLoginedTime() {
        Editor editor = sharedPreferences.edit();
        // Stores the current wall-clock time in milliseconds since the epoch.
        editor.putLong("logintime", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * SaaS点击登录的时间
     */
    public Long getLoginTime() {
        // A -100 result means no login time was saved; the primitive from getLong is autoboxed, so
        // this never returns null.
        return sharedPreferences.getLong("logintime", -100);
    }
    /**
     * 是否首次登录
     */
    public boolean getIsFirstLogin() {
        // Defaults to true until isFirstLogin(false) is stored; removeSpExpectConfig deletes this
        // key, so it reads true again afterwards.
        return sharedPreferences.getBoolean("firstLogin", true);
    }

    public void isFirstLogin(final boolean isfirst) {
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("firstLogin", isfirst);
        editor.commit();
    }


    /**
     * 开启手势锁的时间
     */
    public void saveLockTime(long time) {
        Editor editor = sharedPreferences.edit();
        editor.putLong("lockTime", time);
        editor.commit();
    }

    public long getLockTime() {
        // 0 means no lock time was saved.
        return sharedPreferences.getLong("lockTime", 0);
    }

    /**
     * 设置系统版本可用 使用指纹锁
     */
    public void setCanUseFingerLock(final boolean modState) {
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(CAN_USE_FINGER_LOCK, modState);
        editor.commit();
    }

    public boolean getCanUseFingerLock() {
        // Defaults to false, so the finger lock stays off until enabled here.
        return sharedPreferences.getBoolean(CAN_USE_FINGER_LOCK, false);
    }

    //连续输错几次才锁定
    public void saveLockSetting(final int errorSetting) {
        Editor editor = sharedPreferences.edit();
        editor.putInt("lockSetting", errorSetting);
        editor.commit();
    }

    public int getLockSetting() {
        // Returns 101 when no setting has been saved.
        return sharedPreferences.getInt("lockSetting", 101);
    }

    /**
     * 保存config对象
     */
    public void saveConfig(final String config) {
        Log.i("xlftest", "save config:" + config);
        Editor editor = sharedPreferences.edit();
        editor.putString("config", config);
        editor.commit();
    }

    public String getConfig() {
        return sharedPreferences.getString("config", "");
    }

    /**
     * 判断是否退出成功
     */
    public void saveIsExit() {
        Editor editor = sharedPreferences.edit();
        // This class only ever writes true to this key, and the getter also defaults to true.
        editor.putBoolean("isexit", true);
        editor.commit();
    }

    public boolean isSuccesExit() {
        return sharedPreferences.getBoolean("isexit", true);
    }

    /**
     * 删除除了跟config相关的其他参数
     */
    public void removeSpExpectConfig() {
        Editor editor = sharedPreferences.edit();
        // All removals go into one editor and take effect together on the single commit below.
        editor.remove("firstLogin");
        editor.remove("isexit");
        editor.remove("logintime");
        editor.remove("data");
        editor.remove("userName");
        editor.remove("cookie");

        editor.commit();

    }


    /*对key-value自定义存储*/
    public void saveDomainData(final String domain, final String key, final String value) {
        // The domain string names a separate preference file, which is created on its first write.
        Editor editor = context.getSharedPreferences(domain, context.MODE_PRIVATE).edit();

        editor.putString(key, value);

        editor.commit();
    }

    /*获取数据*/
    public String getDomainData(final String domain, final String key) {
        // The value "nonexistence" comes back when the key is missing, so a stored value equal to
        // that text cannot be told apart from a missing key.
        String value = "nonexistence";
        SharedPreferences data = context.getSharedPreferences(domain, context.MODE_PRIVATE);
        if (data != null) {
            if (data.contains(key)) {
                // This first read only feeds the log line; the value returned comes from the read
                // below.
                Log.i("jerryTest", "getDomainData: 读取的数据是" + data.getString(key, "jerry"));
                // getString throws ClassCastException if the key holds a non-String value written
                // elsewhere.
                value = data.getString(key, "nonexistence");
            } else {
                Log.i("jerryTest", "getDomainData: 当前域不存在key值");
            }
        } else {
            Log.i("jerryTest", "getDomainData: 当前域不存在");
        }
        return value;
    }

    /*清除指定域中的指定数据*/
    public void removeDomainData(final String domain, final String key) {
        SharedPreferences data = context.getSharedPreferences(domain, Context.MODE_PRIVATE);
        if (data != null) {
            // A missing key is only logged, so removing a missing key is harmless.
            if (data.contains(key)) {
                Editor edit = data.edit();
                edit.remove(key);
                edit.commit();
            } else {
                Log.i("jerryTest", "removeDomainData: 当前域不存在key值");
            }
        } else {
            Log.i("jerryTest", "removeDomainData: 当前域不存在");
        }
    }

    /*清空指定域*/
    public void cleanDomain(final String domainName) {
        SharedPreferences domain = context.getSharedPreferences(domainName, Context.MODE_PRIVATE);
        if (domain != null) {
            Editor edit = domain.edit();
            // clear() removes every key in that domain file; the file name itself is not deleted.
            edit.clear();
            edit.commit();
        }
    }


    /**
     * 判断当前域中是否存在key
     */
    public boolean containDomainKey(final String domainName, final String key) {
        SharedPreferences domain = context.getSharedPreferences(domainName, Context.MODE_PRIVATE);
        if (domain != null) {
            // Only checks for presence, so a key stored with any type counts.
            return domain.contains(key);
        } else {
            Log.i("jerryTest", "containDomainKey: 当前域不存在");
            return false;
        }
    }

    public boolean getAgreePrivacy() {
        // Privacy consent is false until saveAgreePrivacy(true) is called.
        return sharedPreferences.getBoolean("agreePrivacy", false);
    }

    public void saveAgreePrivacy(final boolean isAgree) {
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("agreePrivacy", isAgree);
        editor.commit();
    }
}
