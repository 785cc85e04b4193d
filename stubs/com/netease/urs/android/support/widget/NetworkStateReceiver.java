// Stand-in for the sign-in SDK UI's network watcher: while registered it hears connectivity broadcasts and
// calls onConnected or onDisconnected when the state changes.
package com.netease.urs.android.support.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * registerReceiver records the current state first, so only a broadcast that finds it changed
 * calls onConnected or onDisconnected; a missing ConnectivityManager counts as disconnected.
 */
public abstract class NetworkStateReceiver extends BroadcastReceiver {
    private Boolean connected;

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    protected abstract void onConnected();

    protected abstract void onDisconnected();

    public void registerReceiver(Context context) {
        connected = isConnected(context);
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregisterReceiver(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean now = isConnected(context);
        if (connected == null || connected != now) {
            connected = now;
            if (now) {
                onConnected();
            } else {
                onDisconnected();
            }
        }
    }
}
