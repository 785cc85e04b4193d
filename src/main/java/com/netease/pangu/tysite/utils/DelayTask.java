/*
 * Wraps a main-looper Handler built around the caller's callback, to deliver messages after a
 * delay and to cancel pending ones.
 */
package com.netease.pangu.tysite.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Description :  延时任务类
 */
public class DelayTask {

    private Handler mHandler;

    public DelayTask(Handler.Callback callback) {
        mHandler = new Handler(Looper.getMainLooper(), callback);
    }

    public Message obtainMessage() {
        return mHandler.obtainMessage();
    }

    public void schedule(Message msg, long delayMillis) {
        if (msg != null) {
            mHandler.sendMessageDelayed(msg, delayMillis);
        } else {
            mHandler.sendEmptyMessageDelayed(0, delayMillis);
        }
    }

    public void schedule(long delayMillis) {
        schedule(null, delayMillis);
    }

    public void cancel() {
        // Removes only pending messages whose what is 0: those scheduled without a message, and
        // obtained ones whose what was left at the default.
        mHandler.removeMessages(0);
    }

}
