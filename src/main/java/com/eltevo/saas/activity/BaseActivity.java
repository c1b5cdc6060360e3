/*
 * Serves as the shared parent for the app's pages. It locks the app behind a fingerprint or
 * gesture screen when the user returns after a set time in the background, picks slide animations
 * on open and close, and reports results to a caller page. onStop records when the app left the
 * foreground, and onStart compares that time with the stored lock time;
 * startActivityToNativeActivity skips the next check. getLocation starts periodic Baidu location
 * updates in foreground mode, and each network fix is posted as JSON to the server on a new thread
 * until closeLocation stops the service.
 */
package com.eltevo.saas.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.eltevo.saas.R;
import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.dataInfo.SettingManager;
import com.eltevo.saas.locationTracking.LocationService;
import com.eltevo.saas.locationTracking.NotificationUtils;
import com.eltevo.saas.locationTracking.PollLocBean;
import com.eltevo.saas.utiletool.blur.BlurBehind;
import com.eltevo.saas.utiletool.blur.OnBlurCompleteListener;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 基础Activity
 *
 */
public abstract class BaseActivity extends Activity {

    private static final String TAG = "BaseActivity+jerryTest";
    public static final int FINGER_LOCK=100;//指纹锁
    public static final int NORMAL_LOCK=101;//普通锁
    public static final int SELECT_DATE = 4;

    /**
     * Starts true, so the first onStart after creation never shows the lock screen; onStop sets it
     * from isRunningForeground.
     */
    private boolean isCurrentRunningForeground = true;//判断程序是否切换到后台
    /**
     * Milliseconds since the epoch at the last move to the background. It is read only when
     * isCurrentRunningForeground is false, and only onStop sets that flag to false, in the same
     * branch that sets this value.
     */
    public long leaveTime = -1000;//当前程序离开时间
    /**
     * The native-launch methods clear this flag so that returning from the launched page skips the
     * lock check once; onStart sets it back to true every time.
     */
    public boolean intentNoNeedLock = true;

    /**
     * Records the open animation of the last launch: TAG_ANIMATION_LEFT from the startActivity
     * variants and TAG_ANIMATION_UP from startActivityByUpAnimation.
     */
    private int tagAnimation = TAG_ANIMATION_LEFT;
    public int getTagAnimation() {
        return tagAnimation;
    }

    public static final int TAG_ANIMATION_LEFT = 707;
    public static final int TAG_ANIMATION_UP = 708;

    protected AppContext app = AppContext.getInstance();

    SettingManager manager = app.getSettingManager();

    // 基础路径
    public static String baseUrl = AppContext.getInstance().getServerAddress() + ":8101/app/Web/App/";

    private Context context;

    /** 加锁监听 */
    public interface GetLockListener {
        void getLock(boolean isOkLock);
    }

    
    public GetLockListener getLockListener;
    // 用于页面内有webview交互时的data
    private String pageRequestData;

    /**
     * Random for each instance, so every page object gets its own id.
     */
    private String id = UUID.randomUUID().toString();
    public String getId() {
        return id;
    }
    /**
     * When this equals MODE_POPUP, close reports a result to the caller and finish plays the popup
     * exit animation.
     */
    private String mode;

