/*
 * Shows a nine-dot gesture lock that either checks the stored pattern or records a new one, chosen
 * by the COME_IN_MODE extra. Unlock modes compare the MD5 of the drawn pattern string with
 * settingManager's lock password, count down attempts in inputNum and, when they run out, clear
 * the lock, send a logout request and open LoadingActivity. Reset mode first checks the current
 * pattern, then switches comeInMode to SETTING_MODE so the next draws go through the setting path.
 * Setting mode asks for the pattern twice, keeping the first in the listener's currentPattern, and
 * reports isLockSuccess or isLockFail to the caller. The back key is swallowed, so the screen is
 * left only through its buttons and these outcomes.
 */
package com.eltevo.saas.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevo.saas.R;
import com.eltevo.saas.component.LockPatternUtils;
import com.eltevo.saas.component.LockPatternView;
import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.dataInfo.SettingManager;
import com.eltevo.saas.http.HttpUrlConnectionRequest;
import com.eltevo.saas.storage.SaasStorage;
import com.eltevo.saas.utiletool.MD5;
import com.eltevo.saas.utiletool.blur.BlurBehind;

import java.util.List;

/**
 * 手势解锁界面
 */
public class NineLockActivity extends BaseActivity {
    /**
     * Intent extra naming the flow: UNLOCK_MODE, RESET_MODE, UNLOCK_MODE_LOADING, or any other
     * value for setting a pattern.
     */
    public static final String COME_IN_MODE = "COME_IN_MODE";
    /**
     * Intent extra read only by settingModeInit: FORCE_MODE hides the skip button, SELECT_MODE
     * shows it.
     */
    public static final String LOCK_MODE = "LOCK_MODE";

    /**
     * 强制解锁
     */
    public static final int FORCE_MODE = 1101;
    /**
     * 人为选择解锁
     */
    public static final int SELECT_MODE = 1102;

    public static final int MYPSD_MODE = 1103;
    /**
     * 重置模式
     */
    public static final int RESET_MODE = 2013;
    /**
     * 设置模式
     */
    public static final int SETTING_MODE = 2101;
    /**
     * 进入验证模式
     */
    public static final int UNLOCK_MODE = 2102;
    /**
     * 冷启动，进入验证模式
     */
    public static final int UNLOCK_MODE_LOADING = 2104;

    /**
     * 密码设置成功
     */
    public static final int isLockSuccess = 889;

    /**
     * 跳过手势密码设置
     */
    public static final int isLockFail = 890;

    private LockPatternView lockPatternView;
    private LockPatternUtils lockPatternUtil;

    private TextView tvHint; // 提示
    private TextView tvUser; // 用户名
    private TextView tvJump;// 跳过按钮
    private TextView tvReset;// 重置按钮
    private TextView tvBack;

    /**
     * Read from the intent in initData and changed to SETTING_MODE by the reset flow;
     * onPatternDetected branches on it for each drawn pattern.
     */
    private int comeInMode; // 进入当前activity的mode

    /**
     * Holds the lock password, lock uid and need-lock flag that every flow here reads or writes.
     */
    private SettingManager settingManager = app.getSettingManager();

    /**
     * Used only by the setting flow: true while waiting for the first of the two matching draws.
     */
    private boolean isFristGestrue = true; // 是不是第一次绘制手势密码，true -- 是
    // false --不是
    private int lockNum = 4;
    /**
     * Attempts left after the current wrong one: starting at 4, wrong draws show 4, 3, 2, 1, and
     * the fifth wrong draw, with inputNum at 0, logs the user out.
     */
    private int inputNum = 4;

