/*
 * A compose screen for a Weibo post that pairs free text with an editable description taken from
 * the launching intent, under one shared length budget. Both fields share a text watcher that
 * recomputes the remaining budget, and a length filter that refuses any edit past it. Send picks
 * one of three paths: upload with the static mShareBitmap, a text-only post when no image URL was
 * given, or upload after loading the URL's image through Glide. The screen finishes right away on
 * every path. mWeiboRequestListener turns errors into toasts and reports success to ShareUtil.
 */
package com.netease.pangu.tysite.share.weibo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.utils.ShareUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboShareActivity extends ActionBarActivity {

    private static final String TAG = "WeiboShareActivity";

    public static final String WEIBO_SHARE_IMGURL = "WEIBO_SHARE_IMGURL";
    public static final String WEIBO_SHARE_DESP = "WEIBO_SHARE_DESP";

    private EditText mEtSaySomething;
    private TextView mTvCount;

    private EditText mEtDescription;  //作品描述
    private String mWorkId;  //作品id
    private String mStrInfo; //作品名称

    private String mStrImgUrl;
    private String mStrDescription;

    /**
     * The budget, in StringUtil.getLength units, covers both fields together; the counter shows
     * half of what remains.
     */
    public static final int MAX_SHARE_TEXT_COUNT = 280;


    public static final String WEIBO_SHARE_INFO = "WEIBO_SHARE_INFO";
    public static final String WEIBO_SHARE_WORKID = "WEIBO_SHARE_WORKID";

    /**
     * Static, so finish and onDestroy both clear it, which keeps one share's picture from reaching
     * the next time this screen opens.
     */
    public static Bitmap mShareBitmap;
    /**
     * Written by the text watcher after each change and read by MyLengthFilter, so both fields
     * draw from the same remainder.
     */
    private int mRemainChars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_share);
        initActionBar(R.string.title_weibo_share, new int[]{R.string.menu_send}, new int[]{0});
        initViews();
    }

    @Override
    public void finish()
    {
        mShareBitmap = null;
        super.finish();
    }

    @Override
    protected void onDestroy()
    {
        mShareBitmap = null;
        super.onDestroy();
    }

    private void initViews() {
        mEtSaySomething = (EditText) findViewById(R.id.et_say_something);
        mTvCount = (TextView) findViewById(R.id.tv_remain_count);
        mEtDescription = (EditText) findViewById(R.id.et_description);

        mStrImgUrl = getIntent().getStringExtra(WEIBO_SHARE_IMGURL);
        mStrDescription = getIntent().getStringExtra(WEIBO_SHARE_DESP);
        mEtDescription.setText(mStrDescription);
        // Example: a description of length 40 shows (280 - 40) / 2 = 120; integer division rounds
        // an odd remainder down.
        mTvCount.setText(""+(MAX_SHARE_TEXT_COUNT - StringUtil.getLength(mStrDescription))/2);
        mRemainChars = MAX_SHARE_TEXT_COUNT - StringUtil.getLength(mStrDescription);

        // Each field gets its own filter instance, but every instance checks the shared
        // mRemainChars.
        mEtSaySomething.setFilters(new InputFilter[]{new MyLengthFilter()});
        mEtSaySomething.requestFocus();
        mEtSaySomething.addTextChangedListener(mTextWatcher);

        mEtDescription.setFilters(new InputFilter[]{new MyLengthFilter()});
        mEtDescription.addTextChangedListener(mTextWatcher);


        mWorkId = getIntent().getStringExtra(WEIBO_SHARE_WORKID);
        mStrInfo = getIntent().getStringExtra(WEIBO_SHARE_INFO);
        // Watchers and filters are attached before this setText, so the prefilled text updates the
        // counter and is itself held to the remaining budget.
        if(mStrInfo!=null)
        {
            mEtSaySomething.setText(mStrInfo);
        }

    }

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Refreshes the counter from both fields' current text, halved as in initViews.
            mTvCount.setText(""+(MAX_SHARE_TEXT_COUNT - StringUtil.getLength(mEtDescription.getText().toString())-StringUtil.getLength(mEtSaySomething.getText().toString()))/2);

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Set after the change, so the filter sees a remainder that already counts the last
            // edit.
            mRemainChars = MAX_SHARE_TEXT_COUNT - StringUtil.getLength(mEtDescription.getText().toString())-StringUtil.getLength(mEtSaySomething.getText().toString());
        }
    };

    @Override
    protected void onActionBarBackClick() {
        super.onActionBarBackClick();
        finish();
    }

    @Override
    protected void onActionBarActionFirstClick() {
        super.onActionBarActionFirstClick();

        // When the user typed nothing, a leading "//" is dropped from the description, so "//abc"
        // is sent as "abc". The description is taken from the editable field as it stands now.
        mStrDescription = mEtDescription.getText().toString();
        if(StringUtil.isBlank(mEtSaySomething.getText().toString())
                && mStrDescription.startsWith("//"))
        {
            mStrDescription = mStrDescription.substring(2);
        }

        // A static bitmap wins over any image URL; only when neither is present does the post go
        // out as text only.
        if(mShareBitmap!=null) {
            WBShareHelper.getInstance().uploadAsync(mEtSaySomething.getText().toString() + mStrDescription, null, null,
                    mShareBitmap,
                    mWeiboRequestListener);
        } else if(StringUtil.isBlank(mStrImgUrl)) {
            WBShareHelper.getInstance().updateAsync(mEtSaySomething.getText().toString()+mStrDescription, null, null,
                    mWeiboRequestListener);
        } else {
            // The load finishes after finish below has run, and the post text is read from the
            // fields at that later time.
            GlideImageLoader.getInstance().getBitmap(mStrImgUrl, new GlideImageLoader.BitmapGetListener()
            {
                @Override
                public void onGetOK(Bitmap bm)
                {
                    WBShareHelper.getInstance().uploadAsync(mEtSaySomething.getText().toString()+mStrDescription, null, null,
                            bm,
                            mWeiboRequestListener);
                }

                @Override
                public void onGetFail()
                {
                    // Nothing is sent in this case, and mWeiboRequestListener is not called.
                    ToastUtil.showToast("分享失败，获取图片失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            });
        }

        // finish clears mShareBitmap. This does not affect the first branch, because uploadAsync
        // has already put the bitmap into its parameters.
        finish();
    }

    RequestListener mWeiboRequestListener = new RequestListener()
    {

        // Kept as a field so the Runnable below can read the tip chosen in this call.
        String mStrErrorTips;

        @Override
        public void onWeiboException(WeiboException exception)
        {
            int errorcode = parseErrorCode(exception.getMessage());
            // 20019 selects the repeated-share tip; any other code, including 0 from an unparsable
            // message, selects the generic failure tip.
            if(errorcode==20019)
            {
                mStrErrorTips = "不要重复分享哦~";
            } else {
                mStrErrorTips = "分享失败，请稍后再试！";
            }
            Log.d(TAG, "微博分享异常 errcode:"+errorcode+" msg:"+exception.getMessage());
            Crashlytics.logException(exception);

            // The toast is posted to the UI thread with runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(mStrErrorTips, Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            });
        }

        // Expects the exception message to be JSON holding error_code; returns 0 when it is not.
        private int parseErrorCode(String jsonStr)
        {
            int errcode = 0;
            try {
                JSONObject json = new JSONObject(jsonStr);
                errcode = json.getInt("error_code");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return errcode;
        }

        @Override
        public void onComplete(String response)
        {
            if (!TextUtils.isEmpty(response))
            {
                // Only a reply whose JSON starts with the created_at key counts as success; other
                // replies are ignored without a toast.
                if (response.startsWith("{\"created_at\""))
                {
                    ShareUtil.onShareSuccess(true);
                }
            }
        }


    };

    /**
     * Refuses an edit whole, rather than trimming it, when it would overrun the shared budget.
     */
    class MyLengthFilter implements InputFilter {

        public MyLengthFilter() {

        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            CharSequence destStr = dest.subSequence(dstart, dend); // dest已经输入的内容
            CharSequence sourceStr = source.subSequence(start, end); // 所增量输入的内容
            int modifyingLength = StringUtil.getLength(destStr);

            // Example: with mRemainChars 10, replacing 2 units with 15 gives 15 - 2 = 13 > 10, so
            // the edit is dropped; replacing them with 12 gives exactly 10 and passes. Returning
            // null keeps the edit as typed.
            if (StringUtil.getLength(sourceStr) - modifyingLength > mRemainChars)
                return "";

            return null;
        }

    }
}
