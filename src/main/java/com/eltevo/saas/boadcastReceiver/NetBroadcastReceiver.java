/*
 * Receives connectivity broadcasts, reads the current state through NetManager, and passes it to
 * every non-null listener in a static list. Because the list is static, listeners added through
 * addNetListener are shared by all receiver instances and stay until removeNetListener is called.
 * The state value is kept per instance.
 */
package com.eltevo.saas.boadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.eltevo.saas.utiletool.NetManager;

import java.util.ArrayList;

public class NetBroadcastReceiver extends BroadcastReceiver {

    private int netWrokState;

    private static BroadcastReceiver mBroadcastReceiver;


    /**
     * 自定义一个事件
     * */
    private static ArrayList<NetEvent> netEvents = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("netState", "onReceive: " + intent);
        //如果相等的话就说明网络状态发生了变化
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Only CONNECTIVITY_ACTION triggers a read and a notify; other actions are ignored.
            netWrokState = NetManager.getNetWrokState(context);
            //接口回调出去
            notifyEvent();
        }
    }



    private void notifyEvent(){
        for (int i = 0; i < netEvents.size(); i++) {
            NetEvent netChangeListener = netEvents.get(i);
            if (null != netChangeListener) {
                netChangeListener.onNetChange(netWrokState);
            }
        }
    }

    // 用于activity注册，以便在当前activity中获知网络变化
    public static void addNetListener(NetEvent netChangeListener) {
        if(netEvents == null){
            netEvents = new ArrayList<>();
        }
        netEvents.add(netChangeListener);
    }

    public static  void removeNetListener(NetEvent listener) {
       netEvents.remove(listener);
    }
}
