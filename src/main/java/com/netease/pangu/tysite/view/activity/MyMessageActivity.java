/*
 * Lists the system messages stored for the logged-in user and opens a message's page when it is
 * tapped, marking the message read both in memory and through MessageDao. loadMessages replaces
 * the messages field after the adapter is attached. The adapter reads that field on every call, so
 * it shows the loaded list when it next binds. If no user is logged in, the list stays empty.
 */
package com.netease.pangu.tysite.view.activity;

import android.os.Bundle;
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

import com.netease.stat.StatAgent;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.ChannelUtil;
import com.netease.pangu.tysite.data.db.MessageDao;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.SystemMsgInfo;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.utils.ToastUtils;
import com.netease.pangu.tysite.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

public class MyMessageActivity extends BaseActivity {

    private ListView messageList;

    /**
     * Starts empty so the adapter can be attached before anything is loaded; loadMessages then
     * swaps in the stored list.
     */
    private List<SystemMsgInfo> messages = new ArrayList<SystemMsgInfo>();

    private MessageAdapter messageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymessage);
        StatAgent.init(this, "YOUR_MA_APP_KEY", ChannelUtil.getChannel(this), "Download");
        initToolBar(R.drawable.ic_back);
        initToolBarText(getString(R.string.infoitem_mymessage));
        messageList = (ListView) findViewById(R.id.lv_mymessage);
        messageAdapter = new MessageAdapter();
        messageList.setAdapter(messageAdapter);
        messageList.setOnItemClickListener(itemClickListener);
        loadMessages();
    }

    @Override
    protected void goBack() {
        super.goBack();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatAgent.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatAgent.getInstance().onResume();
    }

    private void loadMessages() {
        UserInfo userInfo = LoginInfo.getInstance().getUserInfo();
        if (userInfo != null) {
            messages = MessageDao.getInstance().getMessages(userInfo.getUsername());
            // An empty result only shows a toast, and the list stays blank.
            if (messages.size() == 0) {
                ToastUtils.showToast(getString(R.string.tips_no_systemmsg), Gravity.CENTER, 0);
            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            SystemMsgInfo msg = messages.get(position);
            // The message is marked read on the object so its row updates at once, and through the
            // DAO so it stays read the next time messages load.
            msg.isReaded = true;
            MessageDao.getInstance().markRead(msg.msgid);
            WebActivity.start(MyMessageActivity.this, msg.url, msg.title);
            // Rebinds the rows so the tapped item's unread flag is hidden.
            messageAdapter.notifyDataSetChanged();
        }
    };

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent, so the layout params are set by hand further down.
                convertView = LayoutInflater.from(MyMessageActivity.this).inflate(R.layout.view_mymessage_item, null);
            }
            TextView titleText = (TextView) convertView.findViewById(R.id.tv_title);
            ImageView unreadFlag = (ImageView) convertView.findViewById(R.id.iv_unread_flag);
            TextView timeText = (TextView) convertView.findViewById(R.id.tv_time);
            TextView despText = (TextView) convertView.findViewById(R.id.tv_desp);
            SystemMsgInfo msg = messages.get(position);
            titleText.setText(msg.title);
            timeText.setText(UrlUtils.formatTime(msg.msgTime));
            despText.setText(msg.msgDetail);
            // INVISIBLE keeps the flag's space, unlike GONE, so read and unread rows keep the same
            // layout.
            if (msg.isReaded)
                unreadFlag.setVisibility(View.INVISIBLE);
            else
                unreadFlag.setVisibility(View.VISIBLE);
            // -1 means MATCH_PARENT for both sizes. The height is then replaced by the
            // mymsg_item_height dimension, so every row has the same fixed height.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, -1);
            layoutParams.height = (int) getResources().getDimension(R.dimen.mymsg_item_height);
            convertView.setLayoutParams(layoutParams);
            return convertView;
        }

    }

}
