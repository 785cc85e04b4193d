/*
 * Runs the feedback screen, where the user picks one category, types a message and sends it from
 * the action-bar button. Category choice is held in mFeedbackType: the two app text views write
 * their view tags into it, and the grid's item click reads the type that GridAdapter stored as
 * each cell's tag. The grid also redraws its cells gold for whichever category matches
 * mFeedbackType. Submission passes through login, network, category and length checks before
 * SubmitFeedbackAsyncTask posts the text. On success the task resets the text, the selections and
 * mFeedbackType to 0.
 */
package com.netease.pangu.tysite.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.service.http.SystemSettingService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.activity.urs.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends ActionBarActivity {
    private TextView mTvAppBug;
    private TextView mTvAppSuggest;
    private TextView mTvAboutGame;
    private GridView mGvAboutGame;
    private EditText mEtFeedback;
    private TextView mTvCount;
    private ViewGroup mVgPhoneNum;
    /**
     * Upper bound enforced while typing by the LengthFilter in init(), and shown as the
     * denominator of the counter.
     */
    private static final int MAX_FEEDBACK_COUNT = 300;
    /**
     * Lower bound checked only at submit time, against the raw character count, so spaces and line
     * breaks count toward it.
     */
    private static final int MIN_FEEDBACK_COUNT = 10;

    private GridAdapter mAdapter;
    private List<FeedBackType> mListFeedBacks;

    // 0:未选择，1-9:游戏相关分类，10:app问题，11:app建议
    private int mFeedbackType;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initActionBar(R.string.title_feedback,
                new int[] { R.string.submit_feedback }, new int[] { 0 });
        init();
    }

    private void init() {
        initFeedTypeList();
        mTvAppBug = (TextView) findViewById(R.id.tv_app_bug);
        mTvAppSuggest = (TextView) findViewById(R.id.tv_app_suggest);
        mTvAboutGame = (TextView) findViewById(R.id.tv_about_game);
        mGvAboutGame = (GridView) findViewById(R.id.gv_about_game);
        mEtFeedback = (EditText) findViewById(R.id.et_feedback);
        mTvCount = (TextView) findViewById(R.id.tv_count);
        mVgPhoneNum = (ViewGroup) findViewById(R.id.vg_phonenum);

        // Input beyond 300 characters is dropped as it is typed, so the counter can never show
        // more than 300/300.
        mEtFeedback.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                MAX_FEEDBACK_COUNT) });

        // These tags are the codes copied into mFeedbackType on click, matching the 10 and 11 in
        // the field's comment.
        mTvAppBug.setTag(10);
        mTvAppSuggest.setTag(11);

        mTvAppBug.setOnClickListener(mOnClickListener);
        mTvAppSuggest.setOnClickListener(mOnClickListener);
        mTvAboutGame.setOnClickListener(mOnClickListener);
        mVgPhoneNum.setOnClickListener(mOnClickListener);

        mAdapter = new GridAdapter();
        mGvAboutGame.setAdapter(mAdapter);
        mGvAboutGame.setOnItemClickListener(mOnItemClickListener);
        mGvAboutGame.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        mEtFeedback.addTextChangedListener(mTextWatcher);
        // Sets the starting counter text, since the watcher only updates it on a text change.
        mTvCount.setText("0/" + MAX_FEEDBACK_COUNT);
        mTvAppBug.requestFocus();
    }

    /**
     * Builds the nine game categories in display order with codes 1 to 9, so the entry at grid
     * position p has type p + 1.
     */
    private void initFeedTypeList() {
        mListFeedBacks = new ArrayList<FeedBackType>();
        FeedBackType ft1 = new FeedBackType("副本玩法", 1);
        mListFeedBacks.add(ft1);
        FeedBackType ft2 = new FeedBackType("日常活动", 2);
        mListFeedBacks.add(ft2);
        FeedBackType ft3 = new FeedBackType("游戏画面", 3);
        mListFeedBacks.add(ft3);
        FeedBackType ft4 = new FeedBackType("经验与属性", 4);
        mListFeedBacks.add(ft4);
        FeedBackType ft5 = new FeedBackType("职业平衡", 5);
        mListFeedBacks.add(ft5);
        FeedBackType ft6 = new FeedBackType("游戏系统", 6);
        mListFeedBacks.add(ft6);
        FeedBackType ft7 = new FeedBackType("付费相关", 7);
        mListFeedBacks.add(ft7);
        FeedBackType ft8 = new FeedBackType("性能优化", 8);
        mListFeedBacks.add(ft8);
        FeedBackType ft9 = new FeedBackType("其他问题", 9);
        mListFeedBacks.add(ft9);
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.tv_app_bug: {
                mGvAboutGame.setVisibility(View.GONE);
                mTvAppBug.setSelected(true);
                mTvAppSuggest.setSelected(false);
                mTvAboutGame.setSelected(false);
                // Reads the tag set in init(), so for this view mFeedbackType becomes 10.
                mFeedbackType = (Integer) v.getTag();
                // Redraws the grid so a game category that was gold before turns back to the
                // normal color.
                mAdapter.notifyDataSetChanged();
                break;
            }
            case R.id.tv_app_suggest: {
                mGvAboutGame.setVisibility(View.GONE);
                mTvAppBug.setSelected(false);
                mTvAppSuggest.setSelected(true);
                mTvAboutGame.setSelected(false);
                // Same as the bug case, giving code 11.
                mFeedbackType = (Integer) v.getTag();
                mAdapter.notifyDataSetChanged();
                break;
            }
            case R.id.tv_about_game:
                mGvAboutGame.setVisibility(View.VISIBLE);
                // Leaving an app category clears the code, so the user must still tap a grid cell.
                // Re-tapping this view while a game category is already chosen keeps that choice.
                if (mTvAppBug.isSelected() || mTvAppSuggest.isSelected()) {
                    mFeedbackType = 0;
                }
                mTvAppBug.setSelected(false);
                mTvAppSuggest.setSelected(false);
                mTvAboutGame.setSelected(true);
                break;

            // The call starts only from the positive button. ACTION_CALL dials directly and needs
            // the CALL_PHONE permission. Without it the dialer opens with the number.
            case R.id.vg_phonenum:
                DialogUtils.showChoiceDialog(FeedbackActivity.this, false, "",
                        getString(R.string.tips_ty_phone_num1),
                        getString(R.string.cancel), getString(R.string.call),
                        null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent intent = new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel:000-0000000"));
                                try {
                                    startActivity(intent);
                                } catch (SecurityException e) {
                                    startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
                                }
                            }
                        });
                break;
            }

        }
    };
    /**
     * Handles taps on the game grid. The tapped cell's tag holds its FeedBackType code, for
     * example 3 for the third cell, which becomes mFeedbackType before the grid is redrawn to show
     * that cell in gold.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            mTvAppBug.setSelected(false);
            mTvAppSuggest.setSelected(false);
            mFeedbackType = (Integer) view.getTag();
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Supplies the nine category cells to the game grid, laid out as three rows of three.
     */
    class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListFeedBacks.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the FeedBackType, so callers read the type from the
            // cell's tag instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a cell only when there is no recycled view. A reused view then has every
            // property reset below, so stale state from another position cannot show.
            if (convertView == null) {
                convertView = LayoutInflater.from(FeedbackActivity.this)
                        .inflate(R.layout.view_feedback_type, null);
            }

            FeedBackType feedBack = mListFeedBacks.get(position);
            // The item click listener reads this tag to learn which category was tapped.
            convertView.setTag(feedBack.type);
            TextView tvName = (TextView) convertView
                    .findViewById(R.id.tv_name);
            ImageView rightMargin = (ImageView) convertView
                    .findViewById(R.id.iv_right_margin);
            ImageView bottomMargin = (ImageView) convertView
                    .findViewById(R.id.iv_bottom_margin);

            tvName.setText(feedBack.name);
            // Only the cell whose code equals mFeedbackType is gold. When an app category (10 or
            // 11) or nothing (0) is chosen, all nine cells keep the normal color.
            if (mFeedbackType == feedBack.type) {
                tvName.setTextColor(getResources().getColor(
                        R.color.common_gold_color));
            } else {
                tvName.setTextColor(getResources().getColor(
                        R.color.color_settingItem_selected));
            }
            // Hides the right divider in the third column. For position 5: 5 % 3 = 2, so it is
            // hidden, while position 4 keeps it.
            if (position % 3 == 2) {
                rightMargin.setVisibility(View.INVISIBLE);
            } else {
                rightMargin.setVisibility(View.VISIBLE);
            }

            // Hides the bottom divider from the third row on. Position 6 gives 6 / 3 = 2, so it is
            // hidden, while position 5 (row 1) keeps it.
            if (position / 3 >= 2) {
                bottomMargin.setVisibility(View.INVISIBLE);
            } else {
                bottomMargin.setVisibility(View.VISIBLE);
            }
            // Gives each cell a fixed height from the dimension resource. The view was inflated
            // with a null parent, so it has no layout params of its own.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, 0);
            layoutParams.height = getResources().getDimensionPixelSize(
                    R.dimen.feedback_type_height);
            convertView.setLayoutParams(layoutParams);

            return convertView;
        }

    }

    class FeedBackType {
        public String name;
        public int type;

        public FeedBackType(String name, int type) {
            this.name = name;
            this.type = type;
        }
    }

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Counts the whole field rather than the changed span. For example, 12 characters
            // shows "12/300".
            String count2 = mEtFeedback.getText().toString().length() + "/"
                    + MAX_FEEDBACK_COUNT;
            mTvCount.setText(count2);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    /**
     * 返回
     */
    protected void onActionBarBackClick() {
        finish();
    }

    /**
     * 滑动返回时调用，子类若实现滑动方法则返回true
     */
    protected boolean onFlingFinish() {
        // Treats a fling like the back button and returns true to report it as handled.
        onActionBarBackClick();
        return true;
    }

    /**
     * Runs the checks in order and acts on the first that fails. A logged-out user is sent to
     * LoginActivity, no network shows a toast, no category (mFeedbackType 0) shows a toast, and
     * fewer than 10 characters shows a toast. For instance, a 9-character message with a category
     * chosen stops at the last check. Only when all pass are the keyboard hidden and the task
     * started on the shared executor.
     */
    protected void onActionBarActionFirstClick() {

        if (!LoginInfo.getInstance().isLoginSuccess()) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        } else if (!HttpUpDownUtil.isNetworkAvailable(SystemContext
                .getInstance().getContext())) {
            ToastUtil.showToast(getResources().getString(R.string.error_network),
                    Gravity.CENTER, Toast.LENGTH_SHORT);
        } else if (mFeedbackType <= 0) {
            ToastUtil.showToast(getResources().getString(R.string.tips_no_select_feedback_type),
                    Gravity.CENTER, Toast.LENGTH_SHORT);
        } else if (mEtFeedback.getText().toString().length() < MIN_FEEDBACK_COUNT) {
            ToastUtil.showToast(getResources().getString(R.string.tips_no_enough_recommend),
                    Gravity.CENTER, Toast.LENGTH_SHORT);
        } else {
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEtFeedback.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            SubmitFeedbackAsyncTask task = new SubmitFeedbackAsyncTask();
            task.executeOnExecutor(SystemContext.getInstance().getExecutor());
        }

    }

    /**
     * Sends the feedback off the main thread while a progress dialog is shown, then reports the
     * result.
     */
    class SubmitFeedbackAsyncTask extends AsyncTask<String, Void, Boolean> {

        ProgressDialog progressDialog;
        private String mStrContent;

        @Override
        protected void onPreExecute() {
            progressDialog = DialogUtils.createProgressDialog(
                    FeedbackActivity.this, "正在提交...");
            progressDialog.show();
            DialogUtils.checkNightMode(progressDialog);
            // Captures the text on the main thread before the background step, so later edits do
            // not change what is sent.
            mStrContent = mEtFeedback.getText().toString();
        }

        @Override
        protected Boolean doInBackground(String... info) {
            String typeName = HttpUpDownUtil
                    .getNetworkTypeName(FeedbackActivity.this);
            // mFeedbackType is read here on the background thread, at the moment the task runs,
            // along with the network type name.
            Boolean result = SystemSettingService
                    .getInstance().submitFeedback(
                            mStrContent,
                            mFeedbackType, typeName);
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // Dismissal errors are caught and ignored, so the result toast below still
                // appears.
                progressDialog.dismiss();
            } catch (Exception e) {
            }

            if (result) {
                ToastUtil
                        .showToast(getResources().getString(R.string.tips_submit_success),
                                Gravity.CENTER, Toast.LENGTH_SHORT);
                // Clearing the text fires the watcher, which resets the counter to 0/300.
                mEtFeedback.setText("");
                mTvAppBug.setSelected(false);
                mTvAppSuggest.setSelected(false);
                mTvAboutGame.setSelected(false);
                mGvAboutGame.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                // Resetting to 0 means a further submit is rejected until a new category is
                // picked.
                mFeedbackType = 0;
            } else {
                ToastUtil
                        .showToast(getResources().getString(R.string.tips_submit_fail),
                                Gravity.CENTER, Toast.LENGTH_SHORT);
            }
        }

    }

}
