/*
 * Fetches the remote main configuration and checks it for forced or suggested app upgrades, then
 * loads the full app configuration and picks a launch image to download. reqConfig starts a
 * background thread that runs compareVersion and then downLoadNewConfig. Together they fill
 * configUrlInfo and temporaryConfig and report each outcome through the listener's handlerMessage
 * codes. downLoadPicture reads temporaryConfig, so it only works after that thread has set it.
 * When a download fails and firstOpenApk is false, the code falls back to the config stored in app
 * storage.
 */
package com.eltevo.saas.component;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.eltevo.saas.activity.LoadingActivity;
import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.http.HttpUrlConnectionRequest;
import com.eltevo.saas.http.obj.Config;
import com.eltevo.saas.http.obj.ConfigUrlInfo;
import com.eltevo.saas.utiletool.AttachmentDownloadThread;
import com.eltevo.saas.utiletool.DownLoadNotification;
import com.eltevo.saas.utiletool.GetConfigObject;
import com.eltevo.saas.view.MustUpdateDialog;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 下载配置文件类
 */

public class LoadingDownloadConfig {
    /**
     * Decides the failure path: when true, a failed download reports an error code; when false,
     * the code falls back to the stored config and continues.
     */
    private boolean firstOpenApk;
    private AppContext app;
    private Activity activity;
    /**
     * Raw JSON of the last full config download; it is null when that request failed.
     */
    private String resultConfig;
    private int screenWidth;
    /**
     * Every callback is null-checked, so messages sent before getLoadingData is called are
     * dropped.
     */
    public GetLoadingDataListener getLoadingDataListener;
    private String imgUrl;
    /**
     * Default scale type and background colour; they survive only when the fallback through
     * getBannerURI is taken, because that path does not overwrite them.
     */
    private String stretch = "Fill";
    private String backgroundColor = "#3492E9";
    /**
     * Parsed main config, set by compareVersion and later read by reqConfig and by the upgrade
     * button's click handler.
     */
    public ConfigUrlInfo configUrlInfo;
    private int versionInt;
    private MustUpdateDialog dialog;
    /**
     * Current app config, set by downLoadNewConfig (stored or freshly downloaded) or by the
     * reqConfig fallback, and read by downLoadPicture.
     */
    private Config temporaryConfig;
    /**
     * Last download percentage shown, so the notification is refreshed only when the value
     * changes.
     */
    private int numRate;


    public LoadingDownloadConfig(AppContext app, Activity activity, boolean firstOpenApk) {
        this.app = app;
        this.activity = activity;
        this.firstOpenApk = firstOpenApk;
    }

    /**
     * Only stores the listener; it should be set before reqConfig so the background thread can
     * deliver its result codes.
     */
    public void getLoadingData(GetLoadingDataListener getLoadingDataListener) {
        this.getLoadingDataListener = getLoadingDataListener;
    }


