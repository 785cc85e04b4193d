/*
 * Shows one web image full screen in a zoomable ImageViewTouch, with buttons to go back, download
 * it and, when the caller asks for it, share it. Callers start it through show(), which packs the
 * URL, share flag, title and description into Intent extras that onCreate reads back. A blank URL
 * ends the activity at once. Otherwise onCreate wires the views and starts LoadAsyncTask on the
 * app executor, which fetches the bitmap off the main thread and switches between the loading,
 * failure and image views. The loaded bitmap is kept in mBitmap, which both the share button and
 * the share listener read, so sharing only works after a successful load.
 */
package com.netease.pangu.tysite.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.common.model.ShareTypeInfo;
import com.netease.pangu.tysite.common.service.DownloadImageAsyncTask;
import com.netease.pangu.tysite.common.view.ViewShare;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.widget.imageviewtouch.ImageViewTouch;

public class ShowWebImageActivity extends BaseActivity {

    /**
     * Extra keys shared by show() and onCreate; a key written in one and read in the other must
     * stay identical, or the value arrives as null or false.
     */
    private static final String       WEB_IMAGE_URL_TAG         = "web_image_url_tag";

    private static final String       WEB_IMAGE_NEED_SHARE_TAG  = "web_image_need_share_tag";

    private static final String       WEB_IMAGE_SHARE_TITLE_TAG = "web_image_share_title_tag";

    private static final String       WEB_IMAGE_SHARE_DESP_TAG  = "web_image_share_desp_tag";

    /**
     * Prefix handed to FileUtils.getImageFileName together with the URL to build the saved file's
     * name.
     */
    private static final String       DOWNLOAD_PREFIX           = "news_";

    private String                    mImageUrl;                                                 //链接

    private ImageViewTouch            mIvTouch;                                                 //点击放大图片

    private ViewGroup                 mVgLoading;                                               //加载中

    private ViewGroup                 mVgLoadFail;                                              //加载失败

    private ViewGroup                 mVgBack;                                                  //左上角的返回键

    private ViewGroup                 mVgDownload;                                              //下载

    private ViewGroup                 mVgShare;                                                 //分享

    private boolean                   mNeedShare;

    private String                    mShareTitle;

    private String                    mShareDesp;

    private ViewShare                 mViewShare;

    /**
     * Stays null until LoadAsyncTask finishes with a bitmap. A failed load leaves it null, which
     * keeps the share panel from opening.
     */
    private Bitmap                    mBitmap;

    /**
     * Runs when an item in the share panel is tapped. It forwards the tapped position with the
     * share title, the web-image share type, the URL and the already loaded bitmap, so it relies
     * on the share button having checked mBitmap.
     */
    ViewShare.OnShareClickListener    mOnShareClickListener     = new ViewShare.OnShareClickListener() {

                                                                    @Override
                                                                    public void onShareBtnClick(
                                                                            int position,
                                                                            Object data) {
                                                                        mViewShare.shareImage(
                                                                                ShowWebImageActivity.this,
                                                                                position,
                                                                                mShareTitle,
                                                                                ShareTypeInfo.TYPE_WEB_IMAGE,
                                                                                mImageUrl,
                                                                                mBitmap);
                                                                    }
                                                                };