    private AppContext appcontext = AppContext.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lock_nine_layout);

        // Blurs what lies behind the screen under a black filter at alpha 70.
        BlurBehind.getInstance().withAlpha(70)
                .withFilterColor(Color.parseColor("#000000"))
                .setBackground(this);

        findView();

        initData();

        registerListner();
    }

    private void findView() {
        tvHint = (TextView) findViewById(R.id.lock_nine_layout_psd_tv);
        tvUser = (TextView) findViewById(R.id.lock_nine_tv_uname);
        tvJump = (TextView) findViewById(R.id.lock_nine_layout_psd_btn_jump);
        tvReset = (TextView) findViewById(R.id.lock_nine_layout_psd_btn_reset);
        tvBack = (TextView) findViewById(R.id.lock_nine_layout_back_tv);
        lockPatternUtil = new LockPatternUtils(this);
        lockPatternView = (LockPatternView) findViewById(R.id.lock_nine_lpv_lock);
    }

    private void initData() {

        Intent intent = getIntent();
        // Hidden by default; only reset mode with an existing pattern shows the back button.
        tvBack.setVisibility(View.GONE);
        comeInMode = intent.getIntExtra(COME_IN_MODE, 0);
        // Warm unlock shows the reset button and the stored username and hides the skip button.
        if (comeInMode == UNLOCK_MODE) {
            tvJump.setVisibility(View.GONE);
            tvReset.setVisibility(View.VISIBLE);
            tvUser.setVisibility(View.VISIBLE);

            SaasStorage storage = new SaasStorage(this);
            String name = storage.getUsername();
            tvUser.setText(name);

        } else if (comeInMode == RESET_MODE) {
            // Reset needs the current pattern first; with none stored it turns straight into
            // setting mode.
            if (isHaveLockPwd()) { // 有手势密码

                tvBack.setVisibility(View.VISIBLE);
                tvJump.setVisibility(View.GONE);
                tvReset.setVisibility(View.GONE);
                tvHint.setText("请输入当前的手势密码");
            } else { // 无手势密码
                comeInMode = SETTING_MODE;
                settingModeInit(intent);
            }
        } else if (comeInMode == UNLOCK_MODE_LOADING) {
            // Cold-start unlock has the same layout as warm unlock but labels the user name;
            // success here opens MainTabActivity.
            tvJump.setVisibility(View.GONE);
            tvReset.setVisibility(View.VISIBLE);
            tvUser.setVisibility(View.VISIBLE);

            SaasStorage storage = new SaasStorage(this);
            String name = storage.getUsername();
            tvUser.setText("当前用户：" + name);

        } else {
            // Any other value, including 0 when the extra is missing, runs the setting flow.
            settingModeInit(intent);
        }

    }

    private void registerListner() {
        tvReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Forgetting the pattern clears the stored password, uid and lock flag, requests
                // logout and returns to the login flow.
                settingManager.setLockPassword("");
                settingManager.setLockUid("");
                settingManager.setNeedLock(false);

                String param = "handlers/UserHandler.ashx?Operate=Logout";
                param = baseUrl + param;
                HttpUrlConnectionRequest.doGet(param);

                toLoginActivity();

                // Pops this screen from AppManager before finishing, the same order used when
                // attempts run out.
                AppManager.getAppManager().popActivity();
                NineLockActivity.this.finish();

            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NineLockActivity.this.finish();
                tvBack.setVisibility(View.GONE);

            }
        });
        tvJump.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isLockFail tells the caller the user skipped setting a pattern.
                setResult(isLockFail);
                finish();
            }
        });
        lockPatternView
                .setOnPatternListener(new LockPatternView.OnPatternListener() {

                    // First draw of a new pattern, kept in this listener between the two
                    // setting-mode draws.
                    String currentPattern = "";

                    @Override
                    public void onPatternStart() {

                    }

                    @Override
                    public void onPatternCleared() {

                    }

                    @Override
                    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

                    }

                    @Override
                    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                        // Too few dots only clears the pattern, so it costs no unlock attempt and
                        // does not count as a setting draw.
                        if (pattern.size() < lockNum) {
                            tvHint.setText("不能少于" + lockNum + "个点");
                            tvHint.setTextColor(Color.parseColor("#f55050"));
                            lockPatternView.clearPattern();

                        } else {
                            if (comeInMode == UNLOCK_MODE) { // 解锁

                                String input = LockPatternUtils
                                        .patternToString(pattern);
                                String currentpwd = settingManager
                                        .getLockPassword();

                                // The stored password is compared with the MD5 of the drawn
                                // pattern's string form.
                                if (!MD5.getMD5(input).equals(currentpwd)) {

                                    // Attempts are used up: the lock is cleared and the user
                                    // logged out, as with the reset button.
                                    if (inputNum == 0) { // 直接退出应用

                                        settingManager.setLockPassword(""); // 清空手势密码
                                        settingManager.setLockUid(""); // 清空uid

                                        settingManager.setNeedLock(false);

                                        String param = baseUrl
                                                + "handlers/UserHandler.ashx?Operate=Logout";
                                        HttpUrlConnectionRequest.doGet(param);
                                        toLoginActivity();

                                        AppManager.getAppManager().popActivity();
                                        NineLockActivity.this.finish();
                                    } else {
                                        lockPatternView
                                                .setDisplayMode(LockPatternView.DisplayMode.Wrong);
                                        // The message shows the count before the decrement, so
                                        // with inputNum 4 it reads 4 and leaves 3.
                                        tvHint.setText("密码输入错误，您还可以输入"
                                                + inputNum + "次");
                                        inputNum = inputNum - 1;
                                        tvHint.setTextColor(Color
                                                .parseColor("#f55050"));
                                    }

                                } else {

                                    lockPatternView.clearPattern();
                                    settingManager.setNeedLock(false);
                                    // On success the counter is set to 2 and the need-lock flag
                                    // cleared; finishing returns to the screen underneath.
                                    inputNum = 2;
                                    finish();
                                }

                            } else if (comeInMode == RESET_MODE) {
                                // 重置
                                String input = LockPatternUtils
                                        .patternToString(pattern);
                                String currentpwd = settingManager
                                        .getLockPassword();
                                // Reset has no attempt limit; a wrong draw only shows an error and
                                // clears the pattern.
                                if (!MD5.getMD5(input).equals(currentpwd)) {

                                    lockPatternView
                                            .setDisplayMode(LockPatternView.DisplayMode.Wrong);
                                    tvHint.setText("输入错误");
                                    tvHint.setTextColor(Color
                                            .parseColor("#f55050"));
                                    lockPatternView.clearPattern();
                                } else {
                                    lockPatternView.clearPattern();
                                    // From here the setting branches handle each draw;
                                    // isFristGestrue is still true, so the next draw counts as the
                                    // first of the new pattern.
                                    comeInMode = SETTING_MODE;
                                    tvHint.setText("请输入新的手势密码");
                                    Intent intent = getIntent();
                                    // Reapplies the LOCK_MODE layout, so the skip button follows
                                    // the original intent.
                                    settingModeInit(intent);
                                }

                            } else if (comeInMode == UNLOCK_MODE_LOADING) {
                                // 冷启动，解锁模式
                                String input = LockPatternUtils
                                        .patternToString(pattern);
                                String currentpwd = settingManager
                                        .getLockPassword();

                                if (!MD5.getMD5(input).equals(currentpwd)) {

                                    if (inputNum == 0) { // 直接退出应用

                                        settingManager.setLockPassword(""); // 清空手势密码
                                        settingManager.setLockUid(""); // 清空uid

                                        settingManager.setNeedLock(false);

                                        String param = baseUrl
                                                + "handlers/UserHandler.ashx?Operate=Logout";
                                        HttpUrlConnectionRequest.doGet(param);

                                        toLoginActivity();

                                        AppManager.getAppManager().popActivity();
                                        NineLockActivity.this.finish();
                                    } else {
                                        lockPatternView
                                                .setDisplayMode(LockPatternView.DisplayMode.Wrong);
                                        tvHint.setText("密码输入错误，您还可以输入"
                                                + inputNum + "次");
                                        inputNum = inputNum - 1;
                                        tvHint.setTextColor(Color
                                                .parseColor("#f55050"));
                                    }

                                } else {

                                    lockPatternView.clearPattern();
                                    settingManager.setNeedLock(false);
                                    inputNum = 2;
                                    // Cold-start unlock goes on to the main tabs, whereas
                                    // UNLOCK_MODE only finishes.
                                    startActivity(new Intent(
                                            NineLockActivity.this,
                                            MainTabActivity.class));
                                    finish();
                                }

                            } else if (isFristGestrue) {

                                // Keeps the first draw and asks for a second one to confirm it.
                                currentPattern = LockPatternUtils
                                        .patternToString(pattern);
                                tvHint.setText("请再一次绘制手势密码");
                                tvHint.setTextColor(Color.WHITE);
                                lockPatternView.clearPattern();
                                isFristGestrue = false;

                            } else {

                                // The second draw must give the same pattern string as the first.
                                if (currentPattern.equals(LockPatternUtils
                                        .patternToString(pattern))) {

                                    Toast.makeText(NineLockActivity.this,
                                            "设置密码成功", Toast.LENGTH_LONG).show();

                                    // Saves through LockPatternUtils and also stores the pattern
                                    // string as the lock password in settingManager.
                                    lockPatternUtil.saveLockPattern(pattern);
                                    settingManager
                                            .setLockPassword(currentPattern);

                                    Log.i("xlftest", "pattern saved");

                                    settingManager.setNeedLock(false);

                                    // isLockSuccess tells the caller a pattern was set.
                                    setResult(isLockSuccess);
                                    finish();

                                } else {

                                    tvHint.setText("重新绘制");
                                    tvHint.setTextColor(Color
                                            .parseColor("#f55050"));
                                    lockPatternView.clearPattern();
                                    // On a mismatch the next draw counts as a new first draw and
                                    // replaces currentPattern.
                                    isFristGestrue = true;
                                }
                            }
                        }
                    }
                });

    }

    /**
     * 设置模式的一些界面布局调整，使在不同的模式下能满足需求
     */
    private void settingModeInit(Intent intent) {

        // A missing LOCK_MODE gives 0, which matches no case and leaves the skip button as the
        // layout defines it.
        int mode = intent.getIntExtra(LOCK_MODE, 0);
        tvReset.setVisibility(View.GONE);
        switch (mode) {
            case FORCE_MODE: // 强制手势密码
                tvJump.setVisibility(View.GONE);
                break;
            case SELECT_MODE:
                tvJump.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * 是否含有手势密码
     */
    private boolean isHaveLockPwd() {
        // Both an empty stored value and the MD5 of an empty string count as no pattern.
        String lockpwd = settingManager.getLockPassword();
        if ("".equals(lockpwd) || MD5.getMD5("").equals(lockpwd)) {
            return false;
        } else {
            return true;
        }
    }

    protected void toLoginActivity() {

        // Removes the stored cookie and calls manager.cleanLock before opening LoadingActivity;
        // the callers finish this activity afterwards.
        appcontext.removeCookie();
        manager.cleanLock();

        Intent login = new Intent(NineLockActivity.this, LoadingActivity.class);
        startActivity(login);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed so it cannot dismiss the lock screen; other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Log.i("jerryTest", "onKeyDown: 想back回软件 不可能");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
