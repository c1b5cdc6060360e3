/*
 * Runs the splash screen: it shows a launch image, asks for privacy consent until it is given,
 * then drives a staged startup before opening the main screen. LoadingDownloadConfig requests the
 * config and downloads the picture, and reports each stage as a code that the listener forwards to
 * changeViewHandler. The handler's switch flips the ViewFlipper between the normal page and an
 * error page with retry buttons, or starts the timed wait. uploadLaunch must run before
 * downloadConfig, because it sets firstOpenApk and, through caculateScreenScale, the ratio fields
 * that the download and the wait read. resultConfig and temporaryConfig carry the config between
 * stages and are written both by listener callbacks and by the retry thread.
 */
package com.eltevo.saas.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.eltevo.saas.R;
import com.eltevo.saas.component.LoadingDownloadConfig;
import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.dataInfo.SettingManager;
import com.eltevo.saas.http.HttpUrlConnectionRequest;
import com.eltevo.saas.http.obj.Config;
import com.eltevo.saas.http.obj.ConfigUrlInfo;
import com.eltevo.saas.storage.SaasStorage;
import com.eltevo.saas.utiletool.DoBitmap;
import com.eltevo.saas.utiletool.GetConfigObject;
import com.eltevo.saas.utiletool.ImmersiveTitleBarUtils;
import com.eltevo.saas.utiletool.NetManager;
import com.eltevo.saas.view.IosDialog;
import com.eltevo.saas.view.MustUpdateDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class LoadingActivity extends Activity {

    /**
     * Application singleton; storage and manager are taken from it once, when the activity object
     * is constructed.
     */
    private AppContext app = AppContext.getInstance();
    private SaasStorage storage = app.getStorage();
    SettingManager manager = app.getSettingManager();

    //开屏页加载图片
    ImageView ivLoadingImg;

    /**
     * Filled from utils.configUrlInfo only when the config-error retry runs, whose config URI is
     * then fetched directly.
     */
    private ConfigUrlInfo configUrlInfo;//配置文件实体类

    //开屏页下载的图片信息
    private String imgUrl;

    //本地推送数据
    private SharedPreferences notificationMessageStore;
    private SharedPreferences notificationSP;
    private SharedPreferences.Editor editor;

    //加载配置类
    LoadingDownloadConfig utils;

    MustUpdateDialog dialog;

    //新的下载进度条框
    ProgressDialog progressDialog;
    /**
     * Progress value pushed into progressDialog each time PROGRESSBAR_CHANGE arrives; it starts at
     * 0.
     */
    private int numRate = 0;
    /**
     * Set by caculateScreenScale and again by reducePic; the width is also passed to
     * downLoadPicture.
     */
    int screenWidth;
    int scrrenHeight;
    /**
     * 16:9 written the way caculateScreenScale rounds it: 16 / 9 = 1.777… becomes 1.78.
     */
    private static final double NOMAL_PHONE_SCREEN = 1.78; //标准屏幕的比例
    private static final String SIXTEEN_DIVIDE_TEN_STRING = "16:10";//字符串标识
    private static final String TEN_DIVIDE_NINE_String = "10:9";//字符串标识
    private static final String FOUR_DIVIDE_THREE_STRING = "4:3";//字符串标识
    /**
     * These ratios are compared by exact equality with the two-decimal value from
     * caculateScreenScale, so each is written with two decimals at most; e.g. 1024x768 gives
     * 1.333… and rounds to 1.33.
     */
    private static final double SIXTEEN_DIVIDE_TEN = 1.6;//特殊屏幕比例
    private static final double TEN_DIVIDE_NINE = 1.11;//特殊屏幕比例
    private static final double FOUR_DIVIDE_THREE = 1.33;//特殊屏幕比例

    /**
     * 1：请求启动页(其他屏幕尺寸的启动页)
     */
    private boolean isRequestOtherLaunch = false;

    Button button;
    Button button2;

    /**
     * Stage codes: every what value passed to GetLoadingDataListener.handlerMessage is posted to
     * changeViewHandler, which switches on these values and ignores any code that matches none of
     * them.
     */
    public static final int NOMAL = 200;    //加载菊花图片
    public static final int TOAST = 202;    //加载配置异常
    public static final int DOWNLOAD_PIC_SUCCESS = 203;    //下载图片成功
    public static final int DOWNLOAD_PIC_FAILED = 204;    //下载图片失败
    public static final int START_DOWNLOAD = 205;    //开始下载图片
    public static final int WRONG_CONFIG = 206;    //错误配置
    public static final int WRONG_NET = 207;    //网络异常
    public static final int WRONG_MAIN = 208;    //main界面异常
    public static final int PROGRESSBAR_CHANGE = 209;    //进度条改变
    public static final int TO_WATTING = 210;    //转到延时界面
    TextView failedTv;
    ViewFlipper viewFlipper;

    /**
     * Views are bound first because uploadLaunch and the handler cases write into them. A
     * non-empty "action" in the notificationmessagestore preferences skips the config download and
     * opens the main screen at once. Otherwise the config is fetched, but only after consent has
     * been stored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        ivLoadingImg = (ImageView) findViewById(R.id.loading_iv_loadingImg);
        viewFlipper = (ViewFlipper) findViewById(R.id.loading_viewflipper);
        button = (Button) findViewById(R.id.loading_reload_button);
        button2 = (Button) findViewById(R.id.loading_reload_button2);
        failedTv = (TextView) findViewById(R.id.loading_error_tv);

        ImmersiveTitleBarUtils.setTranslucent(LoadingActivity.this);

        //加载图片
        uploadLaunch();

        if(!app.getStorage().getAgreePrivacy()){
            showPrivacyDialog();
        } else {
            //本地消息推送
            notificationMessageStore = getApplication().getSharedPreferences("notificationmessagestore", MODE_PRIVATE);
            if(!TextUtils.isEmpty(notificationMessageStore.getString("action",""))){
                Log.i("jerryTest", "onCreate: 本地推送配置文件是null");
                toMainActivity();
            }else {
                downloadConfig();
            }
        }
    }

    private void downloadConfig(){

        // The loader gets the stored first-use flag, and the listener is registered before any
        // request starts, so no stage report can arrive without a receiver. sendData keeps the raw
        // text, which is saved later on DOWNLOAD_PIC_SUCCESS, and its parsed form, which the wait
        // uses.
        utils = new LoadingDownloadConfig(app,this,storage.getFirstUseApk());
        //界面加载数据接口回调
        utils.getLoadingData(new LoadingDownloadConfig.GetLoadingDataListener() {

            @Override
            public void handlerMessage(int what) {
                changeViewHandler.sendEmptyMessage(what);
            }

            //各阶段配置数据回调
            @Override
            public void sendData(String resultStr) {
                resultConfig = resultStr;
                temporaryConfig = GetConfigObject.getConfig(resultStr);
            }

        });

        if(haveNet()) {
            utils.reqConfig();
        }else{
            //1.初始化dialog,显示非wifi情况
            String message = "当前无网络，是否打开wifi！";
            utils.showDialogContinue(LoadingActivity.this, "系统提示", message, true);
        }
    }

    /**
     * The dialog cannot be cancelled, so the user has to choose. Agreeing persists consent and
     * starts the config download. Refusing finishes the activity and ends the process with
     * System.exit(0). The highlighted message opens the privacy-policy page on the app server in
     * OutWebActivity.
     */
    private void showPrivacyDialog(){

        if(!app.getStorage().getAgreePrivacy()){
            final IosDialog iosDialog = new IosDialog(this).builder();
            iosDialog.setTitle("为了获得更好的用户体验，请阅读并同意以下条款")
                    .setMsg("   《隐私政策》   ", Color.parseColor("#3492e9"), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // 创建一个显式意图，第一个参数为当前Activity类对象，第二个参数为你要打开的Activity类
                            Intent intent = new Intent(LoadingActivity.this, OutWebActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // 添加标题参数
                            intent.putExtra("title","隐私条款");
                            // 添加加载网页地址参数
                            intent.putExtra("url",app.getServerAddress() + ":8101/pages/Privacypolicy.html");
                            startActivity(intent);
                        }

                    })
            .setPositiveButton("同意", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    app.getStorage().saveAgreePrivacy(true);
                    iosDialog.dismiss();
                    downloadConfig();
                }
            })
                    .setNegativeButton("拒绝", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            iosDialog.dismiss();
                            finish();
                            System.exit(0);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }else{
            downloadConfig();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 计算屏幕比例
     */
    private void caculateScreenScale() {
        // The ratio is height over width, so a portrait 1080x1920 screen gives 1.777…, formatted
        // as "1.78". Locale.US forces a '.' separator, which Double.parseDouble needs; a comma
        // would make the parse throw. Rounding first lets the exact == tests in
        // requestScreenPicUrl match, e.g. 800x1280 gives "1.60", which parses to 1.6 and selects
        // 16:10.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels; // 屏幕宽度（像素）
        int height = metric.heightPixels;
        Log.i("jerryTest", "caculateScreenScale: " + height + "][" + screenWidth);

        Log.i("jerryTest", "caculateScreenScale: " + ((double) height / (double) screenWidth));
        DecimalFormat decimalFormat=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        Log.i("jerryTest", "caculateScreenScale: " + decimalFormat.format((double) height / (double) screenWidth));
        String temp = decimalFormat.format((double) height / (double) screenWidth);
        double screenScale = Double.parseDouble(temp);
        //根据屏幕比例请求对应尺寸的启动页
        requestScreenPicUrl(screenScale);
    }

    /**
     * Ratio label passed to downLoadPicture; it stays "16:9" unless requestScreenPicUrl matches
     * one of the three other ratios.
     */
    private String screenScaleString = "16:9";
    /**
     * 根据手机获取其他尺寸开屏页
     * @param screenScale 屏幕比例
     */
    private void requestScreenPicUrl(double screenScale){
        // Any ratio not matched exactly, 1.78 included, leaves isRequestOtherLaunch false and the
        // label "16:9".
        if(screenScale == TEN_DIVIDE_NINE){
            isRequestOtherLaunch = true;
            screenScaleString = TEN_DIVIDE_NINE_String;
        }else if(screenScale == SIXTEEN_DIVIDE_TEN){
            isRequestOtherLaunch = true;
            screenScaleString = SIXTEEN_DIVIDE_TEN_STRING;
        }else if(screenScale == FOUR_DIVIDE_THREE){
            isRequestOtherLaunch = true;
            screenScaleString = FOUR_DIVIDE_THREE_STRING;
            Log.i("jerryTest", "requestScreenPicUrl: 屏幕是" + screenScaleString);
        }else{
            Log.i("jerryTest", "requestScreenPicUrl: 正常尺寸或者没有该尺寸的图片");
        }
    }

    private String stretch = "Fill";
    /**
     * Only applied to the view when storage holds a colour other than "None", which then replaces
     * this value.
     */
    private String backgroundColor = "#3492E9";
    /**
     * 根据sharePreference的状态更改图片
     */
    private void uploadLaunch() {
        // The ratio calculation has to run here so the ratio fields are set before downloadConfig
        // can start a picture download. On first use the bundled image is stretched and
        // firstOpenApk is set. That flag later decides whether a failed picture download still
        // leads to the wait.
        String loadingScaleType = storage.getLoadingScaleType();//加载方式
        //计算屏幕比例决定显示什么尺寸图片
        caculateScreenScale();

        if (storage.getFirstUseApk()) {//第一次使用APK提供默认加载图片

            Log.i("jerryTest", "uploadLaunch: 第一次打开应用");
            ivLoadingImg.setScaleType(ImageView.ScaleType.FIT_XY);
            //默认尺寸为16：9的图片
            ivLoadingImg.setImageResource(R.mipmap.launch);
            firstOpenApk = true;

        } else {//非第一次使用APK,则获取下载的加载图片
            Log.i("jerryTest", "uploadLaunch: 加载下载的图片" + storage.getLoadingScaleType() + "][" + storage.getLoadingBackgroundColor());

            // Color.parseColor throws on a malformed string, so the stored value must be a
            // parsable colour or the literal "None".
            if(!storage.getLoadingBackgroundColor().equals("None")) {
                backgroundColor = storage.getLoadingBackgroundColor();
                ivLoadingImg.setBackgroundColor(Color.parseColor(backgroundColor));
            }

            //获取本地图片
            final Bitmap bitmap = getLoacalBitmap(new File(getFilesDir(), "/" + app.getAppName() + ".png").toString());

            // "UniformToFill" resizes the bitmap to the full screen size with DoBitmap.zoomBitmap,
            // "Fill" stretches it with FIT_XY, and any other value shows it centred without
            // scaling.
            if(loadingScaleType.equals("UniformToFill")){
                ivLoadingImg.setImageBitmap(reducePic(bitmap));
            }else if(loadingScaleType.equals("Fill")) {
                ivLoadingImg.setScaleType(ImageView.ScaleType.FIT_XY);
                ivLoadingImg.setImageBitmap(bitmap);
            } else {
                ivLoadingImg.setScaleType(ImageView.ScaleType.CENTER);
                ivLoadingImg.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 图片按屏幕尺寸缩放
     */
    private Bitmap reducePic(Bitmap bitmap) {
        // Reads the screen metrics again so that the height, which caculateScreenScale does not
        // keep, is stored as well.
        DisplayMetrics metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels; // 屏幕宽度（像素）
        scrrenHeight = metric.heightPixels; // 屏幕高度（像素）
        Bitmap bitmapR = DoBitmap.zoomBitmap(bitmap, screenWidth, scrrenHeight);/* 按指定参数缩放图片 */

        return bitmapR; //返回缩放后的图片
    }


    private Bitmap getLoacalBitmap(String url) {
        // try-with-resources closes the stream on every path. An IOException, such as a missing
        // file, is logged and yields null, and BitmapFactory also returns null for data it cannot
        // decode.
        try (FileInputStream fis = new FileInputStream(url)) {
            return BitmapFactory.decodeStream(fis);

        } catch (IOException e) {
            e.printStackTrace();
            Log.i("jerryTest", "得不到本地bitmap: " + e);
            return null;
        }
    }

    /**
     * 判断联网状态
     */
    private boolean haveNet() {
        // 判断网络是否连接
        if(NetManager.getNetWrokState(LoadingActivity.this)==1){
            return true;
        }else if(NetManager.getNetWrokState(LoadingActivity.this)==0){
            return true;
        }else {
            // NetManager states 1 and 0 both count as connected; any other state is treated as no
            // network.
            return false;
        }
    }

    //是否是第一次打开apk
    private boolean firstOpenApk = false;
    /**
     * Parsed config shared by the stages: set by sendData or by the config-error retry, or parsed
     * from storage in the wait.
     */
    private Config temporaryConfig;
    //开启线程进行等待跳转
    private void watting() {
        // Waits on a background thread so the UI thread is not blocked. The freshly received
        // config is used only on first open with a config present; otherwise the config last saved
        // to storage is parsed. E.g. waitSeconds 2 sleeps 2000 ms. Navigation is then posted back
        // to the UI thread.
        new Thread() {

            @Override
            public void run() {
                try {
                    //非第一次打开或没有新配置时，使用本地保存的配置文件
                    if(!firstOpenApk || temporaryConfig == null){
                        temporaryConfig = GetConfigObject.getConfig(storage.getConfig());
                        Log.i("jerryTest", "run: 使用上一次的保存的正确的config");
                    }
                    if (temporaryConfig.getLauncher() == null) {
                        Thread.sleep(3000);
                    } else {
                        // waitSeconds is in seconds. Without a launcher section, the wait is 3000 ms.
                        Thread.sleep(temporaryConfig.getLauncher().getWaitSeconds() * 1000L);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The user left the splash screen during the wait.
                            if (isFinishing()) {
                                return;
                            }
                            Log.i("jerryTest", "是否进入登录页面: " + storage.getIsFirstLogin());
                            toMainActivity();
                            finish();
                        }
                    });
                } catch (InterruptedException e) {
                    // An interrupt skips navigation entirely, so the splash screen stays up.
                    Log.i("xlftest", "", e);
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Marks the exit as complete in SettingManager. Queued handler messages are then dropped
        // so no stage is handled after destruction. The progress dialog is dismissed so its window
        // is not left attached to a destroyed activity.
        manager.setIsCompleteExit(true);
        changeViewHandler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Raw config text, written by sendData or by the retry; storage's config is replaced only on
     * DOWNLOAD_PIC_SUCCESS and by a successful retry fetch.
     */
    private String resultConfig;

    /**
     * Created without a Looper argument while the activity is constructed, so messages run on the
     * thread that creates the activity, the main thread. Posting here is how the loader and the
     * worker threads hand stage changes to the views.
     */
    private Handler changeViewHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case START_DOWNLOAD:
                    // The download runs off the UI thread, using the ratio flag, label and width
                    // computed in uploadLaunch; its outcome reaches this handler only as further
                    // codes.
                    new Thread(new Runnable(){

                        @Override
                        public void run() {
                            startDownloadPic = true;
                            //下载图片
                            utils.downLoadPicture(isRequestOtherLaunch,screenScaleString,screenWidth);
                        }
                    }).start();
                    break;

                case DOWNLOAD_PIC_SUCCESS://下载图片成功
                    downloadPicSuccess = true;

                    String pathUrl = (String) msg.obj;
                    Log.i("jerryTest", "handleMessage: 下载成功" );

                    // Saves the config only now that its picture has arrived, then starts the
                    // timed wait.
                    storage.saveConfig(resultConfig);
                    changeViewHandler.sendEmptyMessage(TO_WATTING);

                    break;

                case DOWNLOAD_PIC_FAILED://下载图片失败
                    downloadPicSuccess = false;

                    String errorMessage = (String) msg.obj; //失败的message
                    Log.i("jerryTest", "handleMessage: 下载图片失败" + errorMessage);
                    //如果不是第一次
                    if(!firstOpenApk){
                        changeViewHandler.sendEmptyMessage(TO_WATTING);
                    }
                    changeViewHandler.sendEmptyMessage(WRONG_CONFIG);
                    break;

                case NOMAL:
                    //切换成正常
                    viewFlipper.setDisplayedChild(0);
                    break;

                case PROGRESSBAR_CHANGE:
                    // The dialog is built and shown once, on the first progress message, and
                    // reused for later ones.
                    if(progressDialog == null){
                        progressDialog = new ProgressDialog(LoadingActivity.this);

                        progressDialog.setTitle("正在下载ing");
                        progressDialog.setMessage("下载中，请稍后...");
                        progressDialog.setCancelable(true);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);    //样式
                        progressDialog.setIndeterminate(true);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                progressDialog.show();
                            }
                        });

                    }
                    progressDialog.setProgress(numRate);
                    break;

                // Shows only button2. Each WRONG_CONFIG registers a new click listener, which
                // replaces the earlier one.
                case WRONG_CONFIG:
                    //切换成错误
                    viewFlipper.setDisplayedChild(1);
                    button2.setVisibility(View.VISIBLE);
                    button.setVisibility(View.GONE);
                    // 需要重新下载配置文件
                    failedTv.setText("配置文件错误，请联系管理员");
                    // Retry fetches the config directly on a worker thread. A non-null result is
                    // stored and applied, then restores the normal page and starts the wait.
                    button2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            new Thread(new Runnable(){

                                @Override
                                public void run() {
                                    // utils.configUrlInfo is read at click time, so the loader
                                    // must have resolved the config URL by then. A null fetch
                                    // result only shows a toast and leaves the error page up for
                                    // another tap.
                                    configUrlInfo = utils.configUrlInfo;
                                    String pathString_config = configUrlInfo.getConfigURI();
                                    resultConfig = HttpUrlConnectionRequest.doGet(pathString_config);

                                    //1.先判断否为空
                                    if(resultConfig == null){
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(LoadingActivity.this, "下载配置文件错误，请点击重试", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        Log.i("jerryTest", "config文件下载失败: ");
                                    } else {
                                        changeViewHandler.sendEmptyMessage(NOMAL);
                                        temporaryConfig = GetConfigObject.getConfig(resultConfig);
                                        storage.saveConfig(resultConfig);
                                        // initUrls gets the parsed config before the wait begins,
                                        // so the URLs are set before the main screen opens.
                                        app.initUrls(temporaryConfig);
                                        watting();

                                    }
                                }
                            }).start();
                        }
                    });
                    break;
                // The network error and the main-config error share the error page, and both wire
                // button to rerun the whole loader request through handlerGetconfig.
                case WRONG_NET:
                    //切换成错误
                    Log.i("jerryTest", "handleMessage: 显示错误界面");
                    viewFlipper.setDisplayedChild(1);
                    failedTv.setText("断网了，请打开网络重试");
                    //断网
                    handlerGetconfig();
                    break;

                case WRONG_MAIN:
                    //切换成错误
                    viewFlipper.setDisplayedChild(1);
                    failedTv.setText("配置文件下载错误，请联系管理员");
                    handlerGetconfig();
                    break;

                case TOAST:
                    //配置异常
                    Toast.makeText(LoadingActivity.this, "加载配置异常", Toast.LENGTH_SHORT).show();
                    break;

                case TO_WATTING:
                    watting();
                    break;
            }
            return false;
        }
    });

    /**
     * Clears the first-use flag before leaving. The next launch then shows the downloaded picture
     * instead of the bundled one and creates the loader with first use off.
     */
    private void toMainActivity() {
        storage.isFirstUseApk(false);
        Intent intent = AppContext.getInstance().getMainIntent(LoadingActivity.this);
        Log.i("jerryTest", "toMainActivity: 跳转到专属MainActivity");
        startActivity(intent);
        finish();
    }

    private boolean startDownloadPic = false;
    private boolean downloadPicSuccess = false;
    /**
     * Shows button in place of button2. A tap reruns utils.reqConfig on a new thread, so its stage
     * codes flow back through the same listener and handler.
     */
    private void handlerGetconfig(){
        button.setVisibility(View.VISIBLE);
        button2.setVisibility(View.GONE);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        utils.reqConfig();
                    }
                }).start();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