    /**
     * Chooses a launch image URL, scale type and colour from temporaryConfig, then downloads it.
     * With isAdaption, only bannerFit entries whose scale string equals devicePixelRatio are
     * searched for a width matching deviceOpWidth. Otherwise, or when no match yields a URI, the
     * plain banner or bannerURI is used.
     */
    public void downLoadPicture(boolean isAdaption, String devicePixelRatio, int deviceOpWidth) {
        screenWidth = deviceOpWidth;
        Config config = temporaryConfig;
        // listTemp keeps the widths in config order; sortedWidths is sorted in place, so both are
        // needed to map a sorted index back to a fit entry.
        ArrayList<Integer> listTemp = new ArrayList<>();
        ArrayList<Integer> sortedWidths = new ArrayList<>();

        if (isAdaption) {
            // Each non-matching scale entry overwrites imgUrl with the fallback banner, while a
            // matching entry with a usable URI returns at once. As a result, the first successful
            // match wins.
            for (int i = 0; i < config.getLauncher().getBannerFit().size(); i++) {
                String scaleStr = config.getLauncher().getBannerFit().get(i).getScale();
                Log.i("debugTest", "downLoadLaunchPic:得到的屏幕比例 " + scaleStr);
                if (scaleStr.equals(devicePixelRatio)) {
                    Config.LauncherBean.BannerFitBean launcherBean = config.getLauncher().getBannerFit().get(i);

                    for (int j = 0; j < launcherBean.getFits().size(); j++) {
                        listTemp.add(launcherBean.getFits().get(j).getWidthPixel());

                    }
                    sortedWidths.addAll(listTemp);
                    int num = sortWidthPxs(sortedWidths);

                    Log.i("debugTest", "choosePic: num" + num);
                    if (num != -1) {
                        // indexOf returns the first occurrence, so for duplicate widths the
                        // earliest fit entry in config order is chosen.
                        num = listTemp.indexOf(sortedWidths.get(num)); // 排序后的位置换回配置中的位置
                        Log.i("debugTest", "downLoadLaunchPic: " + app.getBaseUrl());
                        Log.i("debugTest", "downLoadLaunchPic: " + launcherBean.getFits().get(num).getUri());
                        Log.i("debugTest", "数字是第几个: " + num);
                        if (launcherBean.getFits().get(num).getUri() != null) {
                            Log.i("debugTest", "choosePic: " + launcherBean.getFits().get(num).getUri());
                            // A leading "~" in config URIs is replaced with the app's base URL to
                            // make the link absolute.
                            imgUrl = launcherBean.getFits().get(num).getUri().replace("~", app.getBaseUrl());
                            stretch = launcherBean.getFits().get(num).getStretch();
                            backgroundColor = launcherBean.getFits().get(num).getBackgroundColor();
                            Log.i("debugTest", "计算得出最相近 得到的适应格式" + stretch);
                            Log.i("debugTest", "计算得出最相近 得到的图片连接" + imgUrl);
                            Log.i("debugTest", "列表存储的数据:老 " + listTemp);
                            Log.i("debugTest", "列表存储的数据: 新" + sortedWidths);
                            downLoadPic(imgUrl, true, stretch, backgroundColor);
                            return;
                        }
                    }
                } else {
                    if (config.getLauncher().getBanner() != null) {
                        imgUrl = config.getLauncher().getBanner().getUri().replace("~", app.getBaseUrl());
                        backgroundColor = config.getLauncher().getBanner().getBackgroundColor();
                        stretch = config.getLauncher().getBanner().getStretch();
                        Log.i("debugTest", "downLoadLaunchPic: 不存在当前比例图片，启动默认图");
                        Log.i("debugTest", "downLoadLaunchPic: 1111111");
                    } else {
                        Log.i("debugTest", "choosePic: 不存在比例 且不存在banner");
                        imgUrl = config.getLauncher().getBannerURI().replace("~", app.getBaseUrl());
                    }
                }
            }
        } else {

            // The banner object takes priority and also supplies stretch and colour; bannerURI is
            // only a bare link.
            if (config.getLauncher().getBanner() != null) {
                Log.i("debugTest", "choosePic: 使用banner" + app.getBaseUrl());
                imgUrl = config.getLauncher().getBanner().getUri().replace("~", app.getBaseUrl());
                stretch = config.getLauncher().getBanner().getStretch();
                backgroundColor = config.getLauncher().getBanner().getBackgroundColor();
            } else {
                Log.i("debugTest", "downLoadLaunchPic: 新的启动图地址未启用");
                imgUrl = config.getLauncher().getBannerURI().replace("~", app.getBaseUrl());
            }
        }
        // Reached when adaption is off or no matching fit produced a URI; imgUrl holds whatever
        // the last fallback branch set.
        downLoadPic(imgUrl, true, stretch, backgroundColor);
    }


    /**
     * Sorts the list ascending in place and returns the index of the smallest width that is not
     * less than screenWidth, or the last index if the screen is wider than all of them. For widths
     * [720,1080,1440]: a screen of 1000 gives 1, 1500 gives 2, and 600 gives 0.
     */
    private int sortWidthPxs(ArrayList<Integer> widthPxs) {
        int bestNum = 0;
        Log.i("debugTest", "sortWidthPxs前: " + widthPxs);
        Comparator integerComparator = new Comparator<Integer>() {
            @Override
            public int compare(Integer number1, Integer number2) {
                return number1 < number2 ? 1 : -1;
            }
        };
        Collections.sort(widthPxs);
        Log.i("debugTest", "sortWidthPxs:后 " + widthPxs);
        // A screen at least as wide as the largest image takes the largest, which also keeps the
        // later loop from reading past the end.
        if (screenWidth >= widthPxs.get(widthPxs.size() - 1)) {
            return widthPxs.size() - 1;
        } else if (screenWidth > widthPxs.get(0)) {
            bestNum = -1;
            for (int j = 0; j < widthPxs.size(); j++) {
                // Short-circuit evaluation prevents get(j + 1) at the last index, because
                // screenWidth is not greater than the largest width here.
                if (screenWidth > widthPxs.get(j) && screenWidth <= widthPxs.get(j + 1)) {
                    bestNum = j + 1;
                }
            }
            return bestNum;
        } else {
            // 屏幕宽度不大于最小宽度时取第一个
            return bestNum;
        }
    }

