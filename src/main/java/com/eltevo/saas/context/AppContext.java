/*
 * Application subclass that sets up process-wide services at startup and then serves as a shared
 * holder for configuration, session flags and cleanup helpers. onCreate stores itself in a static
 * instance, creates location tracking, local storage and lock settings, initialises the NoHttp
 * client and the map and speech SDKs, picks a cookie manager from the configured web view core,
 * and registers a connectivity receiver. Other code reaches this state through getInstance, which
 * returns null until onCreate has run. Server and config addresses are read from PropertiesUtil on
 * every call, while login, success and base URLs are held in fields filled by initUrls.
 * clearUserDir and clearCache remove files through the recursive deleteFile.
 */
package com.eltevo.saas.context;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.eltevo.saas.activity.LoginActivity;
import com.eltevo.saas.activity.MainNewActivity;
import com.eltevo.saas.boadcastReceiver.NetBroadcastReceiver;
import com.eltevo.saas.dataInfo.SettingManager;
import com.eltevo.saas.http.obj.Config;
import com.eltevo.saas.locationTracking.LocationService;
import com.eltevo.saas.storage.PropertiesUtil;
import com.eltevo.saas.storage.SaasStorage;
import com.eltevo.saas.utiletool.SaasCookieManager;
import com.iflytek.cloud.SpeechUtility;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 用来描述应用程序全局的一些配置信息
 */
public class AppContext extends Application {

	private static final String APP_CACAHE_DIRNAME = "/webcache";

	public boolean showProgressbar = true;// 是否显示进度条，供业务模块判断
	private boolean isLogin = false;// 模拟信息注册判断
	private boolean isDebug = false;

	private SaasStorage storage;
	private SettingManager settingManager;
	private PropertiesUtil propertiesUtil;
	private String appName;
	private String loginUrl;
	private String successUrl;
	private String baseUrl;
	/**
	 * Set in onCreate, so getInstance returns null for any caller that runs before the Application
	 * has been created.
	 */
	private static AppContext instance;

	private boolean isRemindUpdate = false;// 是否提醒更新
	private String remindUpdateTitle;// 更新提示标题
	private String remindUpdateUrl;// 更新跳转地址
	private String remindUpdateContent;// 更新相关信息
	/**
	 * Single listener slot: setLoginListener replaces any previous one, and getLoginListener
	 * returns null until one is set.
	 */
	private LoginListener loginListener;
	private NetBroadcastReceiver netBroadcastReceiver;
	private boolean isIntentMap = false;//地图界面跳转到定位界面时设置。定位界面回退时。移除该值。
	/**
	 * Created in initLBS during onCreate and exposed directly rather than through a getter.
	 */
	public LocationService locationService;


	public static AppContext getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before initLBS, which reads the static instance rather than this; in a fresh
		// process, swapping the two lines would throw a NullPointerException.
		instance = this;

		// Runs before storage and settingManager are created, so initLBS must not call getStorage
		// or getSettingManager.
		this.initLBS();

		storage = new SaasStorage(this);

		settingManager = new SettingManager(this);


		OkHttpClient.Builder builder = new OkHttpClient.Builder();

		builder.readTimeout(15000 , TimeUnit.MILLISECONDS) ;
		builder.writeTimeout(15000 , TimeUnit.MILLISECONDS) ;
		builder.connectTimeout(15000 , TimeUnit.MILLISECONDS) ;

		NoHttp.initialize(InitializationConfig.newBuilder(this)
				// 全局连接超时时间，单位毫秒。
				.connectionTimeout(30 * 1000)
				// 全局服务器响应超时时间，单位毫秒。
				.readTimeout(30 * 1000)
				// 配置网络层，使用OkHttp：OkHttpNetworkExecutor。
				.networkExecutor(new OkHttpNetworkExecutor())
				// 请求失败重试次数
				.retry(3)
				.build());

		// 初始化log组件。
		Logger.setDebug(true);// 开启NoHttp的调试模式, 配置后可看到请求过程、日志和错误信息。
		Logger.setTag("HttpTest");// 设置NoHttp打印Log的TAG。

