/*
 * Shows a pull-to-refresh list of push messages in one of two modes: broadcast messages when mUrs
 * is null, or messages for the logged-in user otherwise. init picks the mode, inflates the layout
 * and creates the adapter. initView then configures the list once. The event listener fetches the
 * first page and stores the newest message id in TianyuConfig, appends later pages, and routes
 * item clicks by message type. The listener and the adapter share mListMessages.
 */
package com.netease.pangu.tysite.view.views.myzone;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.PushMessageInfo;
import com.netease.pangu.tysite.service.TianyuConfig;
import com.netease.pangu.tysite.service.http.UserMessageService;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.view.activity.TextMessageActivity;
import com.netease.pangu.tysite.view.activity.web.NewsWebActivity;
import com.netease.pangu.tysite.view.activity.web.WebActivity;
import com.netease.pangu.tysite.view.widget.PullRefreshListViewTemplet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ViewMyMessage extends RelativeLayout {
    /**
     * Page size for user messages, used both for the first load and for each load-more request.
     */
    private static final int LIMIT = 50;
    /**
     * Size of the first broadcast page; broadcast mode only ever loads this first page.
     */
    private static final int BROADCAST_LIMIT = 20;
    private PullRefreshListViewTemplet mPullrefresh;
    private MessageAdapter mAdapter;
    /**
     * Shared by the listener and the adapter. A refresh replaces the whole list, and a load-more
     * appends to it.
     */
    private List<PushMessageInfo> mListMessages = new ArrayList<PushMessageInfo>();
    /**
     * Null selects broadcast mode. Every fetch below reads this field to choose the limit and the
     * config key.
     */
    private String mUrs;
    private boolean mIsInited;
    private Context mCtx;

    public ViewMyMessage(Context ctx) {
        super(ctx);
        this.mCtx = ctx;
    }

    public ViewMyMessage(Context ctx, AttributeSet attrs){
        super(ctx, attrs);
        this.mCtx = ctx;
    }

    /**
     * Must run before initView, which uses mPullrefresh and mAdapter. In user mode the user name
     * is read from LoginInfo at this moment only.
     */
    public void init(boolean isBroadcast) {
        if (isBroadcast) {
            mUrs = null;
        }
        else {
            mUrs = LoginInfo.getInstance().getUserInfo().getUserName();
        }
        // attachToRoot is true, so the inflated layout becomes this view's child and findViewById
        // below can reach it.
        LayoutInflater.from(mCtx).inflate(R.layout.view_mymessage, this, true);
        mPullrefresh = (PullRefreshListViewTemplet) findViewById(R.id.view_pullrefresh);
        mAdapter = new MessageAdapter();
    }

    /**
     * The mIsInited guard makes repeat calls no-ops, so the templet is configured and the listener
     * attached only once.
     */
    public void initView() {
        if(!mIsInited) {
            mPullrefresh.init(true, mEventListener, mAdapter, mCtx.getString(R.string.nothing_tips_mymessage), "", "");
            mPullrefresh.setDividerHeight(1);
            // Broadcast mode allows only pull-from-start, so there is no pull-up load-more. User
            // mode keeps the templet's default mode.
            if(mUrs == null) {
                mPullrefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            mIsInited = true;
        }
    }

    PullRefreshListViewTemplet.EventListener mEventListener = new PullRefreshListViewTemplet.EventListener() {

        @Override
        public boolean onGetBufferData() {
            return false;
        }

        @Override
        public Object onGetData() {
            // Offset 0 always requests the first page: 20 items for broadcast and 50 for a user.
            return UserMessageService.getInstance().getUserMessages(mUrs == null ? BROADCAST_LIMIT : LIMIT, 0, mUrs);
        }

        @Override
        public boolean onGetDataPost(Object data) {
            List<PushMessageInfo> list = (List<PushMessageInfo>) data;
            // A null result is treated as a failed load; returning false leaves the current list
            // untouched.
            if(null == list) {
                return false;
            }
            else {
                mListMessages = list;
                // Stays -1 when the server returns an empty list, so the config still gets an
                // explicit "no messages" marker.
                long newestMessageId = -1;
                if(mListMessages.size() > 0) {
                    // Treats the first element as the newest and records its id, so later checks
                    // can tell whether newer messages exist.
                    newestMessageId = mListMessages.get(0).getId();
                }
                if(StringUtil.isBlank(mUrs)) {
                    // broadcast
                    TianyuConfig.setNewestBroadcastMsg(newestMessageId);
                } else {
                    // user message
                    TianyuConfig.setNewestUserMsg(mUrs, newestMessageId);
                }
                return true;
            }
        }

        @Override
        public Object onGetMoreData() {
            // The offset is the current count, so after a 50-item first page the next user request
            // asks for 50 items starting at 50. Broadcast mode passes limit 0 here.
            return UserMessageService.getInstance().getUserMessages(mUrs == null ? 0 : LIMIT, mListMessages.size(), mUrs);
        }

        @Override
        public boolean onGetMoreDataPost(Object data) {
            List<PushMessageInfo> list = (List<PushMessageInfo>) data;
            if(null == list) {
                return false;
            }
            else {
                // An empty page means everything is loaded: show a toast and keep the list as it
                // is.
                if(list.size() == 0) {
                    ToastUtil.showToast(mCtx.getString(R.string.already_load_all), Gravity.CENTER, 0);
                }else {
                    mListMessages.addAll(list);
                }
                return true;
            }
        }

        @Override
        public int onGetItemCount() {
            return mListMessages.size();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Indexes by id, which getItemId makes equal to the adapter position.
            PushMessageInfo info = mListMessages.get((int)id);
            // Type 1 carries a numeric news id. A non-numeric id is logged to Crashlytics and the
            // click does nothing.
            if(info.getType() == 1) {
                try {
                    long publicId = Long.parseLong(info.getNewsId());
                    NewsWebActivity.show(mCtx, publicId, false);
                }catch(NumberFormatException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            } else if(info.getType() == 2) {
                if(StringUtil.isBlank(info.getUrl())) {
                    Intent intent = new Intent(mCtx, TextMessageActivity.class);
                    intent.putExtra("textmsg_tag_title", info.getMsgTitle());
                    intent.putExtra("textmsg_tag_content", info.getMsgDetails());
                    mCtx.startActivity(intent);
                }else {
                    // The URL's query parameters are checked for tyid, glid and yldid in that
                    // order, and the first match wins. Only glid opens with the gallery flag set
                    // to true. A URL with none of them opens in the generic web activity.
                    Map<String, String> params = StringUtil.parseUrlParams(info.getUrl());
                    if(params.containsKey("tyid")) {
                        try {
                            long publicId = Long.parseLong(params.get("tyid"));
                            NewsWebActivity.show(mCtx, publicId, false);
                        }catch(NumberFormatException e) {
                            // A malformed id here is only printed, with no navigation and no
                            // Crashlytics report.
                            e.printStackTrace();
                        }
                    }else if(params.containsKey("glid")) {
                        try {
                            long gallId = Long.parseLong(params.get("glid"));
                            NewsWebActivity.show(mCtx, gallId, true);
                        }catch(NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else if(params.containsKey("yldid")) {
                        try {
                            long yildId = Long.parseLong(params.get("yldid"));
                            NewsWebActivity.show(mCtx, yildId, false);
                        }catch(NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }else {
                        WebActivity.show(mCtx, info.getUrl(), info.getTitle(), false);
                    }
                }
            }
        }

        @Override
        public boolean needLogin() {
            return false;
        }

        @Override
        public void onTipsClick() {

        }
    };

    /**
     * Renders rows straight from mListMessages, so its count always matches what the listener
     * reports.
     */
    class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return mListMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the item id, which onItemClick relies on.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Inflated without a parent, so the row gets no layout params from XML. They are
                // set explicitly below.
                view = LayoutInflater.from(mCtx).inflate(R.layout.view_mymessage_item, null);
                view.setBackgroundResource(R.drawable.common_white_click_background);
            }
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            ImageView ivUnreadFlag = (ImageView) view.findViewById(R.id.iv_unread_flag);
            TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
            TextView tvDesp = (TextView) view.findViewById(R.id.tv_desp);
            PushMessageInfo messageInfo = mListMessages.get(position);
            tvTitle.setText(messageInfo.getMsgTitle());
            tvTime.setText(StringUtil.getReadableTime(messageInfo.getMsgTime()));
            tvDesp.setText(messageInfo.getAlert());
            // The unread flag is hidden on every row, reused or new.
            ivUnreadFlag.setVisibility(View.INVISIBLE);

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
            // Forces every row to the fixed mymsg_item_height, overriding the FILL_PARENT height
            // passed to the constructor.
            params.height = (int) getResources().getDimension(R.dimen.mymsg_item_height);
            view.setLayoutParams(params);

            return view;
        }
    }
}
