/*
 * Shows messages addressed to the current main role in a pull-to-refresh list, or an empty panel
 * when there are none. The role and the user name are read once at construction. initView then
 * wires the list to the event listener, which loads pages of 20 from GoudaService, records the
 * newest message in TianyuConfig and appends further pages on demand. Tapping a row opens the
 * sender's person page, and MessageAdapter draws each message's avatar, name, gender, same-server
 * mark, text and distance.
 */
package com.netease.pangu.tysite.view.views.myzone;

import android.content.Context;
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
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.global.GlideImageLoader;
import com.netease.pangu.tysite.po.GoudaMsgInfo;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.service.TianyuConfig;
import com.netease.pangu.tysite.service.http.GoudaService;
import com.netease.pangu.tysite.service.tasks.GetAndShowPersonPageAsyncTask;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.view.widget.PullRefreshListViewTemplet;

import java.util.ArrayList;
import java.util.List;

public class ViewMyGoudaMessage extends RelativeLayout {

    /**
     * Page size for the first load and each load-more request.
     */
    private static final int LIMIT = 20;

    private Context mCtx;
    private boolean mIsInited;
    private PullRefreshListViewTemplet mPullrefresh;
    private List<GoudaMsgInfo> mListMessages = new ArrayList<GoudaMsgInfo>();
    private MessageAdapter mAdapter;
    private ViewGroup mVgNothing;
    private String mUrs;
    /**
     * Captured once in init. If it is null, every load shows the bind-role tip or the empty panel
     * instead of data.
     */
    private RoleInfo mMainRole;

    public ViewMyGoudaMessage(Context context) {
        super(context);
        mCtx = context;
        init();
    }

