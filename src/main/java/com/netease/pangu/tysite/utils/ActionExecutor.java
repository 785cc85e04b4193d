/*
 * Holds deferred callbacks in two static stores, an ordered list and a map keyed by string, so one
 * part of the app can register work and another can run it later. List actions run from the front,
 * from the back or all at once, and keyed ones run by their key. Each action is removed only after
 * its run returns. Every method is synchronized on the class, so actions run on the caller's
 * thread while that lock is held.
 */
package com.netease.pangu.tysite.utils;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

/**
 * Description :待执行操作的管理
 */
public class ActionExecutor {

    public interface ActionRunnable {
        void run();
    }

    /**
     * Keeps insertion order and allows the same action more than once; executeFirst and
     * executeLast read its two ends.
     */
    private static List<ActionRunnable> mActions = new ArrayList<ActionRunnable>();
    /**
     * Holds one action per key; adding under an existing key replaces the earlier action, and
     * cancelAllActions leaves this map alone.
     */
    private static HashMap<String, ActionRunnable> mKeyActions = new HashMap<String, ActionRunnable>();


    /**
     * 新增待执行的操作
     */
    public static synchronized void addAction(@NonNull ActionRunnable action) {
        mActions.add(action);
    }

    /**
     * 按KEY新增待执行的操作
     */
    public static synchronized void addAction(String key, @NonNull ActionRunnable action) {
        mKeyActions.put(key, action);
    }

    /**
     * 清空列表后设置唯一的待执行操作
     */
    public static synchronized void setAction(@NonNull ActionRunnable action) {
        mActions.clear();
        mActions.add(action);
    }

    /**
     * 执行并移除所有操作
     */
    public static synchronized void executeAll() {
        ListIterator<ActionRunnable> listIterator = mActions.listIterator();
        while (listIterator.hasNext()) {
            ActionRunnable action = listIterator.next();
            action.run();

            // Removal follows the run, so an action that throws stays in the list, and so does
            // every action after it.
            listIterator.remove();
        }
    }


    /**
     * 执行并移除最后一个操作
     */
    public static synchronized void executeLast() {
        if (mActions.size() == 0) {
            return;
        }
        ActionRunnable action = mActions.get(mActions.size() - 1);
        action.run();
        removeAction(action);
    }

    /**
     * 执行并移除第一个操作
     */
    public static synchronized void executeFirst() {
        if (mActions.size() == 0) {
            return;
        }
        ActionRunnable action = mActions.get(0);
        action.run();
        removeAction(action);
    }


    /**
     * 执行某个KEY的行为
     *
     * @param key
     */
    public static synchronized void execute(String key) {
        ActionRunnable actionRunnable = mKeyActions.get(key);
        if (actionRunnable != null) {
            actionRunnable.run();
            removeAction(key);
        }
    }

    /**
     * 删除某个待执行的操作
     */
    public static synchronized void removeAction(ActionRunnable action) {
        mActions.remove(action);
    }


    /**
     * 删除某个KEY的待执行操作
     */
    public static synchronized void removeAction(String key) {
        mKeyActions.remove(key);
    }


    /**
     * 取消所有待执行的操作
     */
    public static synchronized void cancelAllActions() {
        mActions.clear();
    }


}