    public void setMode(String mode) {
        Log.i("teamTest", "setMode: " + mode);
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }
    /** 弹出模式 */
    public static final String MODE_POPUP = "popup";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate: +启动");
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isCurrentRunningForeground && intentNoNeedLock) {
            //说明是从后台切到前台
            Log.i(TAG, "onStart: 开始");
            if (manager.getNeedLock()) {
                // getLockTime is in seconds. With 60 the limit is 60000 ms, so a return 61 s after
                // leaveTime shows the lock screen and a return after 59 s does not.
                if (System.currentTimeMillis() - leaveTime > app.getStorage().getLockTime() * 1000L) {
                    Log.i(TAG, ">>>>>>>>>>>>>>>>>>>切到前台 activity process");
                    if (app.getStorage().getLockSetting() == FINGER_LOCK) {
                        // The lock page is started only from BlurBehind's completion callback,
                        // after the blur is done. The lock setting picks fingerprint or gesture,
                        // and any other value shows nothing.
                        BlurBehind.getInstance()
                                .execute(BaseActivity.this, new OnBlurCompleteListener() {
                                    @Override
                                    public void onBlurComplete() {
                                        Intent intent = new Intent(context, FingerPrintActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        // 指纹校验模式
                                        intent.putExtra("mode", FingerPrintActivity.UNLOCK_MODE);
                                        startActivity(intent);
                                    }
                                });
                    } else if (app.getStorage().getLockSetting() == NORMAL_LOCK) {
                        BlurBehind.getInstance()
                                .execute(BaseActivity.this, new OnBlurCompleteListener() {
                                    @Override
                                    public void onBlurComplete() {
                                        Intent intent = new Intent(context, NineLockActivity.class);
                                        intent.putExtra("NEED_DISPLAY", true);
                                        intent.putExtra("COME_IN_MODE", NineLockActivity.UNLOCK_MODE);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        startActivity(intent);
                                    }
                                });
                    }
                }
            } else {
                Log.i(TAG, "onStart: 没设置手势密码");
            }
        }
        // Reset after every check, so a launch that cleared the flag exempts only the next return
        // to this page.
        intentNoNeedLock = true;
    }

    @Override
    protected void onStop() {
        // This runs in onStop because a page can stop either by going to the background or by
        // being covered by another page of the app. Only going to the background leaves no
        // foreground process with this app's name.
        isCurrentRunningForeground = isRunningForeground();
        if (!isCurrentRunningForeground) {
            //说明程序是切到后台
            leaveTime = System.currentTimeMillis();
            Log.i(TAG, ">>>>>>>>>>>>>>>>>>>切到后台 activity process");
        }
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: 结束");
        // Records a full exit in the settings only while the lock is enabled.
        if (manager.getNeedLock()) {
            manager.setIsCompleteExit(true);
        }
        super.onDestroy();

    }

    /**
     * 判断当前应用程序处于前台还是后台
     */
    public boolean isRunningForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        String currentPackageName = getApplicationInfo().processName;
        // Walks the running processes and returns true only if one with IMPORTANCE_FOREGROUND has
        // this app's process name.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfos) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (appProcess.processName.equals(currentPackageName)) {
                    Log.i(TAG, "主程序 isRunningForeGround");
                    return true;
                }
            }
        }
        Log.i(TAG, "进入不属于本应用的进程");
        return false;
    }


    /**
     * 打开原生应用程序
     *
     * @param intent
     */
    public void startActivityToNativeActivity(Intent intent) {
        try {
            tagAnimation = TAG_ANIMATION_LEFT;
            super.startActivity(intent);
            // Cleared only after super.startActivity returns; if no activity matches, the
            // exception skips this line and the next return may still lock.
            intentNoNeedLock = false;
            overridePendingTransition(R.anim.translateanimation_rigth_in, R.anim.translateanimation_rigth_out);
        } catch (ActivityNotFoundException anf) {
            Log.e("jerryTest", "" + anf);
            Toast.makeText(getApplicationContext(), "需要下载", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Launches for a result and exempts the next return from the lock, using the system's default
     * transition.
     */
    public void startActivityToNativeActivityForResult(Intent intent, int code) {
        super.startActivityForResult(intent, code);
        intentNoNeedLock = false;
    }

    @Override
    public void startActivity(Intent intent) {

        // Every launch through this page, including plain startActivity calls from subclasses,
        // gets the right-to-left slide. A missing target shows a toast instead of throwing.
        try {
            tagAnimation = TAG_ANIMATION_LEFT;
            super.startActivity(intent);
            overridePendingTransition(R.anim.translateanimation_rigth_in, R.anim.translateanimation_rigth_out);
        } catch (ActivityNotFoundException anf) {
            Log.e("jerryTest", "" + anf);
            Toast.makeText(getApplicationContext(), "需要下载", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 自下往上打开页面
     *
     * @param intent
     */
    public void startActivityByUpAnimation(Intent intent) {
        tagAnimation = TAG_ANIMATION_UP;
        // The request code is fixed at 0, so onActivityResult here tells results apart only by
        // result code.
        super.startActivityForResult(intent,0);
        overridePendingTransition(R.anim.translateanimation_up_in, android.R.anim.fade_out);
    }

    /**
     * 返回结果
     *
     * @param data
     *            执行成功则为json结果, 失败则为null
     */
    public void result(String data) {
        Intent orgIntent = getIntent();
        // Non-null data gives result code 0, with the data and the caller's CALLBACK_ID copied
        // into callbackId. Null gives result code 1 with the original intent and no data.
        if (data != null) {
            // 回调标识
            orgIntent.putExtra("callbackId", orgIntent.getStringExtra("CALLBACK_ID"));
            orgIntent.putExtra("data", data);
            setResult(0, orgIntent);
        } else {
            setResult(1, orgIntent);
        }
        finish();
    }

    /**
     * 关闭页面
     */
    public void close() {
        // Popup pages report result code 1 to their caller before closing.
        if (BaseActivity.MODE_POPUP.equals(getMode())) {
            result(null);
        }
        finish();
    }

    public void getLocks(GetLockListener listener) {
        this.getLockListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: heheheh");
        // Only resultCode is inspected: gesture or fingerprint success calls getLock(true) and
        // either failure calls getLock(false). Nothing happens unless a listener was set through
        // getLocks.
        switch (resultCode) {
            case NineLockActivity.isLockSuccess: // 手势密码校验成功
                if (getLockListener != null) {
                    getLockListener.getLock(true);
                }
                break;
            case NineLockActivity.isLockFail: // 手势密码校验失败
                if (getLockListener != null) {
                    getLockListener.getLock(false);
                }
                break;
            case FingerPrintActivity.IS_SUCCESS: // 指纹校验成功
                if (getLockListener != null) {
                    getLockListener.getLock(true);
                }
                break;
            case FingerPrintActivity.IS_FAILED: // 指纹校验失败
                if (getLockListener != null) {
                    getLockListener.getLock(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 关闭当前页面动画
     */

    @Override public void finish() {
        // The exit animation is chosen by mode after super.finish: popup pages use a fade-in with
        // the up-out slide, and other pages use the left slide pair.
        super.finish();
        if(!BaseActivity.MODE_POPUP.equals(getMode())){
            overridePendingTransition(R.anim.translateanimation_left_in, R.anim.translateanimation_left_out);
        }else{
            overridePendingTransition(android.R.anim.fade_in, R.anim.translateanimation_up_out);
        }
    }

    private LocationService locationService;

    public void closeLocation() {
        // Stops the service only if it is running. The listener is removed before stop, so no
        // further fix reaches it.
        if (locationService != null && locationService.isStart()) {
            Log.i("jerryTest", "onReceiveLocation: 停止");
            //注销掉监听
            locationService.unregisterListener(mGetLocationListener);
            locationService.stop(); //停止定位服务
        }
    }

    //定位结果回调，重写onReceiveLocation方法
    private BDAbstractLocationListener mGetLocationListener =
            new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Skips null fixes, server errors and any fix while AppContext reports
                    // isIntentMap. Only network-based fixes are uploaded; the others are just
                    // logged.
                    if (location != null && location.getLocType() != BDLocation.TypeServerError&&!AppContext.getInstance().isIntentMap() ) {
                        double latitude = location.getLatitude();    //获取纬度信息
                        double longitude = location.getLongitude();    //获取经度信息
                        Log.i("jerryTest", "onReceiveLocation: " + location.getLocType());
                        Log.i("jerryTest", "onReceiveLocation: " + latitude + "   " + longitude + "   " + location.getAltitude() + "  ssss");
                        if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                            PollLocBean locationBean = new PollLocBean();
                            locationBean.setUserUid(userUid);
                            locationBean.setLongitude("" + location.getLongitude());
                            locationBean.setLatitude("" + location.getLatitude());
                            // The upload runs on its own thread because Android does not allow
                            // network calls on the main thread; one thread is started for each
                            // fix.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    postInfo(AppContext.getInstance().getServerAddress() + ":8101/Web/AppBack/UI/JieKo/WebServiceHandler.ashx", new Gson().toJson(locationBean));
                                }
                            }).start();
                        }
                    } else {
                        Log.i("jerryTest", "onReceiveLocation: 未获取");
                    }
                }
            };

    private String userUid;
    private Notification notification;
    private NotificationUtils mNotificationUtils;
    /**
     * 开始追踪地址
     */
    public void getLocation(long timeRate, String useruid) {
        // The listener reads userUid on each fix, so it is set here before the service starts.
        userUid = useruid;
        //获取locationservice实例
        locationService = AppContext.getInstance().locationService;
        // timeRate is the interval in milliseconds, narrowed to int for the option.
        locationService.setLocationOption(setLocationOptions((int) timeRate));
        locationService.registerListener(mGetLocationListener);
        locationService.start();
        // Android O and later need a notification channel, which NotificationUtils supplies. Older
        // versions build the notification directly, with a PendingIntent back to this page's
        // intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationUtils = new NotificationUtils(this);
            Notification.Builder mBuilder = mNotificationUtils.getAndroidChannelNotification("掌上服务", "正在后台定位");
            notification = mBuilder.build();
        } else {
            Notification.Builder builder = new Notification.Builder(this);
            Intent nfIntent = getIntent();

            builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0)) // 设置PendingIntent
                    .setContentTitle("掌上服务") // 设置下拉列表里的标题
                    .setSmallIcon(R.drawable.ic_launcher) // 设置状态栏内的小图标
                    .setContentText("正在后台定位") // 设置上下文内容
                    .setWhen(System.currentTimeMillis()); // 设置该通知发生的时间
            notification = builder.build();
        }
        notification.defaults = Notification.DEFAULT_SOUND;//获取默认铃声
        // Runs location in foreground mode with notification id 1, showing the built notification
        // while tracking.
        locationService.getClient().enableLocInForeground(1, notification);
    }

    /**
     * 配置定位参数
     */
    private LocationClientOption setLocationOptions(int timeRate) {
        LocationClientOption mOption = new LocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        mOption.setCoorType("bd09ll");//返回的定位结果是百度经纬度，默认值gcj02
        try {
            // If setScanSpan throws, the interval falls back to 20000 ms.
            mOption.setScanSpan(timeRate); //设置发起定位请求的间隔时间
        } catch (Exception e) {
            mOption.setScanSpan(20000); //失败时间隔为20000ms
        }
        mOption.setIsNeedAddress(false);//不需要地址信息
        mOption.setIsNeedLocationDescribe(false);//不需要位置描述信息
        mOption.setNeedDeviceDirect(false);//不需要手机机头的方向
        mOption.setLocationNotify(false);//设置是否当GPS有效时按照1S1次频率输出GPS结果，默认false
        mOption.setIgnoreKillProcess(true);
        mOption.setIsNeedLocationDescribe(false);//可选，是否需要位置描述信息，默认为不需要，即参数为false
        mOption.setIsNeedLocationPoiList(false);//可选，是否需要周边POI信息，默认为不需要，即参数为false
        mOption.SetIgnoreCacheException(false);//可选，设置是否收集Crash信息，默认收集，即参数为false
        mOption.setOpenGps(true);
        mOption.setIsNeedAltitude(false);
        Log.i("startPushLocData", "" + mOption.getScanSpan());
        return mOption;

    }


    /**
     * post请求上传定位信息
     */
    private void postInfo(String address, String bean) {
        Log.i("jerryTest", "startPushLocData: " + bean);
        try {
            URL url = new URL(address);
            //打开指向url地址的url连接，并返回相应的HttpURL连接的实例
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            //设置读取和连接的超时时间
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            //默认值为false
            conn.setDoOutput(true);
            conn.setDoInput(true);
            //默认值为true
            conn.setUseCaches(false);
            // The body is a single form field, WarpWeft, holding the JSON of the location.
            String params = "WarpWeft=" + bean;
            //设置请求正文
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(params.getBytes());
            //刷新以执行请求
            outputStream.flush();
            outputStream.close();
            //返回响应码，判断是是否请求成功
            int responseCode = conn.getResponseCode();
            String str;
            // On HTTP 200 the body is read in 1024-byte chunks into memory and logged; any other
            // code logs a fixed error text.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                //获取服务器返回的数据
                InputStream inputStream = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                //处理返回数据
                byte[] bytes = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(bytes)) != -1) {
                    baos.write(bytes, 0, len);
                }
                inputStream.close();
                baos.close();
                str = new String(baos.toByteArray());
                Log.i("jerryTest", "startPushLocData: " + str);

            } else {
                str = "上传服务器发生错误";
                Log.e("jerryTest", "startPushLocData 服务器发生错误");

            }
            Log.i("记录Location", new Date().toLocaleString() + "   " + bean + "\n" + str);
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    public String getPageRequestData(){
        return pageRequestData;
    }
    public void setPageRequestData(String requestData){
        pageRequestData=requestData;
    }
}
