/*
 * Serves a web page's file chooser. openFileChooser stores the page's callback and starts a system
 * GET_CONTENT chooser with request code FILE_SELECTED. The host's onActivityResult must pass the
 * result to onResult, which hands the chosen Uri, or null, to the callback and then clears it.
 * Only one request is pending at a time.
 */
package com.netease.pangu.tysite.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.ValueCallback;

/**
 * 网页中&lt;input type="file"&gt;的文件选择：打开系统的文件选择界面，
 * 结果（onActivityResult中转给onResult）交回网页；取消时交回null。
 */
public class UploadHandler {
    public static final int FILE_SELECTED = 4;

    private Fragment mFragment;
    private Context mContext;
    private ValueCallback<Uri> mUploadMessage;
    private boolean mHandled;

    /**
     * With a fragment, the chooser is started from it, so the result arrives in the fragment's
     * onActivityResult.
     */
    public UploadHandler(Fragment fragment) {
        mFragment = fragment;
        mContext = fragment.getActivity();
    }

    public UploadHandler(Context context) {
        mContext = context;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (mUploadMessage != null) {
            // 上一次选择还没有结果，不再打开
            return;
        }
        mUploadMessage = uploadMsg;
        mHandled = false;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // An empty accept type opens the chooser for all MIME types.
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        Intent chooser = Intent.createChooser(intent, "选择文件");
        try {
            if (mFragment != null) {
                mFragment.startActivityForResult(chooser, FILE_SELECTED);
            } else if (mContext instanceof Activity) {
                ((Activity) mContext).startActivityForResult(chooser, FILE_SELECTED);
            } else {
                // A non-Activity context cannot start an activity for a result, so the page is
                // answered with null at once.
                onResult(Activity.RESULT_CANCELED, null);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            onResult(Activity.RESULT_CANCELED, null);
        }
    }

    public void onResult(int resultCode, Intent intent) {
        if (mHandled || mUploadMessage == null) {
            return;
        }
        Uri result = (resultCode == Activity.RESULT_OK && intent != null) ? intent.getData() : null;
        mUploadMessage.onReceiveValue(result);
        mHandled = true;
        // Clearing the callback lets the next openFileChooser proceed.
        mUploadMessage = null;
    }
}
