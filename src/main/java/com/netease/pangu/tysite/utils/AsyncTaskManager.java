/*
 * Tracks AsyncTasks in one static list so they can all be cancelled together; callers register a
 * task with addAsyncTask and drop it with removeAsyncTask.
 */
package com.netease.pangu.tysite.utils;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class AsyncTaskManager {

    private static List<AsyncTask> mListAsyncTasks = new ArrayList<AsyncTask>();

    public static synchronized void addAsyncTask(AsyncTask asyncTask) {
        mListAsyncTasks.add(asyncTask);
    }

    public static synchronized void removeAsyncTask(AsyncTask asyncTask) {
        mListAsyncTasks.remove(asyncTask);
    }

    public static synchronized void cancelAllAsyncTasks() {
        for (AsyncTask asyncTask : mListAsyncTasks) {
            // Passing false lets a task already in doInBackground finish uninterrupted; it then
            // gets onCancelled instead of onPostExecute.
            asyncTask.cancel(false);
        }
        mListAsyncTasks.clear();

    }
}
