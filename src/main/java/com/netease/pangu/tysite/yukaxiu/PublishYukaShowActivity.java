/*
 * Previews the cropped image with a description box and publishes both when the action button is
 * pressed. init reads the extras set by PhotoSelectActivity, loads the crop file into the image
 * view and wires a 40-character limit and counter. On the UI thread, AddYukaShowAsyncTask reads
 * the description. In the background it reads the file bytes, uploads them, takes "imgurl" from
 * the upload response and calls addYukaShow with the theme, gbId, description and that URL. On
 * success it either broadcasts to the main tab or opens theme detail, marks the user as having a
 * show, sets a preference flag and closes.
 */
package com.netease.pangu.tysite.yukaxiu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.base.tuple.TwoTuple;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.userinfo.service.MineInfoService;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ImageUtils;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.yukaxiu.model.YukaShowInfo;
import com.netease.pangu.tysite.yukaxiu.service.YukaShowService;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishYukaShowActivity extends ActionBarActivity {

    public static final String TAG_THEME_ID = "tag_theme_id";
    public static final String TAG_GBID = "tag_gbid";
    public static final String TAG_IMAGE_PATH = "tag_image_path";
    public static final String TAG_IMAGE_SRC_URL = "tag_image_src_url";
    public static final String TAG_IS_FROM_MAINTAB = "tag_is_from_maintab";
    public static final String TAG_CROP_RECT = "tag_crop_rect";

    /**
     * Maximum description length, enforced by the input filter and shown as the counter's
     * denominator.
     */
    public static final int MAX_INPUT_COUNT = 40;

    private ImageView mIvImage;
    private EditText mEtDescription;
    private TextView mTvRemainTips;

    private long mThemeId;
    private String mGbId;
    private String mImagePath;
    private String mImageSrcUrl;
    private Rect mCropRect;

    /**
     * Chooses after publishing between sending a broadcast (true) and opening the theme detail
     * screen (false).
     */
    private boolean isFromMainTab = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_yukashow);
        initActionBar(R.string.yukashow_publish_title, new int[]{R.string.yukashow_publish}, new int[]{0});

        init();
    }

    @Override
    protected void onActionBarBackClick() {
        finish();
    }

    @Override
    protected void onActionBarActionFirstClick() {
        new AddYukaShowAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
    }

    private void init() {
        mIvImage = (ImageView) findViewById(R.id.iv_image);
        mEtDescription = (EditText) findViewById(R.id.et_description);
        mTvRemainTips = (TextView) findViewById(R.id.tv_remain_tips);

        // Theme id defaults to 0 when the extra is absent.
        mThemeId = getIntent().getLongExtra(TAG_THEME_ID, 0);
        mGbId = getIntent().getStringExtra(TAG_GBID);
        mImagePath = getIntent().getStringExtra(TAG_IMAGE_PATH);
        mImageSrcUrl = getIntent().getStringExtra(TAG_IMAGE_SRC_URL);
        mCropRect = getIntent().getParcelableExtra(TAG_CROP_RECT);
        isFromMainTab = getIntent().getBooleanExtra(TAG_IS_FROM_MAINTAB, false);

        // If the crop file can't be decoded into a bitmap, the screen closes before the text field
        // is wired.
        Bitmap bitmap = ImageUtils.getBitmapByFile(new File(mImagePath));
        if (null == bitmap) {
            finish();
        } else {
            mIvImage.setImageBitmap(bitmap);

            mEtDescription.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_INPUT_COUNT)});
            mEtDescription.addTextChangedListener(mTextWatcher);
            // The counter reads 0/40 until the first text change updates it.
            mTvRemainTips.setText("0/" + MAX_INPUT_COUNT);
        }
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The value is the current length, not what remains: 12 typed characters show "12/40",
            // and the filter keeps it at or below 40.
            int remainderCount = s.toString().length();
            mTvRemainTips.setText(remainderCount + "/" + MAX_INPUT_COUNT);
        }
    };

    /**
     * The result pairs the add-show HTTP result with a Boolean that is forwarded as the
     * first-publish flag; null means no add result was obtained.
     */
    private class AddYukaShowAsyncTask extends AsyncTask<Void, Void, TwoTuple<HttpResult, Boolean>> {

        private ProgressDialog mProgressDialog;
        private String mDescription;

        @Override
        protected void onPreExecute() {
            mProgressDialog = DialogUtils.showProgressDialog(PublishYukaShowActivity.this, "", getString(R.string.yukashow_publish_ing));
            // The description is read here, on the UI thread, so doInBackground does not touch the
            // view.
            mDescription = mEtDescription.getText().toString();

            String imageUrl;
            if (mImageSrcUrl.contains("?imageView")) {
                imageUrl = mImageSrcUrl;
            } else {
                imageUrl = mImageSrcUrl + "?imageView";
            }
        }

        @Override
        protected TwoTuple<HttpResult, Boolean> doInBackground(Void... params) {
            TwoTuple<HttpResult, Boolean> data = null;
            // If the file can't be read, nothing is uploaded and the result stays null.
            byte[] imageData = FileUtils.readBytes(mImagePath);
            if (null != imageData) {
                HttpResult res = MineInfoService.getInstance().uploadImageFile(imageData);
                // The upload must succeed with RES_CODE_SUCC, and its data must be JSON with an
                // "imgurl" field; a parse failure returns null.
                if (null != res && res.resCode == Constants.RES_CODE_SUCC) {
                    String imageUrl;
                    try {
                        JSONObject obj = new JSONObject(res.data);
                        imageUrl = obj.getString("imgurl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return data;
                    }
                    // The show is created with the uploaded image's server URL, not the local file
                    // path.
                    data = YukaShowService.getInstance().addYukaShow(mThemeId, mGbId, mDescription, imageUrl);
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(TwoTuple<HttpResult, Boolean> result) {
            DialogUtils.dismissDialog(mProgressDialog);
            if (!ContextUtils.isFinishing(PublishYukaShowActivity.this)) {
                if (null == result) {
                    // A null result shows a network-error toast when offline and a generic
                    // publish-failure toast otherwise.
                    if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                        ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.yukashow_publish_fail), Gravity.CENTER, Toast.LENGTH_SHORT);
                    }
                } else {
                    // A rejected add shows the server's resReason in a dialog and keeps the screen
                    // open, so the user can press publish again.
                    if (result.first.resCode != Constants.RES_CODE_SUCC) {
                        DialogUtils.showTipsDialog(PublishYukaShowActivity.this, false, "", result.first.resReason, getString(R.string.iknow));
                    } else {
                        try {
                            JSONObject obj = new JSONObject(result.first.data);
                            // The success data must contain a "yuKashowInfo" object; if parsing
                            // fails, no navigation happens, but the flags below are still set and
                            // the screen still closes.
                            YukaShowInfo info = YukaShowService.getInstance().parseYukaShowInfo(obj.getJSONObject("yuKashowInfo"));

                            // From the main tab, the same three extras go out in a
                            // "share_yuka_publish" broadcast instead of opening a screen.
                            if (isFromMainTab) {
                                Intent intent = new Intent("share_yuka_publish");
                                intent.putExtra("tag_is_first_publish", result.second);
                                intent.putExtra("tag_is_start_from_publish", true);
                                intent.putExtra("tag_publish_yukashow_info", info);
                                sendBroadcast(intent);
                            } else {
                                Intent intent = new Intent(PublishYukaShowActivity.this, YukaThemeDetailActivity.class);
                                intent.putExtra("tag_is_first_publish", result.second);//是否是玩家的第一次发布
                                intent.putExtra("tag_is_start_from_publish", true);//是否是来自发布页面的跳转
                                intent.putExtra("tag_publish_yukashow_info", info);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after any successful add: records that the user has a show and sets
                        // the "has_new_publish_yukashow_tag" preference.
                        LoginInfo.getInstance().setHasYuKaShow(true);
                        SystemContext.getInstance().getSettingPreferences().edit().putBoolean("has_new_publish_yukashow_tag", true).apply();
                        finish();
                    }
                }
            }
        }
    }
}
