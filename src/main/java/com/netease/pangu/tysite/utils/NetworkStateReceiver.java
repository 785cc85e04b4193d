/*
 * Tracks connectivity changes for a subclass. registerReceiver records the current state and
 * starts listening for CONNECTIVITY_ACTION. onReceive compares each broadcast's state with the
 * last one seen and calls onConnected or onDisconnected only on a change. unregisterReceiver stops
 * delivery, and the mRegistered flag makes repeated register or unregister calls no-ops.
 */
package com.netease.pangu.tysite.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状态变化的广播接收器：子类覆盖onConnected/onDisconnected，
 * 在registerReceiver和unregisterReceiver之间收到状态变化（只在状态改变时回调）。
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    private Boolean mLastConnected;
    private boolean mRegistered;

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void registerReceiver(Context context) {
        if (mRegistered) {
            return;
        }
        // Seeding the last state here means a broadcast that repeats the state at registration
        // triggers no callback; e.g. if connected at registration, a connected broadcast does
        // nothing and a later disconnected one calls onDisconnected once.
        mLastConnected = isConnected(context);
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mRegistered = true;
    }

    public void unregisterReceiver(Context context) {
        if (!mRegistered) {
            return;
        }
        context.unregisterReceiver(this);
        mRegistered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        boolean connected = isConnected(context);
        if (mLastConnected != null && mLastConnected == connected) {
            return;
        }
        mLastConnected = connected;
        if (connected) {
            onConnected();
        } else {
            onDisconnected();
        }
    }

    protected void onConnected() {
    }

    protected void onDisconnected() {
    }
}