    View.OnClickListener              mOnClickListener          = new View.OnClickListener() {

                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        switch (v.getId()) {
                                                                        case R.id.vg_back:
                                                                            finish();
                                                                            break;
                                                                        case R.id.vg_download: {
                                                                            // Download does not check mBitmap: it hands the URL,
                                                                            // the photo download folder and a prefixed file name
                                                                            // to DownloadImageAsyncTask, so it can run even
                                                                            // while the image is still loading or after loading
                                                                            // failed.
                                                                            String name = FileUtils
                                                                                    .getImageFileName(
                                                                                            DOWNLOAD_PREFIX,
                                                                                            mImageUrl);
                                                                            DownloadImageAsyncTask task = new DownloadImageAsyncTask(
                                                                                    ShowWebImageActivity.this,
                                                                                    mImageUrl,
                                                                                    Config.PHOTO_DOWNLOAD_PATH,
                                                                                    name);
                                                                            task.executeOnExecutor(SystemContext
                                                                                    .getInstance()
                                                                                    .getExecutor());
                                                                            break;
                                                                        }
                                                                        case R.id.vg_share:
                                                                            // The share panel opens only after a successful
                                                                            // load; before that, or after a failure, the tap
                                                                            // does nothing.
                                                                            if (mBitmap != null) {
                                                                                mViewShare
                                                                                        .show(null);
                                                                            }
                                                                            break;
                                                                        default:
                                                                            break;
                                                                        }
                                                                    }
                                                                };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_webimage);
        // Missing extras come back as null for the strings and false for the share flag, so an
        // intent built without show() hides the share button.
        mImageUrl = getIntent().getStringExtra(WEB_IMAGE_URL_TAG);
        mNeedShare = getIntent().getBooleanExtra(WEB_IMAGE_NEED_SHARE_TAG, false);
        mShareTitle = getIntent().getStringExtra(WEB_IMAGE_SHARE_TITLE_TAG);
        mShareDesp = getIntent().getStringExtra(WEB_IMAGE_SHARE_DESP_TAG);
        // The early return matters: without it, the view lookups and the load task would run for
        // an activity that is already finishing with no URL to load.
        if (StringUtil.isBlank(mImageUrl)) {
            finish();
            return;
        }
        mIvTouch = (ImageViewTouch) findViewById(R.id.iv_touch);
        mVgLoading = (ViewGroup) findViewById(R.id.ll_loading);
        mVgLoadFail = (ViewGroup) findViewById(R.id.ll_loadfail);
        mVgBack = (ViewGroup) findViewById(R.id.vg_back);
        mVgDownload = (ViewGroup) findViewById(R.id.vg_download);
        mVgShare = (ViewGroup) findViewById(R.id.vg_share);
        mViewShare = (ViewShare) findViewById(R.id.view_share);
        mVgBack.setOnClickListener(mOnClickListener);
        mVgDownload.setOnClickListener(mOnClickListener);
        mVgShare.setOnClickListener(mOnClickListener);
        mViewShare.setOnShareClickListener(mOnShareClickListener);
        // Browser, copy-link and QZone entries are removed from the share panel before its grid is
        // reset.
        mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_BROWSER);
        mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_COPY_LINK);
        mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_QZONE);
        mViewShare.resetNumColumns(4, 1);
        // The share button appears only when the caller passed needShare as true.
        if (mNeedShare) {
            mVgShare.setVisibility(View.VISIBLE);
        } else {
            mVgShare.setVisibility(View.GONE);
        }
        // executeOnExecutor runs onPreExecute right away on the main thread, so the loading view
        // is showing before onCreate returns.
        LoadAsyncTask task = new LoadAsyncTask();
        task.executeOnExecutor(SystemContext.getInstance().getExecutor());
    }

    /**
     * Entry point for callers: packs the four values under the keys that onCreate reads and starts
     * the activity from the given context.
     */
    public static void show(Context context, String imageUrl, boolean needShare, String shareTitle,
            String shareDesp) {
        Intent intent = new Intent(context, ShowWebImageActivity.class);
        intent.putExtra(WEB_IMAGE_URL_TAG, imageUrl);
        intent.putExtra(WEB_IMAGE_NEED_SHARE_TAG, needShare);
        intent.putExtra(WEB_IMAGE_SHARE_TITLE_TAG, shareTitle);
        intent.putExtra(WEB_IMAGE_SHARE_DESP_TAG, shareDesp);
        context.startActivity(intent);
    }

    /**
     * The bitmap branch is the only one this activity reaches, because LoadAsyncTask calls this
     * only with a non-null bitmap. The drawable branch would use defaultResource instead, with the
     * same null matrix and 1.0f/5.0f arguments.
     */
    private void showGestureImage(Bitmap bitmap, int defaultResource) {
        if (bitmap == null) {
            mIvTouch.setImageDrawable(getResources().getDrawable(defaultResource), null, 1.0f,
                    5.0f);
        } else {
            mIvTouch.setImageBitmap(bitmap, null, 1.0f, 5.0f);
        }
    }

    /**
     * Moves the screen through two of its three states: loading while the fetch runs, then either
     * the failure view or the image. Exactly one of the three views is visible at a time.
     */
    class LoadAsyncTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            mIvTouch.setVisibility(View.GONE);
            mVgLoadFail.setVisibility(View.GONE);
            mVgLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            try {
                // loadBitmapSync blocks, so it runs only here on the executor thread. Any
                // exception is printed and turned into a null result, which onPostExecute shows as
                // the failure view.
                bitmap = GlideImageLoader.getInstance().loadBitmapSync(mImageUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // If the activity was destroyed while the fetch ran, the result is dropped and no
            // views are touched.
            if (isActivityDestroy()) {
                return;
            }
            // The bitmap is stored before the views are switched, so a share tap sees the same
            // value that decides which view is shown.
            mBitmap = bitmap;
            if (bitmap == null) {
                mIvTouch.setVisibility(View.GONE);
                mVgLoadFail.setVisibility(View.VISIBLE);
                mVgLoading.setVisibility(View.GONE);
            } else {
                mIvTouch.setVisibility(View.VISIBLE);
                mVgLoadFail.setVisibility(View.GONE);
                mVgLoading.setVisibility(View.GONE);
                // The 0 passed as the default resource is never used here, because this branch
                // already has a non-null bitmap.
                showGestureImage(bitmap, 0);
            }
        }
    }

}
