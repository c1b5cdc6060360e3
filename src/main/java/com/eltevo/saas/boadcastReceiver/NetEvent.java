/*
 * Callback that gets the integer network state on each connectivity change.
 */
package com.eltevo.saas.boadcastReceiver;

/**
 * 回调
 */
public interface NetEvent {
    public void onNetChange(int netState);
}
