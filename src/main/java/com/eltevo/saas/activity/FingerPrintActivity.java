/*
 * Shows a blurred overlay that runs a fingerprint check to confirm a new lock setting or to unlock
 * the app. onCreate binds the label, creates the FingerprintIdentify, reads the launch mode from
 * the intent and starts identification with a countTime of 3, then turns off the need-lock flag.
 * In setting mode the outcome goes back as IS_SUCCESS or IS_FAILED. In unlock mode success just
 * finishes, while failure clears the stored lock data, requests logout and pops an activity off
 * the AppManager stack. Back presses are swallowed, and identification is cancelled when the
 * screen is destroyed.
 */
package com.eltevo.saas.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.eltevo.saas.R;
import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.dataInfo.SettingManager;
import com.eltevo.saas.fingerLock.FingerprintIdentify;
import com.eltevo.saas.fingerLock.base.BaseFingerprint;
import com.eltevo.saas.http.HttpUrlConnectionRequest;
import com.eltevo.saas.utiletool.blur.BlurBehind;

public class FingerPrintActivity extends BaseActivity {


    private FingerprintIdentify mFingerprintIdentify;

    private TextView tvMain;
    private SettingManager settingManager;


    public final static String COME_IN_MODE = "mode";
    public final static int SETTING_MODE = 904;
    public final static int UNLOCK_MODE = 905;
    public final static int IS_SUCCESS = 901;
    public final static int IS_FAILED = 902;
    private AppContext app = AppContext.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_print);
        initView();
        initLogic();
        // initLogic must run first, because initIntent may call startFingerLock, which uses
        // mFingerprintIdentify.
        initIntent();
        BlurBehind.getInstance()
                .withAlpha(70)
                .withFilterColor(Color.parseColor("#000000"))
                .setBackground(this);
        saveLockSetting();
    }

    private void initView() {

        tvMain = (TextView) findViewById(R.id.activity_finger_tv_main);
    }

    private void initIntent() {

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra or any mode other than the two below reads as 0 or falls to default,
            // and no scan starts.
            int mode = intent.getIntExtra(COME_IN_MODE, 0);

            switch (mode) {
                case SETTING_MODE:
                    // Both modes pass the same countTime of 3; only the isSettingMode flag
                    // differs.
                    startFingerLock(3,true);
                    break;

                case UNLOCK_MODE:
                    startFingerLock(3,false);
                    break;

                default:
                    break;
            }
        }
    }

    private void saveLockSetting() {

        settingManager = app.getSettingManager();
        // Runs on every open, whatever the mode, setting the app-wide need-lock flag to false.
        settingManager.setNeedLock(false);

    }

    private void initLogic() {

        mFingerprintIdentify = new FingerprintIdentify(app, new BaseFingerprint.FingerprintIdentifyExceptionListener() {
            @Override
            public void onCatchException(Throwable exception) {
                Log.i("jerryTest", "onCatchException: " + exception.getLocalizedMessage());
            }
        });

    }


    private void startFingerLock(int countTime, boolean isSettingMode) {
        mFingerprintIdentify.startIdentify(countTime, new BaseFingerprint.FingerprintIdentifyListener() {
            @Override
            public void onSucceed() {
                tvMain.setText("通过");
                // Only setting mode reports a result; in unlock mode success simply closes the
                // overlay.
                if (isSettingMode == true) {
                    setResult(IS_SUCCESS);
                }

                finish();
            }

            @Override
            public void onNotMatch(int availableTimes) {
                tvMain.setText("指纹不匹配");
            }

            @Override
            public void onFailed(boolean isDeviceLocked) {
                tvMain.setText("识别失败");

                // Unlock mode treats a failed scan as sign-out: the lock password and uid are
                // blanked, the flag cleared, the logout handler on port 8101 requested, and an
                // activity popped before this one finishes.
                if (isSettingMode == false) {


                    settingManager.setLockPassword("");
                    settingManager.setLockUid("");
                    settingManager.setNeedLock(false);
                    HttpUrlConnectionRequest.doGet(app.getServerAddress() + ":8101/Web/App/handlers/UserHandler.ashx?Operate=Logout");
                    AppManager.getAppManager().popActivity();
                    finish();
                } else {
                    setResult(IS_FAILED);
                    finish();
                }


            }

            @Override
            public void onStartFailedByDeviceLocked() {

                // A locked sensor ends the scan as a failed one.
                tvMain.setText("失败次数过多，设备暂时锁定");
                onFailed(true);

            }
        });

    }


    @Override
    public void onBackPressed() {
        // Back is consumed without calling super, so the screen closes only through a scan
        // outcome.
        Log.i("jerryTest", "onBackPressed: 不给你机会返回");
    }

    @Override
    protected void onDestroy() {
        // Cancels any identification still running before the activity is torn down.
        mFingerprintIdentify.cancelIdentify();
        super.onDestroy();
    }


}