		// 定位服务
		SDKInitializer.initialize(this);
		// 语音服务
		String appid = "YOUR_IFLYTEK_APP_ID";
		// 应用程序入口处调用,避免手机内存过小，杀死后台进程后通过历史intent进入Activity造成SpeechUtility对象为null
		// 注意：此接口在非主进程调用会返回null对象，如需在非主进程使用语音功能，请增加参数：SpeechConstant.FORCE_LOGIN+"=true"
		// 参数间使用“,”分隔。
		// 设置你申请的应用appid

		// 注意： appid 必须和下载的SDK保持一致，否则会出现10407错误
		SpeechUtility.createUtility(this, "appid=" + appid);

		// Every getter that reads PropertiesUtil dereferences this field, so those getters only
		// work after onCreate has reached this point.
		this.propertiesUtil = new PropertiesUtil(this);
		// appName becomes a folder name in clearUserDir, so a change here moves the directory that
		// clearUserDir removes.
		this.appName = this.getAppPackageName();

		// equals is called on this value, so getWebViewCore must not return null here. Any value
		// other than exactly "X5" selects the platform cookie manager.
		String webViewCore = this.propertiesUtil.getWebViewCore();//webview内核
		//注册轻量级cookie管理器，移动宝内核与x5内核注册不同的cookie管理器
		if (webViewCore.equals("X5")) {
			CookieSyncManager.createInstance(this);
		} else {
			android.webkit.CookieSyncManager.createInstance(this);
		}
		if(netBroadcastReceiver == null){
			netBroadcastReceiver = new NetBroadcastReceiver();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered once on each application start. From then on, NetBroadcastReceiver receives
		// every connectivity-change broadcast sent to this process.
		registerReceiver(netBroadcastReceiver , filter);
	}

	/**
	 * 获取当前进程名
	 *
	 * @return 进程名
	 */
	private String getAppPackageName() {
		// Scans the running processes for the entry whose pid matches this process and returns
		// that entry's process name.
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		// Returned when no running process has this pid. clearUserDir would then build
		// "//<username>".
		return "";
	}


	/**
	 * Builds the public locationService from the application context and initialises the map SDK.
	 */
	private void initLBS(){
		// 定位初始化
		locationService = new LocationService(instance.getApplicationContext());
		// 初始化地图SDK
		SDKInitializer.initialize(instance.getApplicationContext());
	}

	public boolean isIntentMap() {
		return isIntentMap;
	}

	public void setIntentMap(boolean intentMap) {
		isIntentMap = intentMap;
	}

	public SaasStorage getStorage() {
		return this.storage;
	}

	public SettingManager getSettingManager() {
		return this.settingManager;
	}

