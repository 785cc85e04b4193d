/*
 * Schedules delayed messages on a Handler bound to the main looper, so the callback always runs on
 * the main thread whichever thread calls schedule.
 */
package com.netease.urs.android.support.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 用主线程Handler实现的调度延迟任务
 *
 */
public class DelayTask {
    private Handler  mHandler;

    public DelayTask(Handler.Callback callback) {
        mHandler = new Handler(Looper.getMainLooper(),callback);
    }

    public Message obtainMessage() {
        return mHandler.obtainMessage();
    }

    /***
     * 委派执行，delayMillis长之后通过handler执行指定msg，msg为null时发送空消息0
     * @param msg
     * @param delayMillis
     */
    public void schedule(Message msg, long delayMillis) {
        if(msg != null) {
            mHandler.sendMessageDelayed(msg, delayMillis);
        }
        else
            mHandler.sendEmptyMessageDelayed(0, delayMillis);
    }

    /**
     * 取消委派事件
     */
    public void cancel() {
        // Removes only queued messages whose what is 0, which is the code sent for a null msg; a
        // message given another what stays queued.
        mHandler.removeMessages(0);
    }

    public void schedule(long delayMillis) {
        schedule(null, delayMillis);
    }
}
