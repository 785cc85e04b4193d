/*
 * Lets the user pick one preset message from a list fetched from the server and send it from the
 * sender id to the receiver id given in the launching intent. init reads both ids, sets the list
 * to single choice and starts GetGoudaMessageListTask; its callback either replaces
 * mListGoudaMessage or closes the screen when the result is null. The action bar's first button
 * checks the selection and runs SendMsgAsyncTask. That task shows a progress dialog, calls
 * GoudaService on the shared executor, then acts on the result code. The ListView holds the
 * checked state, and the adapter reads it on every bind to style the rows.
 */
package com.netease.pangu.tysite.view.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.po.GoudaNameInfo;
import com.netease.pangu.tysite.po.HttpResult;
import com.netease.pangu.tysite.service.http.GoudaService;
import com.netease.pangu.tysite.service.tasks.GetGoudaMessageListTask;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.activity.myinfo.PersonalPageActivity;

import java.util.ArrayList;
import java.util.List;

public class SendGoudaMessageActivity extends ActionBarActivity {

    /**
     * Intent extra keys; getStringExtra yields null for a missing extra, and that null is passed
     * unchanged to sendMessage.
     */
    public static final String SEND_GOUDA_MSG_FROM_GBID_TAG = "send_gouda_msg_from_gbid_tag";
    public static final String SEND_GOUDA_MSG_TO_GBID_TAG = "send_gouda_msg_to_gbid_tag";
    private GoudaMsgAdapter mAdapter;
    /**
     * Replaced wholesale by the fetched list, never merged, so positions always match the latest
     * server list.
     */
    private List<GoudaNameInfo> mListGoudaMessage = new ArrayList<GoudaNameInfo>();

    private String mFromGbid;
    private String mToGbid;

