/*
 * Turns a drawn lock pattern into a string of cell digits and stores it, together with the current
 * user's name, in the app's SettingManager.
 */
package com.eltevo.saas.component;

import android.content.Context;

import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.dataInfo.SettingManager;
import com.eltevo.saas.storage.SaasStorage;

import java.util.List;

/**
 * 手势密码工具：图案转字符串，保存手势密码
 */
public class LockPatternUtils {
    /**
     * Needed only so SaasStorage can read the username when a pattern is saved.
     */
    private final Context context;

    public LockPatternUtils(Context context) {
        this.context = context;
    }

    /**
     * 每个点写成 row*3+column 的一位数字，如 "0125"
     */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        // Each cell yields one digit from 0 to 8, so the string length equals the pattern size;
        // cells (0,0),(0,1),(1,2) give 0, 1 and 1*3+2 = 5, producing "015".
        StringBuilder builder = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            builder.append(cell.getRow() * 3 + cell.getColumn());
        }
        return builder.toString();
    }

    /**
     * 保存手势密码（SettingManager 存其MD5）及设置它的用户
     */
    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        SettingManager manager = AppContext.getInstance().getSettingManager();
        manager.setLockPassword(patternToString(pattern));
        manager.setLockUid(new SaasStorage(context).getUsername());
    }
}
