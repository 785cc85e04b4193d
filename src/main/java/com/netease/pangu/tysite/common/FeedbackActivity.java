/*
 * A feedback form screen where the user picks a category, writes text and submits it from the
 * action bar. The category is either an app bug (tag 10), an app suggestion (tag 11), or one of
 * nine game topics (1–9) shown in a grid under the game tab. mFeedbackType is the shared state:
 * the click listeners write it, the grid adapter reads it to highlight a cell, and the submit task
 * sends it. Submitting checks login, network, a chosen category and a minimum length in that
 * order, then sends on a background executor; a successful send resets the whole form.
 */
package com.netease.pangu.tysite.common;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.userinfo.service.SystemSettingService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈…
 */
public class FeedbackActivity extends ActionBarActivity {
    /**
     * Checked only when submitting; the field itself accepts shorter text.
     */
    private static final int MIN_FEEDBACK_COUNT = 10;
    /**
     * Enforced as a LengthFilter on the edit text and shown in the counter; the initial counter
     * text "0/300" in init repeats this value by hand.
     */
    private static final int MAX_FEEDBACK_COUNT = 300;

    private TextView mTvAppBug, mTvAppSuggest, mTvAboutGame;
    private GridView mGvAboutGame;
    private EditText mEtFeedback;
    private TextView mTvCount;
    private ViewGroup mVgPhoneNum;

