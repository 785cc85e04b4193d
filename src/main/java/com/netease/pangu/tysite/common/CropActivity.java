/*
 * Lets the user crop one image and hands the result back to the caller. The caller's intent
 * supplies the source path, the maximum resolution, the colour mode and the save path. initViews
 * decodes the image into mBitmap and shows it in the CropImageView, with an overlay view attached.
 * The OK handler crops mBitmap with the view's crop rect, writes a JPEG through saveBitmap and
 * sets a result intent before finishing. Cancel finishes without setting a result.
 */
package com.netease.pangu.tysite.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.utils.cropimage.CropImageView;
import com.netease.pangu.tysite.utils.cropimage.ImgUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends BaseActivity {

	/**
	 * These keys are read from the launching intent and written again into the result intent under
	 * the same names.
	 */
	public final static String TAG_CROP_RECT = "crop_rect"; /* 返回裁剪参数 */
	public final static String TAG_MODE_ARGB_8888 = "tag_mode_argb_8888"; /* 解析图片模式标志 boolean */
	public final static String TAG_MAX_RESOLUTION = "max_resolution"; /* 解析图片最大分辨率 int */
	public final static String TAG_SRC_IMAGE_PATH = "src_image_path"; /* 需要解析的图片path string */
	public final static String TAG_SAVE_IMAGE_PATH = "save_image_path"; /* 裁剪保存路径 string */
	public final static String TAG_IMAGE_URL_SRC = "image_url_src"; /* 图片原url */

	private CropImageView mCropImageView;
	private ImageView mCropImage;
	/**
	 * The same flag picks the Bitmap.Config for both decoding and cropping, so the two steps
	 * always use the same pixel format.
	 */
	private boolean mIsModeARGB8888;
	/**
	 * Holds the decoded image first, and is replaced by the cropped bitmap when OK is pressed.
	 */
	private Bitmap mBitmap;
	private String mSaveImagePath;
	private TextView mTvCancel;
	private TextView mTvOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtil.setStatusBarColor(this, Color.BLACK);
		// The layout must be set before initViews, because initViews looks up its views with
		// findViewById.
		setContentView(R.layout.activity_crop);

		initViews();
	}

	private void initViews() {
		mCropImageView = (CropImageView) findViewById(R.id.cropiv_crop);
		mCropImage = (ImageView) findViewById(R.id.crop_rect);
		mTvCancel = (TextView) findViewById(R.id.tv_cancel);
		mTvOk = (TextView) findViewById(R.id.tv_ok);

		mTvCancel.setOnClickListener(mBtnClickListener);
		mTvOk.setOnClickListener(mBtnClickListener);

		mIsModeARGB8888 = getIntent().getBooleanExtra(TAG_MODE_ARGB_8888, false);
		mSaveImagePath = getIntent().getStringExtra(TAG_SAVE_IMAGE_PATH);

		String srcPath = getIntent().getStringExtra(TAG_SRC_IMAGE_PATH);
		// Defaults to 0 when the caller gives no value, and is passed to decodeFile unchanged.
		int maxResolution = getIntent().getIntExtra(TAG_MAX_RESOLUTION, 0);

		// A missing source path or a failed decode both show a toast and finish, so the crop view
		// only ever receives a non-null bitmap.
		if (srcPath == null) {
			ToastUtil.showToast(getString(R.string.tips_no_crop_picture), Gravity.CENTER, Toast.LENGTH_SHORT);
			finish();
		} else {
			if (mIsModeARGB8888) {
				mBitmap = ImgUtils.decodeFile(srcPath, maxResolution, Bitmap.Config.ARGB_8888);
			} else {
				mBitmap = ImgUtils.decodeFile(srcPath, maxResolution, Bitmap.Config.RGB_565);
			}
			if (mBitmap == null) {
				ToastUtil.showToast("解析图片失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
				finish();
			} else {
				mCropImageView.setImageBitmapResetBase(mBitmap, true);
				// Links the overlay ImageView to the crop view, which then draws the selection
				// through it.
				mCropImageView.setCropView(mCropImage);
			}
		}
	}

	View.OnClickListener mBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:
				finish();
				break;
			case R.id.tv_ok:
				// This one rect is used for the crop and is also returned to the caller under
				// TAG_CROP_RECT.
				Rect rect = mCropImageView.getMapCropRect();
				if (mIsModeARGB8888) {
					mBitmap = ImgUtils.cropBitmap(mBitmap, rect, Bitmap.Config.ARGB_8888);
				} else {
					mBitmap = ImgUtils.cropBitmap(mBitmap, rect, Bitmap.Config.RGB_565);
				}
				if (mBitmap == null) {
					ToastUtil.showToast("裁剪头像失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
					// A failed crop returns RESULT_CANCELED with no data intent.
					setResult(RESULT_CANCELED);
				} else {
					boolean bSaveOK = saveBitmap(mBitmap, mSaveImagePath);
					if (bSaveOK) {
						Intent i = new Intent();
						i.putExtra(TAG_SAVE_IMAGE_PATH, mSaveImagePath);
						i.putExtra(TAG_SRC_IMAGE_PATH, getIntent().getStringExtra(TAG_SRC_IMAGE_PATH));
						i.putExtra(TAG_CROP_RECT, rect);
						i.putExtra(TAG_IMAGE_URL_SRC, getIntent().getStringExtra(TAG_IMAGE_URL_SRC));
						setResult(RESULT_OK, i);
					} else {
						// When saving fails, the result is RESULT_CANCELED, and the source path is
						// put under both path keys in place of a saved file.
						Intent i = new Intent();
						i.putExtra(TAG_SAVE_IMAGE_PATH, getIntent().getStringExtra(TAG_SRC_IMAGE_PATH));
						i.putExtra(TAG_SRC_IMAGE_PATH, getIntent().getStringExtra(TAG_SRC_IMAGE_PATH));
						i.putExtra(TAG_CROP_RECT, rect);
						i.putExtra(TAG_IMAGE_URL_SRC, getIntent().getStringExtra(TAG_IMAGE_URL_SRC));
						setResult(RESULT_CANCELED, i);
					}
				}
				// Runs on every OK outcome, so the activity always closes after one attempt.
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Writes the bitmap as a JPEG at quality 85. It returns false only when the output stream
	 * cannot be opened. The result of compress and any error on close do not change the return
	 * value.
	 */
	private boolean saveBitmap(Bitmap bitmap, String dstFile) {
		File file = new File(dstFile);
		FileOutputStream fOutputStream;
		try {
			fOutputStream = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}

		bitmap.compress(CompressFormat.JPEG, 85, fOutputStream);

		try {
			fOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
}
