/*
 * Reads the active network once and maps it to one of three codes; any connected type other than
 * Wi-Fi, such as Ethernet, counts as 0.
 */
package com.eltevo.saas.utiletool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络状态：-1 无网络，0 移动网络（非wifi的连接），1 wifi。
 */
public class NetManager {

    public static int getNetWrokState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like no network rather than throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }
}
