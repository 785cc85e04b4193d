/*
 * Lets the user pick one preset message from a list fetched from the server and send it to another
 * player, using the two gbids passed in the intent. init reads both ids, binds a single-choice
 * ListView to an adapter over mListGoudaMessage, and starts a background fetch whose result
 * replaces that list. The action bar send button reads the checked row and runs SendMsgAsyncTask
 * with that message's id. The task shows a progress dialog, calls GoudaService off the main
 * thread, then reports the result, and on success it closes this screen and opens the personal
 * page.
 */
package com.netease.pangu.tysite.userinfo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.po.GoudaNameInfo;
import com.netease.pangu.tysite.userinfo.service.GoudaService;
import com.netease.pangu.tysite.userinfo.tasks.GetGoudaMessageListTask;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送勾搭消息的详细界面
 */
public class SendGoudaMessageActivity extends ActionBarActivity {

    /**
     * init reads the receiver's gbid and the sender's gbid from the intent under these two keys.
     */
    public static final String SEND_GOUDA_MSG_TO_GBID_TAG = "send_gouda_msg_to_gbid_tag";
    public static final String SEND_GOUDA_MSG_FROM_GBID_TAG = "send_gouda_msg_from_gbid_tag";

    private String mToGbid;//对方的gbid
    private String mFromGbid;//我的gbid

    private List<GoudaNameInfo> mListGoudaMessage = new ArrayList<>();

    private ListView mLvMsgList;
    private GoudaMsgAdapter mAdapter;

    private TextView mTvTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_gouda_msg);
        initActionBar(getString(R.string.title_gouda), new int[]{R.string.send}, new int[]{0});
        init();
    }

    @Override
    protected void onActionBarActionFirstClick() {
        //发送勾搭消息
        int position = mLvMsgList.getCheckedItemPosition();
        // Until the list arrives it is empty while row 0 is already checked, so position 0 fails 0
        // >= size 0 and the user is asked to pick a message instead of hitting an index error.
        if (position == ListView.INVALID_POSITION || position >= mListGoudaMessage.size()) {
            ToastUtil.showToast("请选择一条消息！", Gravity.CENTER, Toast.LENGTH_SHORT);
        } else {
            GoudaNameInfo info = mListGoudaMessage.get(position);
            new SendMsgAsyncTask(info.getId()).executeOnExecutor(SystemContext.getInstance().getExecutor());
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
        mToGbid = getIntent().getStringExtra(SendGoudaMessageActivity.SEND_GOUDA_MSG_TO_GBID_TAG);

        mLvMsgList = (ListView) findViewById(R.id.lv_msg_list);
        mTvTips = (TextView) findViewById(R.id.tv_tips);

        mAdapter = new GoudaMsgAdapter();
        mLvMsgList.setAdapter(mAdapter);
        mLvMsgList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mLvMsgList.setDividerHeight(0);
        mLvMsgList.setOnItemClickListener(mOnItemClick);
        // Row 0 starts checked, so the first message is already selected once the list loads.
        mLvMsgList.setItemChecked(0, true);

        new GetGoudaMessageListTask(SendGoudaMessageActivity.this,
                true, new GetGoudaMessageListTask.OnGetGoudaMessageListener() {
            @Override
            public void onGetList(List<GoudaNameInfo> list) {
                // A null list means the fetch failed; the screen closes because there is no
                // message to send.
                if (list == null) {
                    ToastUtil.showToast("获取勾搭消息列表失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                    finish();
                } else {
                    // The adapter reads mListGoudaMessage directly, so replacing the reference and
                    // notifying is enough to show the new rows.
                    mListGoudaMessage = list;
                    mAdapter.notifyDataSetChanged();
                }
            }
        }).executeOnExecutor(SystemContext.getInstance().getExecutor());

        UIUtil.hightLightText(mTvTips, getResources().getColor(R.color.offlinevideo_stop_color), getString(R.string.ouyu_gouda_tips), "撩一下", "请求Ta加您为好友");
    }

    AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Single-choice mode already moves the checked state; refreshing makes getView repaint
            // every row so the highlight follows the new checked row.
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
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(SendGoudaMessageActivity.this);
                convertView = inflater.inflate(R.layout.view_send_goudamsg_item, null);
                // Inflating with a null parent drops the layout's own root size, so the row height
                // is set here from the dimension resource.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
                params.height = getResources().getDimensionPixelOffset(R.dimen.ouyu_gouda_msg_item_height);
                convertView.setLayoutParams(params);
            }
            TextView tvItem = (TextView) convertView.findViewById(R.id.tv_msg);
            ImageView ivIcon=(ImageView)convertView.findViewById(R.id.iv_icon);
            tvItem.setText(mListGoudaMessage.get(position).getMessage());
            // Both branches set every style because recycled views keep the last row's look:
            // checked rows get the colored background, white text and white icon, unchecked rows
            // get white, dark text and no icon.
            if (mLvMsgList.isItemChecked(position)) {
                convertView.setBackgroundColor(getResources().getColor(R.color.event_tab_text_color));
                tvItem.setTextColor(Color.WHITE);
                ivIcon.setImageResource(R.drawable.gouda_icon_white);

            } else {
                convertView.setBackgroundColor(Color.WHITE);
                tvItem.setTextColor(getResources().getColor(R.color.common_almost_black_color));
                ivIcon.setImageResource(0);
            }
            return convertView;
        }
    }

    private class SendMsgAsyncTask extends AsyncTask<Void, Void, HttpResult> {

        /**
         * Id of the chosen message; the sender and receiver come from the activity's gbid fields.
         */
        private int mMessageId;
        private ProgressDialog mProgressDialog;

        SendMsgAsyncTask(int messageId) {
            mMessageId = messageId;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = DialogUtils.showProgressDialog(SendGoudaMessageActivity.this, "", "正在发送消息...");
        }

        @Override
        protected HttpResult doInBackground(Void... params) {
            return GoudaService.getInstance().sendMessage(mFromGbid, mToGbid, mMessageId);
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            // A null result means no response came back, and the network check picks between the
            // network error toast and a generic failure toast.
            mProgressDialog.dismiss();
            if (result == null) {
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast("发送失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            } else if (result.resCode==Constants.RES_CODE_NOT_ALLOW_GOUDA||
                    result.resCode==Constants.RES_CODE_NOT_SERVER_CONNECT_FAIL) {
                // These two codes show the server's reason in a dialog whose button closes this
                // screen, while other failure codes only toast the reason and leave the user free
                // to try again.
                AlertDialog alertDialog = new AlertDialog.Builder(SendGoudaMessageActivity.this, R.style.Theme_Dialog).setMessage(result.resReason)
                        .setPositiveButton(getString(R.string.iknow), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
            } else if (result.resCode != Constants.RES_CODE_SUCC) {
                ToastUtil.showToast(result.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
            } else {
                // On success this screen closes and the personal page is opened with CLEAR_TOP,
                // which closes activities above an instance already in the task, and the extra
                // tells it that it was opened after sending.
                ToastUtil.showToast("发送成功", Gravity.CENTER, Toast.LENGTH_SHORT);
                finish();
                Intent intent = new Intent(SendGoudaMessageActivity.this, PersonalPageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("new_start_from_tag", PersonalPageActivity.NEW_START_FROM_SEND_GOUDA_MSG);
                startActivity(intent);
            }
        }
    }
}