    // 根据获取的链接下载图片
    private void downLoadPic(String picConfigUrl, boolean isStore, String srtetchType, String backgroundColor) {
        // Optionally persists colour and scale type, then fetches the image and turns the bitmap
        // callback into DOWNLOAD_PIC_SUCCESS or DOWNLOAD_PIC_FAILED for the listener.
        Log.i("debugTest", "downLoadLaunchPic:图片适应方式 " + srtetchType);
        Log.i("debugTest", "downLoadLaunchPic: 图片下载链接" + picConfigUrl);
        // 先把背景色和适应方式存储到storage中
        if (isStore) {
            app.getStorage().saveLoadingBackgroundColor(backgroundColor);
            app.getStorage().saveLoadingScaleType(srtetchType);
        }
        // The file-based success callback is left empty, so only the bitmap callback reports
        // success.
        DownLoadPicRunnable picRunnable = new DownLoadPicRunnable(app, picConfigUrl, app.getAppName(), new IDownLoadPicCallBack() {
            @Override
            public void onDownLoadSuccess(File file) {

            }

            @Override
            public void onDownLoadSuccess(Bitmap bitmap) {
                Log.i("debugTest", "onDownLoadSuccess: ");
                if (getLoadingDataListener != null) {
                    getLoadingDataListener.handlerMessage(LoadingActivity.DOWNLOAD_PIC_SUCCESS);
                }
            }

            @Override
            public void onDownLoadFailed() {
                if (getLoadingDataListener != null) {
                    getLoadingDataListener.handlerMessage(LoadingActivity.DOWNLOAD_PIC_FAILED);
                }
            }
        });
        // run() is called directly rather than on a new Thread, so the download executes on the
        // caller's thread.
        picRunnable.run();
    }


