/*
 * Lets the user crop an image from a file and returns the result to the calling activity.
 * initViews reads the extras, decodes the source file at the requested maximum resolution into
 * mBitmap and shows it in CropImageView; it finishes at once if the path is missing or decoding
 * fails. Tapping OK crops mBitmap to the view's mapped rectangle, writes it as JPEG to the save
 * path and sets a result carrying the paths and rectangle; cancel just finishes.
 */
package com.netease.pangu.tysite.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.utils.cropimage.CropImageView;
import com.netease.pangu.tysite.utils.cropimage.ImgUtils;
import com.netease.pangu.tysite.view.activity.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪 Activity
 *
 */
public class CropActivity extends BaseActivity {

    /**
     * Intent extra keys, used both for the incoming arguments and for the result intent.
     */
    public static final String TAG_MODE_ARGB_8888 = "tag_mode_argb_8888";
    public static final String TAG_SAVE_IMAGE_PATH = "save_image_path";
    public static final String TAG_MAX_RESOLUTION = "max_resolution";
    public static final String TAG_SRC_IMAGE_PATH = "src_image_path";
    public static final String TAG_IMAGE_URL_SRC = "image_url_src";
    public static final String TAG_CROP_RECT = "crop_rect";

    private CropImageView mCropImageView;
    private ImageView mCropImage;
    private TextView mTvCancel;
    private TextView mTvOk;
    private Bitmap mBitmap;
    /**
     * From TAG_MODE_ARGB_8888, default false; false selects RGB_565 for both decode and crop, a
     * format with no alpha channel.
     */
    private boolean mIsModeARGB8888;
    /**
     * Destination for the cropped JPEG, taken from TAG_SAVE_IMAGE_PATH.
     */
    private String mSaveImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar set to opaque black (alpha 0xFF, RGB all zero).
        UIUtil.setStatusBarColor(this, 0xFF000000);
        setContentView(R.layout.activity_crop);
        initViews();
    }

    View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    finish();
                    break;
                case R.id.tv_ok:
                    // Rectangle from CropImageView's getMapCropRect, used for the crop and
                    // returned to the caller in TAG_CROP_RECT.
                    Rect r = mCropImageView.getMapCropRect();
                    if (mIsModeARGB8888) {
                        // mBitmap is replaced by the cropped result, so a null return also drops
                        // the decoded source; the activity finishes right after in every case.
                        mBitmap = ImgUtils.cropBitmap(mBitmap, r, Bitmap.Config.ARGB_8888);
                    } else {
                        mBitmap = ImgUtils.cropBitmap(mBitmap, r, Bitmap.Config.RGB_565);
                    }

                    if (mBitmap == null) {
                        // Crop Failed.
                        ToastUtil.showToast("裁剪头像失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                        setResult(Activity.RESULT_CANCELED);
                    } else {
                        // Crop Successful.
                        if (saveBitmap(mBitmap, mSaveImagePath)) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra(TAG_SAVE_IMAGE_PATH, mSaveImagePath);
                            resultIntent.putExtra(TAG_SRC_IMAGE_PATH, getIntent().getStringExtra(TAG_SRC_IMAGE_PATH));
                            resultIntent.putExtra(TAG_CROP_RECT, r);
                            resultIntent.putExtra(TAG_IMAGE_URL_SRC, getIntent().getStringExtra(TAG_IMAGE_URL_SRC));
                            setResult(Activity.RESULT_OK, resultIntent);
                        } else {
                            // Save Bitmap Failed.
                            Intent resultIntent = new Intent();
                            // When saving fails the caller still gets the data, but
                            // TAG_SAVE_IMAGE_PATH points at the uncropped source file and the code
                            // is RESULT_CANCELED.
                            resultIntent.putExtra(TAG_SAVE_IMAGE_PATH, getIntent().getStringExtra(TAG_SRC_IMAGE_PATH));
                            resultIntent.putExtra(TAG_SRC_IMAGE_PATH, getIntent().getStringExtra(TAG_SRC_IMAGE_PATH));
                            resultIntent.putExtra(TAG_CROP_RECT, r);
                            resultIntent.putExtra(TAG_IMAGE_URL_SRC, getIntent().getStringExtra(TAG_IMAGE_URL_SRC));
                            setResult(Activity.RESULT_CANCELED, resultIntent);
                        }
                    }
                    // Finishes in every OK outcome, after the result has been set.
                    finish();
                    break;
            }
        }
    };

    private void initViews() {
        mCropImageView = (CropImageView) findViewById(R.id.cropiv_crop);
        mCropImage = (ImageView) findViewById(R.id.crop_rect);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvOk = (TextView) findViewById(R.id.tv_ok);
        mTvCancel.setOnClickListener(mBtnClickListener);
        mTvOk.setOnClickListener(mBtnClickListener);

        mIsModeARGB8888 = getIntent().getBooleanExtra(TAG_MODE_ARGB_8888, false);
        mSaveImagePath = getIntent().getStringExtra(TAG_SAVE_IMAGE_PATH);

        String srcImagePath = getIntent().getStringExtra(TAG_SRC_IMAGE_PATH);
        // A missing TAG_MAX_RESOLUTION defaults to 0 and is passed to ImgUtils.decodeFile
        // unchanged.
        int maxResolution = getIntent().getIntExtra(TAG_MAX_RESOLUTION, 0);

        // Without a source path there is nothing to crop: a toast shows and the activity finishes
        // while mBitmap stays null.
        if (srcImagePath == null) {
            ToastUtil.showToast(getString(R.string.tips_no_crop_picture), Gravity.CENTER, Toast.LENGTH_SHORT);
            finish();
        } else {
            if (mIsModeARGB8888) {
                mBitmap = ImgUtils.decodeFile(srcImagePath, maxResolution, Bitmap.Config.ARGB_8888);
            } else {
                mBitmap = ImgUtils.decodeFile(srcImagePath, maxResolution, Bitmap.Config.RGB_565);
            }

            if (mBitmap == null) {
                ToastUtil.showToast("解析图片失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                finish();
            } else {
                // setCropView hands the crop_rect ImageView to CropImageView after the bitmap has
                // been set.
                mCropImageView.setImageBitmapResetBase(mBitmap, true);
                mCropImageView.setCropView(mCropImage);
            }

        }
    }

    /**
     * Returns false only when the file cannot be opened for writing; otherwise it compresses as
     * JPEG at quality 85, closes the stream and returns true.
     */
    private boolean saveBitmap(Bitmap bmp, String outPath) {
        File file = new File(outPath);
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);

        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }
}