	/**
	 * Read from PropertiesUtil on each call, unlike baseUrl, loginUrl and successUrl, which are
	 * cached fields.
	 */
	public String getServerAddress() {
		return this.propertiesUtil.getServerAddress();
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public String getSuccessUrl() {
		return successUrl;
	}

	public String getConfigUrl() {
		return this.propertiesUtil.getConfigAddress();
	}

	public String getWebViewCore() {
		return this.propertiesUtil.getWebViewCore();
	}

	public String getThemeColor() {
		return this.propertiesUtil.getThemeColor();
	}

	/**
	 * Returns true only when the property is exactly "use"; for example, "Use" or "unused" gives
	 * false. getUsePush follows the same rule.
	 */
	public boolean getUseGif() {
		return this.propertiesUtil.getUseGif().equals("use");
	}

	public boolean getUsePush() {
		return this.propertiesUtil.getUsePush().equals("use");
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public boolean isDebug() {
		return isDebug;
	}

	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	public void setShowProgressbar(boolean showProgressbar) {
		this.showProgressbar = showProgressbar;
	}

	public boolean isShowProgressbar() {
		return showProgressbar;
	}

	public String getAppName() {
		return this.appName;
	}

	public void setRemindUpdate(boolean isRemindUpdate) {
		this.isRemindUpdate = isRemindUpdate;
	}

	/**
	 * Reads the flag written by setRemindUpdate. The title, URL and content fields are set
	 * separately, and changing the flag does not clear them.
	 */
	public boolean isRemindUpdata() {
		return this.isRemindUpdate;
	}

	public void setRemindUpdateTitle(String remindUpdateTitle) {
		this.remindUpdateTitle = remindUpdateTitle;
	}

	public String getRemindUpdateTitle() {
		return this.remindUpdateTitle;
	}

	public void setRemindUpdateContent(String remindUpdateContent) {
		this.remindUpdateContent = remindUpdateContent;
	}

	public String getRemindUpdateContent() {
		return this.remindUpdateContent;
	}

	public void setRemindUpdateUrl(String remindUpdateUrl) {
		this.remindUpdateUrl = remindUpdateUrl;
	}

	public String getRemindUpdateUrl() {
		return this.remindUpdateUrl;
	}

	/**
	 * 清除cookie等用户数据
	 *
	 */
	public void removeCookie() {
		// Passes the same web view core setting that chose the cookie manager in onCreate.
		SaasCookieManager.removeCookie(this.getWebViewCore());
	}

	/**
	 * 清除用户数据
	 *
	 */
	public void clearUserDir() {
		// <external storage>/<appName>/<username>, where AttachmentDownloadThread saves the user's
		// files. Only the current user's folder is removed.
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + this.appName + "/" + this.storage.getUsername());
		// The path is built by string concatenation, so if getUsername returns null, the folder
		// checked is one named "null".
		if (dir.exists()) {
			this.deleteFile(dir);
			Log.i("jerryTest", "clearUserDir: 删除用户数据");
		}
	}

	/**
	 * 清除webcache等缓存文件
	 */
	public void clearCache() {
		//清除数据缓存
		try {
			// Context.deleteDatabase returns false instead of throwing when the database does not
			// exist, so a run with no web view data passes straight through.
			AppContext.this.deleteDatabase("webview.db");
			AppContext.this.deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The two targets are <filesDir>/webcache and <cacheDir>/webviewCache. Each is deleted
		// only if it exists.
		File appCacheFile = new File(this.getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME);
		File webviewCacheDir = new File(this.getCacheDir().getAbsolutePath() + "/webviewCache");
		//删除webview 缓存目录
		if (webviewCacheDir.exists()) {
			this.deleteFile(webviewCacheDir);
		}

		//删除webview 缓存 缓存目录
		if (appCacheFile.exists()) {
			this.deleteFile(appCacheFile);
		}
	}


	/**
	 * Deletes a file, or a whole directory tree depth-first: recursion empties each directory
	 * before delete is called on it. This overloads Context.deleteFile(String), which takes a name
	 * in the private files area instead of a File.
	 */
	public void deleteFile(File dirFile) {
		if (dirFile.exists() == false) {
			Log.e("lcptest", "delete file no exists " + dirFile.getAbsolutePath());
			return;
		}
		if (dirFile.isFile()) {
			dirFile.delete();
		} else if (dirFile.isDirectory()) {
			File[] files = dirFile.listFiles();
			for (int i = 0; i < files.length; i++) {
				deleteFile(files[i]);
			}
		}
		// Runs for both files and directories. For a directory it can only succeed because the
		// loop above has already emptied it.
		dirFile.delete();
	}

	/**
	 * 主界面Intent
	 */
	public Intent getMainIntent(Activity activity) {
		// The activity serves only as the Context for an explicit intent; the caller must start
		// it.
		return new Intent(activity, MainNewActivity.class);
	}

	public Intent getLoginIntent(Activity activity) {
		return new Intent(activity, LoginActivity.class);
	}

	/**
	 * Overwrites all three URLs from the server config. This is the only place successUrl is set,
	 * so getSuccessUrl returns null until it has run. config.getLogin() is dereferenced twice, so
	 * a config without a login section throws.
	 */
	public void initUrls(Config config) {// 更新 url 使用最新的。from api
		this.loginUrl = config.getLogin().getUrl();
		this.successUrl = config.getLogin().getSuccessUrl();
		this.baseUrl = config.getBaseURI();
	}

	public LoginListener getLoginListener() {
		return loginListener;
	}

	public void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}

	/**
	 * Single-method callback, stored by setLoginListener and handed out by getLoginListener.
	 */
	public interface LoginListener {
		public void onSign();
	}

	/**
	 * Reads a properties file from the APK assets. On an IOException it returns null rather than
	 * an empty Properties, so callers must check for null.
	 */
	private Properties loadProperties(Context context, String filename) {
		Properties properties = new Properties();

		try {
			properties.load(context.getAssets().open(filename));
		} catch (IOException e) {
			Log.w("ss", "can't find file: " + filename, e);
			properties = null;
		}
		return properties;
	}
}
