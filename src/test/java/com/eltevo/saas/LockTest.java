/*
 * Tests the start-up lock: a page's system.enabledStartupLock call opens a pattern or fingerprint
 * screen, whose result comes back to the page as an answer and is kept in the app's settings,
 * which getStartuplock then reports. page opens the test page through a controller kept in
 * pageController, which backgroundFor needs in order to move the page to the background and back
 * so that the unlock screen can appear once the timeout has passed. Unlock screens are also
 * started directly to check wrong patterns, reset and failed fingerprints, each of which logs out;
 * logouts reads how many logouts the local portal has seen, before and after.
 */
package com.eltevo.saas;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.eltevo.saas.activity.BaseActivity;
import com.eltevo.saas.activity.FingerPrintActivity;
import com.eltevo.saas.activity.LoadingActivity;
import com.eltevo.saas.activity.MainNewActivity;
import com.eltevo.saas.activity.NineLockActivity;
import com.eltevo.saas.activity.WebviewInfoActivity;
import com.eltevo.saas.component.LockPatternView;
import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.http.HttpUrlConnectionRequest;
import com.eltevo.saas.utiletool.MD5;
import com.tencent.smtt.sdk.CookieManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static com.eltevo.saas.Bridge.PAGE;
import static com.eltevo.saas.Bridge.saasWebView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J25–J29: the start-up lock set from a page, unlock after the background, reset and logout. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    private final AppContext app = AppContext.getInstance();
    /**
     * Set by page and used by backgroundFor and the reset test to drive the page's lifecycle, so
     * page must run first.
     */
    private ActivityController<WebviewInfoActivity> pageController;

    @Before
    public void config() {
        Bridge.saveEmptyConfig();
    }

    @After
    public void destroy() {
        Bridge.destroyStarted();
    }

    private WebviewInfoActivity page() {
        // A controller is used instead of a plain start so that the page's lifecycle can be
        // stepped by hand later.
        pageController = Bridge.startController(WebviewInfoActivity.class, new Intent(app, WebviewInfoActivity.class)
                .putExtra(WebviewInfoActivity.INTENT_KEY_URL, PAGE));
        return pageController.get();
    }

    private static String answer(String id, String data) {
        // Wraps data in the success form, flag 1, with the trailing true.
        return Bridge.answer(id, "{\"flag\":1,\"data\":" + data + "}", true);
    }

    /** The screen the activity started for a result once the blur of the page is done. */
    private static ShadowActivity.IntentForResult startedForResult(android.app.Activity a) throws Exception {
        // A one-element array, so the lambda can hand out what it found.
        ShadowActivity.IntentForResult[] next = {null};
        // The screen is started only after the page's blur is done, so the check is repeated until
        // an intent appears, up to 5000.
        assertTrue(Bridge.until(() -> (next[0] = shadowOf(a).getNextStartedActivityForResult()) != null, 5000));
        return next[0];
    }

    /** A finger drawing through the cells (row * 3 + column) of the pattern view. */
    private static void draw(NineLockActivity nine, int... cells) {
        LockPatternView view = nine.findViewById(R.id.lock_nine_lpv_lock);
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f, x = 0, y = 0;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cell to point at the centre of its cell: cell 5 is column 5 % 3 = 2, row 5 / 3 = 1,
            // so x = 2.5w and y = 1.5h.
            x = (cells[i] % 3 + 0.5f) * w;
            y = (cells[i] / 3 + 0.5f) * h;
            // The first point is a DOWN and each later one a MOVE, with times one apart.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The UP at the last point ends the drawing.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + cells.length, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String hint(NineLockActivity nine) {
        return ((TextView) nine.findViewById(R.id.lock_nine_layout_psd_tv)).getText().toString();
    }

    /** system.enabledStartupLock with a pattern drawn twice on the lock screen; returns the page's answer. */
    private String setPattern(WebviewInfoActivity a, int timeout, int... cells) throws Exception {
        // locksetting 2 opens the pattern screen, and timeout is how long the app must stay in the
        // background before the unlock screen appears.
        Bridge.call(saasWebView(a), "system", "enabledStartupLock", "1", "{\"enabled\":true,\"locksetting\":2,\"timeout\":" + timeout + "}");
        ShadowActivity.IntentForResult request = startedForResult(a);
        NineLockActivity nine = Bridge.start(NineLockActivity.class, request.intent);
        draw(nine, cells);
        // The same pattern is drawn a second time to confirm it; only then does the screen finish.
        draw(nine, cells);
        assertTrue(nine.isFinishing());
        Bridge.returnResult(a, request.intent, nine);
        return Bridge.lastUrl(saasWebView(a));
    }

    /** The app goes to the background for a while and comes back to the page. */
    private void backgroundFor(long ms) throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getApplicationInfo().processName, android.os.Process.myPid(), null);
        // The process is reported as cached, so the app counts as in the background while the page
        // is stopped.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        while (shadowOf(app).getNextStartedActivity() != null) ;
        pageController.pause().stop();
        // Real time has to pass, because the lock compares it with the timeout.
        Thread.sleep(ms);
        // The process is marked foreground again before the page restarts and resumes.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        pageController.restart().resume();
    }

    @Test
    public void j25_patternDrawnTwiceIsStoredAndAnswered_skipAnswersFalse() throws Exception {
        WebviewInfoActivity a = page();
        // Cells 0, 1, 2 and 5 give the answer success true.
        assertEquals(answer("1", "{\"success\":true}"), setPattern(a, 1, 0, 1, 2, 5));
        // The stored password is the MD5 of the cell indexes joined in the order drawn: 0125.
        assertEquals(MD5.getMD5("0125"), app.getSettingManager().getLockPassword());

        Bridge.call(saasWebView(a), "system", "enabledStartupLock", "2", "{\"enabled\":true,\"locksetting\":2}");
        ShadowActivity.IntentForResult request = startedForResult(a);
        NineLockActivity nine = Bridge.start(NineLockActivity.class, request.intent);
        // The skip button leaves without a pattern, and the page is answered success false.
        nine.findViewById(R.id.lock_nine_layout_psd_btn_jump).performClick();
        Bridge.returnResult(a, request.intent, nine);
        assertEquals(answer("2", "{\"success\":false}"), Bridge.lastUrl(saasWebView(a)));
    }

    @Test
    public void patternShorterThanFourPointsOrDifferentSecondTimeIsNotStored() throws Exception {
        WebviewInfoActivity a = page();
        Bridge.call(saasWebView(a), "system", "enabledStartupLock", "1", "{\"enabled\":true,\"locksetting\":2}");
        NineLockActivity nine = Bridge.start(NineLockActivity.class, startedForResult(a).intent);
        // Three points are refused with a hint, and nothing is stored.
        draw(nine, 0, 4, 8);
        assertEquals("不能少于4个点", hint(nine));
        draw(nine, 0, 1, 2, 5);
        draw(nine, 0, 2, 8); // crosses 1 and 5 on the way: 0,1,2,5,8
        // The second drawing differs from the first, so the screen asks for a new drawing and
        // stays open.
        assertEquals("重新绘制", hint(nine));
        assertFalse(nine.isFinishing());
        assertEquals("", app.getSettingManager().getLockPassword());
    }

    @Test
    public void j26_fingerprintLockAnswersSuccess_disablingTurnsLockOff() throws Exception {
        ShadowFingerprintManager fingerprints = Bridge.fingerprintHardwareWithEnrolledFinger();
        Bridge.start(MainNewActivity.class, new Intent(app, MainNewActivity.class));
        WebviewInfoActivity a = page();

        Bridge.call(saasWebView(a), "system", "enabledStartupLock", "1", "{\"enabled\":true,\"locksetting\":1}");
        ShadowActivity.IntentForResult request = startedForResult(a);
        FingerPrintActivity finger = Bridge.start(FingerPrintActivity.class, request.intent);
        // A successful fingerprint finishes the screen and sets the lock to the fingerprint kind.
        fingerprints.authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        assertTrue(finger.isFinishing());
        Bridge.returnResult(a, request.intent, finger);
        assertEquals(answer("1", "{\"success\":true}"), Bridge.lastUrl(saasWebView(a)));
        assertEquals(BaseActivity.FINGER_LOCK, app.getStorage().getLockSetting());

        // Disabling needs no screen: the call is answered at once and the lock is turned off.
        assertEquals(answer("2", "{\"success\":true}"),
                Bridge.call(saasWebView(a), "system", "enabledStartupLock", "2", "{\"enabled\":false}"));
        assertFalse(app.getSettingManager().getNeedLock());
    }

    @Test
    public void lockedFingerprintSensorEndsTheSettingAsFailed() throws Exception {
        Bridge.fingerprintHardwareWithEnrolledFinger();
        FingerPrintActivity finger = Bridge.start(FingerPrintActivity.class, new Intent(app, FingerPrintActivity.class)
                .putExtra(FingerPrintActivity.COME_IN_MODE, FingerPrintActivity.SETTING_MODE));
        // The pending fingerprint callback is read from the shadow and sent a lockout error.
        ReflectionHelpers.<FingerprintManager.AuthenticationCallback>getStaticField(ShadowFingerprintManager.class, "pendingCallback")
                .onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "");
        assertTrue(finger.isFinishing());
        // A locked sensor finishes the setting screen with the failure result code.
        assertEquals(FingerPrintActivity.IS_FAILED, shadowOf(finger).getResultCode());
    }

    @Test
    public void j27_getStartuplockAnswersTheChosenLock() throws Exception {
        WebviewInfoActivity a = page();
        setPattern(a, 1, 2, 4, 6, 7);
        // lock 2 is the pattern kind that was set; the answer also reports the timeout.
        assertEquals(answer("3", "{\"enabled\":true,\"timeout\":300000,\"lock\":2}"),
                Bridge.call(saasWebView(a), "system", "getStartuplock", "3", "{}"));
    }

    @Test
    public void j28_backFromBackgroundShowsUnlockScreen_rightPatternUnlocks() throws Exception {
        WebviewInfoActivity a = page();
        setPattern(a, 1, 0, 3, 6, 7);
        // 1100 ms in the background, with timeout 1.
        backgroundFor(1100);
        Intent unlock = Bridge.nextStartedActivity(NineLockActivity.class);
        // The unlock screen is started in unlock mode, not setting mode.
        assertEquals(NineLockActivity.UNLOCK_MODE, unlock.getIntExtra(NineLockActivity.COME_IN_MODE, 0));
        NineLockActivity nine = Bridge.start(NineLockActivity.class, unlock);
        // The window background is a LayerDrawable, not the plain background.
        assertTrue(nine.getWindow().getDecorView().getBackground() instanceof LayerDrawable);
        draw(nine, 0, 3, 6, 8);
        // One wrong pattern leaves four tries.
        assertEquals("密码输入错误，您还可以输入4次", hint(nine));
        draw(nine, 0, 3, 6, 7);
        assertTrue(nine.isFinishing());
        // Unlocking does not turn the lock off.
        assertTrue(app.getSettingManager().getNeedLock());
    }

    @Test
    public void noUnlockScreenBeforeTheTimeoutHasPassed() throws Exception {
        WebviewInfoActivity a = page();
        setPattern(a, 300, 0, 3, 6, 7);
        // Only 50 ms in the background, with timeout 300.
        backgroundFor(50);
        // The condition is never true, so this only waits 300 before the check.
        Bridge.until(() -> false, 300);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void fiveWrongPatternsLogOut() throws Exception {
        WebviewInfoActivity a = page();
        int before = logouts();
        setPattern(a, 1, 0, 3, 6, 7);
        NineLockActivity nine = Bridge.start(NineLockActivity.class, new Intent(app, NineLockActivity.class)
                .putExtra(NineLockActivity.COME_IN_MODE, NineLockActivity.UNLOCK_MODE));
        // Four wrong patterns leave the screen open; the fifth closes it.
        for (int i = 0; i < 4; i++) draw(nine, 8, 7, 6, 3);
        assertFalse(nine.isFinishing());
        draw(nine, 8, 7, 6, 3);
        assertTrue(nine.isFinishing());
        Bridge.nextStartedActivity(LoadingActivity.class);
        // Being logged out after five wrong patterns also clears the stored password.
        assertEquals("", app.getSettingManager().getLockPassword());
        assertEquals(before + 1, logouts());
    }

    @Test
    public void j29_resetClearsLockAndCookiesAndOpensLoading_evenWithNoPageOpen() throws Exception {
        WebviewInfoActivity a = page();
        setPattern(a, 1, 0, 3, 6, 7);
        // The page is destroyed, so no page is open when the reset is made.
        pageController.pause().stop().destroy();
        CookieManager.getInstance().setCookie(PAGE, "ASP.NET_SessionId=abc");
        assertNotNull(CookieManager.getInstance().getCookie(PAGE));
        int before = logouts();
        NineLockActivity nine = Bridge.start(NineLockActivity.class, new Intent(app, NineLockActivity.class)
                .putExtra(NineLockActivity.COME_IN_MODE, NineLockActivity.UNLOCK_MODE));
        // The reset button clears the lock and the cookies, then opens the loading screen.
        nine.findViewById(R.id.lock_nine_layout_psd_btn_reset).performClick();
        assertTrue(nine.isFinishing());
        Bridge.nextStartedActivity(LoadingActivity.class);
        assertEquals("", app.getSettingManager().getLockPassword());
        assertFalse(app.getSettingManager().getNeedLock());
        assertNull(CookieManager.getInstance().getCookie(PAGE));
        assertEquals(before + 1, logouts());
    }

    @Test
    public void j29_failedFingerprintUnlockLogsOutThroughPortal() throws Exception {
        ShadowFingerprintManager fingerprints = Bridge.fingerprintHardwareWithEnrolledFinger();
        int before = logouts();
        FingerPrintActivity finger = Bridge.start(FingerPrintActivity.class, new Intent(app, FingerPrintActivity.class)
                .putExtra(FingerPrintActivity.COME_IN_MODE, FingerPrintActivity.UNLOCK_MODE));
        fingerprints.authenticationFails();
        // Two failed fingerprints leave the screen open; the third closes it and logs out.
        fingerprints.authenticationFails();
        ShadowLooper.idleMainLooper();
        assertFalse(finger.isFinishing());
        fingerprints.authenticationFails();
        ShadowLooper.idleMainLooper();
        assertTrue(finger.isFinishing());
        assertEquals(before + 1, logouts());
    }

    /** The portal's count of logouts. */
    private static int logouts() {
        // The portal's status handler reports its count of logouts.
        String status = HttpUrlConnectionRequest.doGet("http://127.0.0.1:8101/Web/App/handlers/UserHandler.ashx?Operate=Status");
        // The regex keeps only the digits after "logouts":, so {"logouts":3} gives 3.
        return Integer.parseInt(status.replaceAll(".*\"logouts\":(\\d+).*", "$1"));
    }
}
