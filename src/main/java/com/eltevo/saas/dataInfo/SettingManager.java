/*
 * Keeps app-lock settings in the private SharedPreferences file "lock": the lock password, the uid
 * that set it, whether a lock is needed, and whether the app fully exited. Each setter opens an
 * editor and calls commit, so the write is synchronous and finished when the setter returns.
 * Getters fall back to "" or false when a key was never written. cleanLock wipes every key in the
 * file, including the exit flag.
 */
package com.eltevo.saas.dataInfo;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltevo.saas.utiletool.MD5;

public class SettingManager {
	private static final String SHARED_DATA_SETTING = "lock";
	private static final String SHARED_DATA_LOCK_PASSWORD = "lock.password";//锁密码（MD5）
	private static final String SHARED_DATA_LOCK_UID = "lock.uid";//设置锁的用户uid

	private static final String SHARED_DATA_NEED_LOCK = "need.lock";//是否需要启动锁
	private static final String SHARED_DATA_ISBACKGROUND = "is.complete.exit";//是否从后台完全退出

	private SharedPreferences sharedPreferences;


	public SettingManager(Context context) {
		sharedPreferences = context.getSharedPreferences(SHARED_DATA_SETTING, Context.MODE_PRIVATE);
	}

	public String getLockPassword() {
		return sharedPreferences.getString(SHARED_DATA_LOCK_PASSWORD, "");
	}

	/**
	 * Stores MD5.getMD5 of the argument rather than the argument itself, so a check must hash the
	 * entered value the same way before comparing it with getLockPassword.
	 */
	public void setLockPassword(String lochPassword) {
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putString(SHARED_DATA_LOCK_PASSWORD, MD5.getMD5(lochPassword));
		sharedPreferencesEditor.commit();
	}

	public String getLockUid() {
		return sharedPreferences.getString(SHARED_DATA_LOCK_UID, "");
	}

	public void setLockUid(String uid) {
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putString(SHARED_DATA_LOCK_UID, uid);
		sharedPreferencesEditor.commit();
	}
	public boolean getNeedLock() {
		return sharedPreferences.getBoolean(SHARED_DATA_NEED_LOCK, false);
	}

	public void setNeedLock(boolean needLock) {
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putBoolean(SHARED_DATA_NEED_LOCK, !needLock);
		sharedPreferencesEditor.commit();
	}

	public void cleanLock(){
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.clear();
		sharedPreferencesEditor.commit();
	}

	public void setIsCompleteExit(boolean isBackground){
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putBoolean(SHARED_DATA_ISBACKGROUND, isBackground);
		sharedPreferencesEditor.commit();
	}

	public boolean getIsCompleteExit(){
		return sharedPreferences.getBoolean(SHARED_DATA_ISBACKGROUND, false);
	}
}