    public ViewMyGoudaMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
        init();
    }

    /**
     * Runs from both constructors, so the role and the user name reflect the state at construction
     * time, not the state when data is fetched later.
     */
    private void init() {
        mMainRole = SystemEnvirment.getCurrentMainRole();
        mUrs = LoginInfo.getInstance().getUserInfo().getUserName();
        LayoutInflater.from(mCtx).inflate(R.layout.view_mymessage, this, true);
        mPullrefresh = (PullRefreshListViewTemplet) findViewById(R.id.view_pullrefresh);
        mVgNothing = (ViewGroup) findViewById(R.id.vg_nothing);
        mAdapter = new MessageAdapter();
    }

    /**
     * Kept apart from the constructor and guarded by mIsInited, so the list is set up only once
     * however often this is called.
     */
    public void initView() {
        if (mIsInited) {
            return;
        }
        mPullrefresh.init(true, mEventListener, mAdapter, "", "", "");
        mPullrefresh.setDividerHeight(1);
        mIsInited = true;
    }

    PullRefreshListViewTemplet.EventListener mEventListener = new PullRefreshListViewTemplet.EventListener() {

        @Override
        public void onTipsClick() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The id doubles as an index into mListMessages, so negative ids are ignored rather
            // than used as an index.
            if (id < 0) {
                return;
            }
            GoudaMsgInfo msgInfo = mListMessages.get((int)id);
            // Only the sender's gbId is passed, and the task runs on the app-wide executor.
            new GetAndShowPersonPageAsyncTask(mCtx, "", 0, "", msgInfo.getFromGbId())
            .executeOnExecutor(SystemContext.getInstance().getExecutor());
        }

        @Override
        public Object onGetData() {
            // Without a main role no request is made. onGetDataPost checks the role first, so this
            // null is not treated as a failed load.
            if (mMainRole == null) {
                return null;
            }
            return GoudaService.getInstance().getMessages(mMainRole.getGbId(), LIMIT, 0);
        }

        @Override
        public boolean onGetDataPost(Object data) {
            if (mMainRole == null) {
                showViewNothing();
                return true;
            }
            List<GoudaMsgInfo> listMsgs = (List<GoudaMsgInfo>) data;
            // Null from the service reports failure to the list template; an empty list instead
            // swaps in the empty panel.
            if (listMsgs == null) {
                return false;
            }
            if (listMsgs.size() == 0) {
                showViewNothing();
            } else {
                showViewOK();
            }
            // The field is reassigned rather than filled in place; the adapter reads mListMessages
            // on every call, so it picks up the new list.
            mListMessages = listMsgs;
            String roleGbId = mMainRole == null ? "" : mMainRole.getGbId();
            // The first element is stored as this role's newest message, with -1 for both id and
            // time when the list is empty.
            long msgIdNewest = -1;
            long timeNewest = -1;
            if (mListMessages.size() > 0) {
                msgIdNewest = mListMessages.get(0).getId();
                timeNewest = mListMessages.get(0).getTime();
            }
            TianyuConfig.setNewestGoudaMessage(roleGbId, msgIdNewest, timeNewest);
            return true;
        }

        @Override
        public Object onGetMoreData() {
            // The offset is the count already shown, so after 20 messages the next request starts
            // at 20.
            return GoudaService.getInstance().getMessages(mMainRole.getGbId(), LIMIT, mListMessages.size());
        }

        @Override
        public boolean onGetMoreDataPost(Object data) {
            final List<GoudaMsgInfo> listMore = (List<GoudaMsgInfo>) data;
            if (listMore == null) {
                return false;
            }
            // An empty page only shows the all-loaded toast, and both branches return true.
            if (listMore.size() == 0) {
                ToastUtil.showToast(mCtx.getString(R.string.already_load_all), Gravity.CENTER, Toast.LENGTH_SHORT);
            }  else {
                mListMessages.addAll(listMore);
            }
            return true;
        }

        @Override
        public boolean onGetBufferData() {
            return false;
        }

        @Override
        public boolean needLogin() {
            return false;
        }

        @Override
        public int onGetItemCount() {
            // With no bound role, the template's tip text is replaced by the bind-role prompt and
            // zero rows are reported.
            if (mMainRole == null) {
                mPullrefresh.refreshTips1(mCtx.getString(R.string.ouyu_gouda_msglist_tips_need_bindrole));
                return 0;
            }
            return mListMessages.size();
        }
    };

    /**
     * The list and the empty panel are shown one at a time; each of these methods hides the other.
     */
    private void showViewOK() {
        mPullrefresh.setVisibility(View.VISIBLE);
        mVgNothing.setVisibility(View.GONE);
    }

    private void showViewNothing() {
        mPullrefresh.setVisibility(View.GONE);
        mVgNothing.setVisibility(View.VISIBLE);
    }

    private class MessageAdapter extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent, so the layout params are set by hand: full width and
                // a fixed row height taken from the dimension resource.
                convertView = LayoutInflater.from(mCtx).inflate(R.layout.view_gouda_msg_item, null);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                        0);
                params.height = mCtx.getResources()
                        .getDimensionPixelOffset(R.dimen.ouyu_gouda_mymsg_item_height);
                convertView.setLayoutParams(params);
            }
            ImageView avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
            TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
            ImageView genderView = (ImageView) convertView.findViewById(R.id.iv_gender);
            ImageView sameServerView = (ImageView) convertView.findViewById(R.id.iv_same_server);
            TextView messageView = (TextView) convertView.findViewById(R.id.tv_message);
            ViewGroup vgDistanceArea = (ViewGroup) convertView.findViewById(R.id.vg_distance_area);
            TextView tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);

            GoudaMsgInfo msgInfo = mListMessages.get(position);

            GlideImageLoader.getInstance().displayRoundCorner(mCtx, msgInfo.getAppAvatarUrl(), avatarView, R.drawable.avatar_default_round_corner, true);
            nameView.setText(msgInfo.getAppNickName());
            UIUtil.setGenderImageView(genderView, msgInfo.getAppSex());
            // INVISIBLE rather than GONE keeps the icon's space, so neighbouring views don't shift
            // from row to row.
            if (msgInfo.getIsSameServer()) {
                sameServerView.setVisibility(View.VISIBLE);
            } else {
                sameServerView.setVisibility(View.INVISIBLE);
            }
            messageView.setText(msgInfo.getMessageInfo());
            // A blank distance hides the whole distance area instead of showing an empty label.
            if (StringUtil.isBlank(msgInfo.getDistance())) {
                vgDistanceArea.setVisibility(View.GONE);
            } else {
                vgDistanceArea.setVisibility(View.VISIBLE);
                tvDistance.setText(msgInfo.getDistance());
            }
            return convertView;
        }

    }
}