    // 弹出取消提示在最初的时候
    public void showDialogContinue(final Activity activity, String title, String message, final boolean isNetSetting) {
        // Asks the user whether to retry: cancel finishes the activity, and confirm calls
        // reqConfig again.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        activity.finish();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // With isNetSetting, Wi-Fi is switched on first if it is off; both
                        // branches then issue the same request.
                        if (isNetSetting) {
                            // 使用WiFi方式连网
                            WifiManager wm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
                            if (!wm.isWifiEnabled()) {
                                wm.setWifiEnabled(true);
                            }
                            reqConfig();
                        } else {
                            reqConfig();
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    //请求任务放置到线程中
    public void reqConfig() {
        // The network calls run on a new thread; UI work they trigger goes through runOnUiThread
        // or the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String mainResultConfig = HttpUrlConnectionRequest.doGet(app.getConfigUrl());
                Log.i("debugTest", "下载的resultConfig: " + mainResultConfig);

                if (mainResultConfig != null) {
                    // 判断是否 强制更新或者 提醒更新
                    boolean isDownloadNew = compareVersion(mainResultConfig);
                    // compareVersion returns true after showing a forced-upgrade dialog or after a
                    // parse error it already reported, so the config load is skipped in both
                    // cases.
                    if (!isDownloadNew) {
                        // The debug flag comes from the main config that compareVersion just
                        // parsed.
                        app.setDebug(configUrlInfo.isDebugger());
                        boolean isDownLoadConfig = downLoadNewConfig(configUrlInfo);
                        if (isDownLoadConfig) {
                            Log.i("debugTest", "下载新的config: " + temporaryConfig);
                        }
                    }
                } else {//mainResultConfig = null
                    // On the first launch there is no stored config to fall back on, so WRONG_MAIN
                    // is reported.
                    if (firstOpenApk) {
                        Log.i("debugTest", "第一次下载配置错误: ");
                        if (getLoadingDataListener != null) {
                            getLoadingDataListener.handlerMessage(LoadingActivity.WRONG_MAIN);
                        }
                    } else {
                        Log.i("debugTest", "run: 不是第一次进入，但下载main失败");
                        // Later launches reuse the stored config and go straight to TO_WATTING.
                        temporaryConfig = GetConfigObject.getConfig(app.getStorage().getConfig());
                        app.initUrls(temporaryConfig);
                        if (getLoadingDataListener != null) {
                            getLoadingDataListener.handlerMessage(LoadingActivity.TO_WATTING);
                        }
                    }
                }
            }
        }).start();
    }


    // 解析config，判断是否版本更新
    private boolean compareVersion(String info) {
        // Stays false unless parsing or version lookup throws; the forced-upgrade case returns
        // true directly.
        boolean isDownloadNewApk = false;
        try {
            Gson gson = new Gson();
            configUrlInfo = gson.fromJson(info, ConfigUrlInfo.class);
            // The installed versionName is compared segment by segment against the thresholds from
            // the main config.
            String currentVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            ConfigUrlInfo.ClientBean clientBean = configUrlInfo.getClient();
            ConfigUrlInfo.ClientBean.AndroidBean androidBean = clientBean.getAndroid();
            // If the installed version is older than greaterThenVersion, the update is mandatory
            // and blocks further loading. Custom title and text are used when the config supplies
            // them.
            if (androidBean.getGreaterThenVersion() != null) {
                Log.i("debugTest", "强制升级版本号: " + androidBean.getGreaterThenVersion());
                if (compareVersionName(androidBean.getGreaterThenVersion(), currentVersion) > 0) {
                    if (androidBean.getMustUpgradeText() != null) {
                        String title = androidBean.getMustUpgradeText().getTitle();
                        String message = androidBean.getMustUpgradeText().getMessage();
                        showDialogDownLoad(title, message);
                    } else {
                        showDialogDownLoad("重要版本更新", "请升级软件版本");
                    }
                    return true;
                } else {
                    Log.i("debugTest", "compareVersion:不需要下载apk更新 ");
                }
            }
            // If the installed version is older than lastestVersion, only flags and texts are
            // stored on app for a later reminder, and loading continues. Without upgradeText
            // nothing is recorded.
            if (androidBean.getLastestVersion() != null) {
                Log.i("debugTest", "建议升级版本号: " + androidBean.getLastestVersion());
                if (compareVersionName(androidBean.getLastestVersion(), currentVersion) > 0) {
                    if (androidBean.getUpgradeText() != null) {
                        String title = androidBean.getUpgradeText().getTitle();
                        String message = androidBean.getUpgradeText().getMessage();
                        // 需要提示更新
                        app.setRemindUpdate(true);
                        app.setRemindUpdateContent(message);
                        app.setRemindUpdateTitle(title);
                        app.setRemindUpdateUrl(configUrlInfo.getClient().getAndroid().getDownloadLastesUrl());
                    }
                }
                Log.i("debugTest", "compareVersion:不需要下载apk更新 ");
            }
        } catch (Exception e) {
            // Any exception, including a NumberFormatException from a non-numeric version segment,
            // is reported as WRONG_MAIN and stops the config load.
            Log.i("debugTest", "解析错误: " + e);
            isDownloadNewApk = true;
            if (getLoadingDataListener != null) {
                getLoadingDataListener.handlerMessage(LoadingActivity.WRONG_MAIN);
            }
        }

        return isDownloadNewApk;
    }


    // 逐段按数字比较两个版本号，如 3.0.10 比 3.0.9 新；第一个较新时返回正数
    private static int compareVersionName(String first, String second) {
        // Missing segments count as 0, so "3.1" and "3.1.0" compare equal; a non-numeric segment
        // throws NumberFormatException.
        String[] a = first.split("\\."), b = second.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = (i < a.length ? Integer.parseInt(a[i]) : 0) - (i < b.length ? Integer.parseInt(b[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    // 获取版本号
    public int getVersionName() {

        // Turns versionName into an int by deleting the dots, so "1.2.3" becomes 123, and caches
        // it in versionInt. It returns 0 for a null or empty name or any exception.
        try {

            //getPackageName()是你当前类的包名
            String packName = activity.getPackageName();
            PackageInfo packInfo = activity.getPackageManager().getPackageInfo(packName, 0);
            // 获取版本号
            String versionName = packInfo.versionName;

            Log.i("debugTest", "onCreate: " + versionName);

            if (versionName != null && !versionName.equals("")) {
                String version = versionName.replace(".", "");
                versionInt = Integer.parseInt(version);
                Log.i("debugTest", "getVersionName: " + versionInt);
                return versionInt;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 下载apk
    // 展示必须更新框
    private void showDialogDownLoad(final String title, final String message) {
        // Called from reqConfig's background thread, so the dialog is built on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MustUpdateDialog.Builder builder = new MustUpdateDialog.Builder(activity);
                dialog = builder
                        .setRightText("立即更新")
                        .setTitleText(title)
                        .setContentText(message)
                        .setRightOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 获取到进度条的
                                final DownLoadNotification downLoadNotification = new DownLoadNotification(activity);
                                // The APK is downloaded on its own thread from downloadLastesUrl
                                // and saved under the app name plus ".apk".
                                Thread th = new Thread(new AttachmentDownloadThread(activity,
                                        configUrlInfo.getClient().getAndroid().getDownloadLastesUrl(), app.getAppName() + ".apk",
                                        new AttachmentDownloadThread.OnDownloadRateChangeListener() {
                                            @Override
                                            public void onCurrentRateChange(boolean isFinish, int type, int progress) {
                                                // The first progress callback closes the dialog;
                                                // after that only changed percentages update the
                                                // notification.
                                                dialog.dismiss();
                                                if (progress != numRate) {
                                                    numRate = progress;
                                                    downLoadNotification.showCustomProgressNotify(progress, "正在下载", "更新版本");
                                                    downLoadNotification.setNotify(progress);
                                                    // The activity finishes when the download reaches
                                                    // 100 percent.
                                                    if (progress == 100) {
                                                        activity.finish();

                                                    }
                                                }
                                            }
                                        }));
                                th.start();
                            }
                        })
                        .create();
                dialog.show();
            }
        });
    }

    // 下载新的配置文件
    private boolean downLoadNewConfig(ConfigUrlInfo configUrlInfo) {
        boolean isSuccess;
        // Loads the stored config first. If it exists and its versionInt is at least the remote
        // one, it is reused: sendData gets the stored JSON and TO_WATTING is sent, without a
        // download. For example, remote 5 with stored 5 reuses it.
        temporaryConfig = GetConfigObject.getConfig(app.getStorage().getConfig());
        if (temporaryConfig != null && configUrlInfo.getVersionInt() <= temporaryConfig.getVersionInt()) {
            Log.i("debugTest", "downLoadNewConfig: 版本不需要更新");
            app.initUrls(temporaryConfig);
            // 直接进入
            if (getLoadingDataListener != null) {
                getLoadingDataListener.sendData(app.getStorage().getConfig());
                getLoadingDataListener.handlerMessage(LoadingActivity.TO_WATTING);
            }
            return true;
        }
        // 没有上次的配置文件或当前版本小于接口拿到的版本，需要下载
        resultConfig = HttpUrlConnectionRequest.doGet(configUrlInfo.getConfigURI());
        Log.i("debugTest", "downLoadNewConfig: " + resultConfig);
        // A failed download is an error (WRONG_CONFIG, false) only on the first launch; otherwise
        // the stored config is reused and the method returns true.
        if (resultConfig == null) {// 下载配置文件失败

            // 首先判断是否第一次则提示无网络
            if (firstOpenApk) {
                Log.i("debugTest", "下载config错误: ");
                if (getLoadingDataListener != null) {
                    getLoadingDataListener.handlerMessage(LoadingActivity.WRONG_CONFIG);
                }
                isSuccess = false;
            } else {//不是第一次进入 则直接使用上一次的配置文件及图片进入
                temporaryConfig = GetConfigObject.getConfig(app.getStorage().getConfig());
                app.initUrls(temporaryConfig);
                Log.i("debugTest", "downLoadAndSaveNewConfig: 不是第一次但配置文件 下载null  走上一次配置和图片");
                if (getLoadingDataListener != null) {
                    getLoadingDataListener.handlerMessage(LoadingActivity.TO_WATTING);
                }
                isSuccess = true;
            }
        } else {// 配置文件下载成功
            // A successful download is parsed; if that yields a config, the raw JSON goes to
            // sendData followed by START_DOWNLOAD, and if it yields null, WRONG_MAIN is sent.
            temporaryConfig = GetConfigObject.getConfig(resultConfig);
            if (temporaryConfig != null) {
                Log.i("debugTest", "downLoadAndSaveNewConfig:config版本更新了  ");
                isSuccess = true;
                app.initUrls(temporaryConfig);
                if (getLoadingDataListener != null) {
                    getLoadingDataListener.sendData(resultConfig);
                    getLoadingDataListener.handlerMessage(LoadingActivity.START_DOWNLOAD);
                }
            } else {//main解析null
                if (getLoadingDataListener != null) {
                    getLoadingDataListener.handlerMessage(LoadingActivity.WRONG_MAIN);
                }
                isSuccess = false;
            }
        }

        return isSuccess;
    }


    /**
     * handlerMessage receives the LoadingActivity status codes; sendData receives the raw config
     * JSON that was chosen.
     */
    public interface GetLoadingDataListener {
        // 用于业务逻辑处理 初始化config 启动图片处理
        public void handlerMessage(int requestCode);

        //        用于数据的下发
        public void sendData(String resultConfig);
    }


}