    private GridAdapter mAdapter;
    private List<FeedBackType> mListFeedBacks;
    /**
     * 0 means no category chosen; 10 and 11 come from the app tab tags, 1–9 from the grid cell
     * tags.
     */
    private int mFeedbackType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initActionBar(R.string.title_feedback, new int[]{R.string.submit_feedback},
                new int[]{0});
        init();
    }

    private void init() {
        // Must run before the adapter is created, because GridAdapter.getCount reads
        // mListFeedBacks.
        initFeedTypeList();
        mTvAppBug = findViewById(R.id.tv_app_bug);
        mTvAppSuggest = findViewById(R.id.tv_app_suggest);
        mTvAboutGame = findViewById(R.id.tv_about_game);
        mGvAboutGame = findViewById(R.id.gv_about_game);
        mEtFeedback = findViewById(R.id.et_feedback);
        mTvCount = findViewById(R.id.tv_count);
        mVgPhoneNum = findViewById(R.id.vg_phonenum);
        mEtFeedback.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(MAX_FEEDBACK_COUNT)
        });

        // Read back as the category with an int cast in the click listener; 10 and 11 lie outside
        // the grid ids 1–9, so choosing an app tab leaves no grid cell highlighted.
        mTvAppBug.setTag(10);
        mTvAppSuggest.setTag(11);
        mTvAppBug.setOnClickListener(mOnClickListener);
        mTvAppSuggest.setOnClickListener(mOnClickListener);
        // The game tab has no tag; its branch in the listener never reads one.
        mTvAboutGame.setOnClickListener(mOnClickListener);
        mVgPhoneNum.setOnClickListener(mOnClickListener);

        mAdapter = new GridAdapter();
        mGvAboutGame.setAdapter(mAdapter);
        mGvAboutGame.setOnItemClickListener(mOnItemClickListener);
        mGvAboutGame.setOverScrollMode(View.OVER_SCROLL_NEVER);  // 去掉边缘阴影

        mEtFeedback.addTextChangedListener(mTextWatcher);
        mTvCount.setText("0/300");
        mTvAppBug.requestFocus();
    }

    /**
     * Builds the nine game topics with ids 1 to 9; the id is what gets stored in mFeedbackType and
     * submitted, and the adapter's divider logic expects these nine items in a 3 by 3 grid.
     */
    private void initFeedTypeList() {
        mListFeedBacks = new ArrayList<FeedBackType>();
        FeedBackType type1 = new FeedBackType("副本玩法", 1);
        mListFeedBacks.add(type1);
        FeedBackType type2 = new FeedBackType("日常活动", 2);
        mListFeedBacks.add(type2);
        FeedBackType type3 = new FeedBackType("游戏画面", 3);
        mListFeedBacks.add(type3);
        FeedBackType type4 = new FeedBackType("经验与属性", 4);
        mListFeedBacks.add(type4);
        FeedBackType type5 = new FeedBackType("职业平衡", 5);
        mListFeedBacks.add(type5);
        FeedBackType type6 = new FeedBackType("游戏系统", 6);
        mListFeedBacks.add(type6);
        FeedBackType type7 = new FeedBackType("付费相关", 7);
        mListFeedBacks.add(type7);
        FeedBackType type8 = new FeedBackType("性能优化", 8);
        mListFeedBacks.add(type8);
        FeedBackType type9 = new FeedBackType("其他问题", 9);
        mListFeedBacks.add(type9);
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Branches by view id; the two app tabs hide the grid and take their tag as the
            // category, while the game tab only shows the grid.
            switch (v.getId()) {
                case R.id.tv_app_bug:
                    mGvAboutGame.setVisibility(View.GONE);
                    mTvAppBug.setSelected(true);
                    mTvAppSuggest.setSelected(false);
                    mTvAboutGame.setSelected(false);
                    mFeedbackType = (int) v.getTag();
                    // Redraws the grid so a previously highlighted game topic turns back to the
                    // plain color.
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.id.tv_app_suggest:
                    mGvAboutGame.setVisibility(View.GONE);
                    mTvAppBug.setSelected(false);
                    mTvAppSuggest.setSelected(true);
                    mTvAboutGame.setSelected(false);
                    mFeedbackType = (int) v.getTag();
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.id.tv_about_game:
                    mGvAboutGame.setVisibility(View.VISIBLE);
                    // Leaving an app tab clears the category so a grid topic must be picked;
                    // tapping the game tab again keeps an earlier grid choice. Example: bug tab
                    // selected (type 10), tap game tab, type becomes 0 and submit shows the
                    // no-type message until a cell is tapped.
                    if (mTvAppBug.isSelected() || mTvAppSuggest.isSelected()) {
                        mFeedbackType = 0;
                    }
                    mTvAppBug.setSelected(false);
                    mTvAppSuggest.setSelected(false);
                    mTvAboutGame.setSelected(true);
                    break;
                // ACTION_CALL dials without a further prompt after the dialog's call button, and
                // needs the CALL_PHONE permission. Without it the dialer opens with the number.
                case R.id.vg_phonenum:
                    DialogUtils.showChoiceDialog(FeedbackActivity.this, false, "", getString(R.string.tips_ty_phone_num1), getString(R.string.cancel), getString(R.string.call), null,
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The number dialed is fixed in this URI.
                            Intent phoneIntent = new Intent(Intent.ACTION_CALL,
                                    Uri.parse("tel:" + "000-12345678"));
                            try {
                                startActivity(phoneIntent);
                            } catch (SecurityException e) {
                                startActivity(new Intent(Intent.ACTION_DIAL, phoneIntent.getData()));
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The tapped cell's tag is the topic id set in getView; the game tab stays selected while both
     * app tabs are cleared.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            mTvAppBug.setSelected(false);
            mTvAppSuggest.setSelected(false);

            mFeedbackType = (int) view.getTag();
            mAdapter.notifyDataSetChanged();
        }
    };

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Rebuilds the counter from the whole field text on every change; with the length
            // filter it tops out at 300/300, counting UTF-16 chars.
            mTvCount.setText(mEtFeedback.getText().toString().length() + "/" + MAX_FEEDBACK_COUNT);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onActionBarBackClick() {
        finish();
    }

    @Override
    protected boolean onFlingFinish() {
        // A finished swipe gesture closes the screen the same way as the back button.
        onActionBarBackClick();
        return true;
    }

    @Override
    protected void onActionBarActionFirstClick() {
        // Checks run in a fixed order and only the first failure is reported. When not logged in,
        // the login screen opens and the form is left as is. Example: logged in and online with
        // type 3 but 9 characters typed shows the not-enough-text message.
        if (!LoginInfo.getInstance().isLoginSuccess()) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        } else if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            ToastUtil.showToast(getResources().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
        } else if (mFeedbackType <= 0) {
            ToastUtil.showToast(getResources().getString(R.string.tips_no_select_feedback_type), Gravity.CENTER, Toast.LENGTH_SHORT);
        } else if (mEtFeedback.getText().toString().length() < MIN_FEEDBACK_COUNT) {
            ToastUtil.showToast(getResources().getString(R.string.tips_no_enough_recommend), Gravity.CENTER, Toast.LENGTH_SHORT);
        } else {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEtFeedback.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Runs on the app-wide executor from SystemContext; no params are passed, and
            // doInBackground ignores them.
            new SubmitFeedbackAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    }

    /**
     * The text is copied on the UI thread in onPreExecute, while mFeedbackType is read from the
     * activity field inside doInBackground when the request is built.
     */
    class SubmitFeedbackAsyncTask extends AsyncTask<String, Void, Boolean> {
        ProgressDialog progressDialog;
        private String mStrContent;

        @Override
        protected void onPreExecute() {
            // The dialog stays up until onPostExecute dismisses it.
            progressDialog = DialogUtils.createProgressDialog(FeedbackActivity.this, "正在提交...");
            progressDialog.show();
            DialogUtils.checkNightMode(progressDialog);
            // Read here on the UI thread because widgets must not be touched from doInBackground.
            mStrContent = mEtFeedback.getText().toString();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The network type name is sent with the feedback.
            String netState = HttpUpDownUtil.getNetworkTypeName(FeedbackActivity.this);
            return SystemSettingService.getInstance().submitFeedback(mStrContent, mFeedbackType, netState);
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // Any exception from dismissing the dialog is ignored so the result toast is still
            // shown.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            if (isSuccess) {
                ToastUtil.showToast(getResources().getString(R.string.tips_submit_success), Gravity.CENTER, Toast.LENGTH_SHORT);
                // Clearing the text also resets the counter to 0/300 through the text watcher.
                mEtFeedback.setText("");
                mTvAppBug.setSelected(false);
                mTvAppSuggest.setSelected(false);
                mTvAboutGame.setSelected(false);
                mGvAboutGame.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                // Back to no category, so the next submit needs a fresh choice.
                mFeedbackType = 0;
            } else {
                ToastUtil.showToast(getResources().getString(R.string.tips_submit_fail), Gravity.CENTER, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Grid of game topics; getItem and getItemId both just return the position, and getView reads
     * mListFeedBacks directly.
     */
    class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListFeedBacks.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, so every per-item property below (tag, color, dividers,
            // height) is set on each call to avoid leftovers from another cell.
            if (convertView == null) {
                convertView = LayoutInflater.from(FeedbackActivity.this).inflate(R.layout.view_feedback_type, null);
            }
            FeedBackType type = mListFeedBacks.get(position);
            // This tag is what onItemClick reads as the chosen topic id.
            convertView.setTag(type.type);
            TextView tvName = convertView.findViewById(R.id.tv_name);
            ImageView ivRight = convertView.findViewById(R.id.iv_right_margin);
            ImageView ivBottom = convertView.findViewById(R.id.iv_bottom_margin);
            tvName.setText(type.name);
            // Gold marks the chosen topic; types 10 and 11 match no cell.
            if (mFeedbackType == type.type) {
                tvName.setTextColor(getResources().getColor(R.color.common_gold_color));
            } else {
                tvName.setTextColor(getResources().getColor(R.color.color_settingItem_selected));
            }
            // Hides the right divider on the last column, positions 2, 5 and 8, assuming three
            // columns.
            if (position % 3 == 2) {
                ivRight.setVisibility(View.INVISIBLE);
            } else {
                ivRight.setVisibility(View.VISIBLE);
            }

            // Hides the bottom divider on the third row: position / 3 is the row, so positions 6,
            // 7 and 8 give row 2.
            if (position / 3 >= 2) {
                ivBottom.setVisibility(View.INVISIBLE);
            } else {
                ivBottom.setVisibility(View.VISIBLE);
            }

            // The height of 0 is replaced at once by the dimension resource, giving every cell the
            // same fixed height.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.feedback_type_height);
            convertView.setLayoutParams(layoutParams);
            return convertView;
        }
    }


    /**
     * name is the label shown in the grid; type is the numeric id that is submitted.
     */
    class FeedBackType {
        public String name;
        public int type;

        public FeedBackType(String name, int type) {
            this.name = name;
            this.type = type;
        }
    }
}