    private ListView mLvMsgList;
    private TextView mTvTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_gouda_msg);
        initActionBar(getString(R.string.title_gouda),
                new int[] {R.string.send}, new int[] {0});
        init();
    }

    @Override
    protected void onActionBarActionFirstClick() {
        int selectPosition = mLvMsgList.getCheckedItemPosition();
        // The size check covers a list that is still empty: row 0 is pre-checked in init, so
        // before the fetch returns, 0 >= 0 shows the toast instead of indexing past the end.
        if (selectPosition == ListView.INVALID_POSITION || selectPosition >= mListGoudaMessage.size()) {
            ToastUtil.showToast("请选择一条消息！", Gravity.CENTER, 0);
        } else {
            // Sends the message's own id, not its row position.
            new SendMsgAsyncTask(mListGoudaMessage.get(selectPosition).getId())
                    .executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    }

    @Override
    protected void onActionBarBackClick() {
        finish();
    }

    @Override
    protected boolean onFlingFinish() {
        finish();
        return true;
    }

    private void init() {
        mFromGbid = getIntent().getStringExtra(SEND_GOUDA_MSG_FROM_GBID_TAG);
        mToGbid = getIntent().getStringExtra(SEND_GOUDA_MSG_TO_GBID_TAG);
        mLvMsgList = (ListView) findViewById(R.id.lv_msg_list);
        mTvTips = (TextView) findViewById(R.id.tv_tips);

        mAdapter = new GoudaMsgAdapter();
        mLvMsgList.setAdapter(mAdapter);
        mLvMsgList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mLvMsgList.setDividerHeight(0);
        mLvMsgList.setOnItemClickListener(mOnItemClick);
        // Pre-selects the first row, so once the list loads, the first message is sent if the user
        // picks nothing.
        mLvMsgList.setItemChecked(0, true);

        new GetGoudaMessageListTask(this, true, new GetGoudaMessageListTask.OnGetGoudaMessageListener() {
            @Override
            public void onGetList(List<GoudaNameInfo> list) {
                // A null list means the fetch failed and the screen closes; an empty list is
                // accepted and leaves nothing to send.
                if (list == null) {
                    ToastUtil.showToast("获取勾搭消息列表失败！", Gravity.CENTER, 0);
                    finish();
                } else {
                    mListGoudaMessage = list;
                    mAdapter.notifyDataSetChanged();
                }
            }
        }).executeOnExecutor(SystemContext.getInstance().getExecutor());
        UIUtil.hightLightText(mTvTips, getResources().getColor(R.color.offlinevideo_stop_color),
                getString(R.string.ouyu_gouda_tips), "撩一下", "请求Ta加您为好友");
    }

    AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The ListView has already updated its checked row before this runs, so a full redraw
            // restyles both the old and the new selection.
            mAdapter.notifyDataSetChanged();
        }
    };

    private class GoudaMsgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListGoudaMessage.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the message; callers needing the message read
            // mListGoudaMessage directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(SendGoudaMessageActivity.this).
                        inflate(R.layout.view_send_goudamsg_item, null);
                // Layout params are set only on newly inflated rows, with height 0 replaced by the
                // dimension; recycled rows keep the params they already have.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
                lp.height = getResources().getDimensionPixelOffset(R.dimen.ouyu_gouda_msg_item_height);
                convertView.setLayoutParams(lp);
            }
            TextView tvMessage = (TextView) convertView.findViewById(R.id.tv_msg);
            ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            tvMessage.setText(mListGoudaMessage.get(position).getMessage());
            // Every bind restyles the row in both branches, so a recycled row never keeps the
            // highlight of a previously checked position.
            if (mLvMsgList.isItemChecked(position)){
                convertView.setBackgroundColor(getResources().getColor(R.color.event_tab_text_color));
                tvMessage.setTextColor(0xffffffff);
                ivIcon.setImageResource(R.drawable.gouda_icon_white);
            } else {
                convertView.setBackgroundColor(0xffffffff);
                tvMessage.setTextColor(getResources().getColor(R.color.common_almost_black_color));
                ivIcon.setImageResource(0);
            }
            return convertView;
        }
    }

    private class SendMsgAsyncTask extends AsyncTask<Void, Void, HttpResult> {

        private ProgressDialog mProgressDialog;
        private int mMessageId;

        SendMsgAsyncTask(int messageId) {
            mMessageId = messageId;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = DialogUtils.showProgressDialog(SendGoudaMessageActivity.this,
                    "", "正在发送消息...");
        }

        @Override
        protected HttpResult doInBackground(Void... params) {
            // Runs off the main thread; a null result is treated below as a failed request.
            return GoudaService.getInstance().sendMessage(mFromGbid, mToGbid, mMessageId);
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            // The dialog is dismissed before any branch, so it never outlives the request.
            mProgressDialog.dismiss();
            if (result == null) {
                // Network availability picks the message: the network error string when offline, a
                // generic send-failure toast otherwise.
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().
                            getString(R.string.error_network), Gravity.CENTER, 0);
                } else {
                    ToastUtil.showToast("发送失败！", Gravity.CENTER, 0);
                }
            } else {
                switch (result.resCode) {
                    // These two codes show the server's reason in a dialog whose button closes the
                    // screen; tapping outside only dismisses the dialog and leaves the screen
                    // open.
                    case 34100:
                    case 34102:
                        AlertDialog dialog = new AlertDialog.Builder(SendGoudaMessageActivity.this, R.style.Theme_Dialog).
                                setMessage(result.resReason).
                                setPositiveButton(getString(R.string.iknow), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        break;
                    case 0:
                        ToastUtil.showToast("发送成功", Gravity.CENTER, 0);
                        // On success this screen closes and the personal page is opened with the
                        // clear-top and new-task flags and a start tag of 2.
                        finish();
                        Intent intent = new Intent(SendGoudaMessageActivity.this, PersonalPageActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("new_start_from_tag", 2);
                        startActivity(intent);
                        break;
                    default:
                        // Any other code shows the server's reason and keeps the screen open, so
                        // the user can send again.
                        ToastUtil.showToast(result.resReason, Gravity.CENTER, 0);
                        break;
                }
            }
        }
    }

}
