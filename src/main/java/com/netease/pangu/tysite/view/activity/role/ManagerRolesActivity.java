/*
 * Shows the roles passed in by intent and lets the user bind, unbind or pick the main role, then
 * reports changes on leaving. onCreate reads the list and notes the main role at start, and init
 * wires the views, the RolesAdapter list and a drop-down popup built by initPopup. A row button
 * goes through bindRole to AsyncTaskSetting, which marks the role busy and calls
 * RoleService.changeBindStatus off the main thread. On success it updates bind statuses in the
 * shared mListRoles, the main-role label and SystemEnvirment's current main role. Refresh and
 * account switching run RefreshRoleListTask, which replaces mListRoles and re-runs init, and
 * onActionBarBackClick broadcasts the list when the main role differs from the one at start.
 */
package com.netease.pangu.tysite.view.activity.role;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.global.GlideImageLoader;
import com.netease.pangu.tysite.po.HttpResult;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.service.http.RoleService;
import com.netease.pangu.tysite.service.tasks.SwitchAccountAsyncTask;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.view.activity.AccountManagerActivity;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.activity.myinfo.PersonalPageActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerRolesActivity extends ActionBarActivity {

    /**
     * START_FROM_* values arrive under START_FROM_TAG and decide the action bar buttons, what the
     * switch-account action does and where back navigation leads.
     */
    public static final int START_FROM_ROLE_SETTING = 1;
    public static final int START_FROM_OUYU = 2;
    public static final int START_FROM_MY_HOMEPAGE = 3;
    public static final int START_FROM_GOUDA = 4;
    public static final int START_FROM_COMMENT = 5;
    public static final int START_FROM_OTHER = 6;
    public static final String START_FROM_TAG = "start_from";
    /**
     * Passed to AccountManagerActivity so onActivityResult can tell this result apart and decide
     * whether to reload roles for a new user.
     */
    private static final int REQUEST_CODE_CHANGE_ACCOUNT = 16;
    public static final String TAG_ROLE_LIST = "tag_role_list";
    private int mStartFrom;
    /**
     * Shared by both adapters, the bind task and back navigation; RefreshRoleListTask replaces the
     * whole list, while AsyncTaskSetting changes the bind status of its items in place.
     */
    private List<RoleInfo> mListRoles;
    private RolesAdapter mAdapter;
    /**
     * Rebuilt from mListRoles each time the main-role label is tapped, so the popup shows the
     * current bound roles (status 1 or 2) and refers to the same RoleInfo objects.
     */
    private List<RoleInfo> mListPopup;
    private TextView mTvMainRole;
    /**
     * Main role when the screen opened; on leaving it is compared by gbId with the current main
     * role to decide whether to broadcast the change.
     */
    private RoleInfo mInitMainRole;
    private ListView mLvRoles;
    private ListView mLvPopup;
    private PopupWindow mViewPopWindow;
    private PopupAdapter mPopAdapter;
    private View llLoadFail;
    private View llMainContent;
    private View llNoRole;
    private View viewRefresh;
    private TextView tvAccount;
    private Button btnSwitchAccount;
    /**
     * User whose roles are on screen; RefreshRoleListTask updates it and onActivityResult compares
     * it with the logged-in user after an account change.
     */
    private UserInfo lastUserInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_roles);
        // A missing extra is treated as coming from role settings.
        mStartFrom = getIntent().getIntExtra(START_FROM_TAG, START_FROM_ROLE_SETTING);
        // When opened from comments the action bar gets no button; every other source gets one
        // switch-account button.
        if (mStartFrom == START_FROM_COMMENT) {
            initActionBar(R.string.role_manager_roles, new int[]{}, new int[]{});
        } else {
            initActionBar(R.string.role_manager_roles, new int[]{R.string.role_switch_account}, new int[]{0});
        }
        // The caller must supply the list under TAG_ROLE_LIST; the log call on the next line needs
        // it to be non-null.
        mListRoles = (List<RoleInfo>) getIntent().getSerializableExtra(TAG_ROLE_LIST);
        LogUtil.d("robot", "onCreate" + mListRoles.toString());
        mInitMainRole = RoleService.getInstance().getMainActor(mListRoles);
        lastUserInfo = LoginInfo.getInstance().getUserInfo();
        init();
    }

    /**
     * Runs from onCreate and again after each successful refresh, so every call makes a new
     * adapter, label text and popup for the current mListRoles.
     */
    private void init() {
        mTvMainRole = (TextView) findViewById(R.id.tv_main_role);
        mLvRoles = (ListView) findViewById(R.id.lv_roles);
        llLoadFail = findViewById(R.id.ll_load_fail);
        llMainContent = findViewById(R.id.content_main);
        llNoRole = findViewById(R.id.ll_no_role);
        viewRefresh = findViewById(R.id.btn_refresh);
        tvAccount = (TextView) findViewById(R.id.tv_account);
        btnSwitchAccount = (Button) findViewById(R.id.btn_manager_roles);
        btnSwitchAccount.setOnClickListener(onActionClick);
        viewRefresh.setOnClickListener(onActionClick);
        // Resets to the main-content state in case a refresh had shown the failure or no-role
        // panel.
        llNoRole.setVisibility(View.GONE);
        llLoadFail.setVisibility(View.GONE);
        llMainContent.setVisibility(View.VISIBLE);
        mAdapter = new RolesAdapter();
        mLvRoles.setAdapter(mAdapter);
        // Label format is " 【server】name"; with no main role the user gets a toast and the label
        // is cleared.
        RoleInfo mainActor = RoleService.getInstance().getMainActor(mListRoles);
        if (mainActor != null) {
            mTvMainRole.setText(" 【" + mainActor.getServerName() + "】" + mainActor.getPlayerName());
        } else {
            ToastUtil.showToast("请绑定主角色");
            mTvMainRole.setText("");
        }
        mTvMainRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListPopup = getRoleBindList();
                mViewPopWindow.setWidth(mTvMainRole.getWidth());
                // Popup height is capped at six rows, each an item height plus one divider line;
                // with 9 bound roles it is 6 rows high and scrolls, with 3 roles it is 3 rows
                // high.
                int count = mListPopup.size() < 6 ? mListPopup.size() : 6;
                int height = count * (getResources().getDimensionPixelSize(R.dimen.role_select_mainactor_item_height) +
                        getResources().getDimensionPixelSize(R.dimen.main_sub_head_line_width));
                mViewPopWindow.setHeight(height);
                // With no bound role a tip is shown instead of an empty popup.
                if (mListPopup.size() > 0) {
                    mViewPopWindow.showAsDropDown(mTvMainRole);
                } else {
                    ToastUtil.showToast(getString(R.string.role_tips_please_bindrole_first), Gravity.CENTER, 0);
                }
            }
        });
        initPopup();
    }

    /**
     * Shared by the refresh button on the failure panel and the in-page switch-account button.
     */
    View.OnClickListener onActionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_refresh:
                    // Reloads for the user already shown; the task shows a progress dialog until
                    // the list arrives.
                    RefreshRoleListTask refreshTask = new RefreshRoleListTask(lastUserInfo);
                    refreshTask.executeOnExecutor(SystemContext.getInstance().getExecutor());
                    break;
                case R.id.btn_manager_roles: //切换账号
                    startActivityForResult(new Intent(ManagerRolesActivity.this, AccountManagerActivity.class),
                            REQUEST_CODE_CHANGE_ACCOUNT);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The popup is focusable and touchable outside, so tapping elsewhere dismisses it; choosing a
     * row sends a request to make that role the main one.
     */
    private void initPopup() {
        mListPopup = getRoleBindList();
        mLvPopup = new ListView(this);
        mLvPopup.setBackgroundColor(Color.WHITE);
        mLvPopup.setVerticalScrollBarEnabled(false);
        mLvPopup.setDivider(new ColorDrawable(getResources().getColor(R.color.text_common_gray_color)));
        mLvPopup.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.main_sub_head_line_width));
        mLvPopup.setFooterDividersEnabled(false);
        mPopAdapter = new PopupAdapter();
        mLvPopup.setAdapter(mPopAdapter);
        mViewPopWindow = new PopupWindow(mLvPopup);
        mViewPopWindow.setBackgroundDrawable(getResources().getDrawable(R.color.rank_popup_outside_color));
        mViewPopWindow.setOutsideTouchable(true);
        mViewPopWindow.setFocusable(true);
        mLvPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows backed by mListPopup start a request; closing the popup first lets the
                // row's busy state be seen in the main list.
                if (position < mListPopup.size()) {
                    mViewPopWindow.dismiss();
                    AsyncTaskSetting taskSetting = new AsyncTaskSetting();
                    // 2: set as main role
                    taskSetting.setRoleInfo(mListPopup.get(position), 2)
                            .executeOnExecutor(SystemContext.getInstance().getExecutor());
                }
            }
        });
    }

    // bind status 1: bound, 2: bound as main role
    private List<RoleInfo> getRoleBindList() {
        // Returns a new list, empty when mListRoles is null; items are the same objects held in
        // mListRoles.
        List<RoleInfo> result = new ArrayList<RoleInfo>();
        if (mListRoles != null) {
            for (RoleInfo roleInfo : mListRoles) {
                if (roleInfo.getBindstatus() == 1
                        || roleInfo.getBindstatus() == 2) {
                    result.add(roleInfo);
                }
            }
        }
        return result;
    }

    /**
     * Counts the same statuses as getRoleBindList without building a list; bindRole uses it for
     * the bind limit.
     */
    private int getRoleBindCount() {
        int result = 0;
        if (mListRoles != null) {
            for (RoleInfo roleInfo : mListRoles) {
                if (roleInfo.getBindstatus() == 1
                        || roleInfo.getBindstatus() == 2) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Caches the views of one role row so recycled rows skip the findViewById lookups.
     */
    class Holder {
        ImageView ivAvatar;
        TextView tvName;
        ImageView ivSex;
        TextView tvServer, tvSchool, tvLevel, btnBindUnbind;
        ImageView ivMainRole;
        ViewGroup vgSetting;
    }

    /**
     * Lists every role in mListRoles whatever its bind status; each row's button binds or unbinds
     * it.
     */
    private class RolesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListRoles == null ? 0 : mListRoles.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the RoleInfo; no shown code reads items through the
            // adapter.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Whole rows take no taps; only the bind/unbind button inside each row reacts.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                // The two extra icons are hidden once at inflation and never shown on this screen.
                convertView = LayoutInflater.from(ManagerRolesActivity.this).inflate(R.layout.view_role_item, null);
                holder = new Holder();
                holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_head_role);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.ivSex = (ImageView) convertView.findViewById(R.id.iv_gender);
                holder.tvServer = (TextView) convertView.findViewById(R.id.tv_role_server);
                holder.tvSchool = (TextView) convertView.findViewById(R.id.tv_school);
                holder.tvLevel = (TextView) convertView.findViewById(R.id.tv_level);
                holder.btnBindUnbind = (TextView) convertView.findViewById(R.id.btn_bind_unbind);
                holder.ivMainRole = (ImageView) convertView.findViewById(R.id.iv_main_role_tag);
                holder.vgSetting = (ViewGroup) convertView.findViewById(R.id.vg_setting);
                ImageView ivJieqi, ivShimen;
                ivJieqi = (ImageView) convertView.findViewById(R.id.iv_jieqi);
                ivShimen = (ImageView) convertView.findViewById(R.id.iv_shimen);
                ivJieqi.setVisibility(View.GONE);
                ivShimen.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The button is tagged with the position so mOnBindUnbindClick can find the role in
            // mListRoles.
            RoleInfo roleInfo = mListRoles.get(position);
            GlideImageLoader.getInstance().displayCircle(ManagerRolesActivity.this, roleInfo.getHeadSnapshot(),
                    holder.ivAvatar, Constants.getSchoolDefaultAvatarId(roleInfo.getSchool()), true);
            holder.tvName.setText(roleInfo.getPlayerName());
            UIUtil.setGenderImageView(holder.ivSex, roleInfo.getSex());
            holder.tvServer.setText(roleInfo.getServerName());
            holder.tvSchool.setText(roleInfo.getSchoolName());
            holder.tvLevel.setText(roleInfo.getLv() + "级");
            holder.btnBindUnbind.setTag(position);
            holder.btnBindUnbind.setOnClickListener(mOnBindUnbindClick);
            // setting status 0: request in progress
            if (roleInfo.getSettingStatus() == 0) {
                holder.btnBindUnbind.setVisibility(View.GONE);
                holder.vgSetting.setVisibility(View.VISIBLE);
            } else {
                // A bound or main role shows the unbind button; status 0 shows the bind button.
                if (roleInfo.getBindstatus() == 1 ||
                        roleInfo.getBindstatus() == 2) {
                    holder.btnBindUnbind.setBackgroundResource(R.drawable.btn_unbind_role);
                    holder.btnBindUnbind.setText(getString(R.string.role_btn_unbind));
                    holder.btnBindUnbind.setVisibility(View.VISIBLE);
                    holder.vgSetting.setVisibility(View.GONE);
                } else if (roleInfo.getBindstatus() == 0) {
                    holder.btnBindUnbind.setBackgroundResource(R.drawable.btn_bind_role);
                    holder.btnBindUnbind.setText(getString(R.string.role_btn_bind));
                    holder.btnBindUnbind.setVisibility(View.VISIBLE);
                    holder.vgSetting.setVisibility(View.GONE);
                }
            }
            // INVISIBLE rather than GONE keeps the main-role tag's space, so rows stay aligned.
            if (roleInfo.getBindstatus() == 2) {
                holder.ivMainRole.setVisibility(View.VISIBLE);
            } else {
                holder.ivMainRole.setVisibility(View.INVISIBLE);
            }
            // Every row gets the fixed item height, set again on each bind because inflating with
            // a null parent drops layout params.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            param.height = getResources().getDimensionPixelSize(R.dimen.role_list_item_height);
            convertView.setLayoutParams(param);
            return convertView;
        }

    }

    /**
     * A bound role (1 or 2) is sent status 0 to unbind; any other role is sent 1 to bind.
     */
    View.OnClickListener mOnBindUnbindClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final RoleInfo roleInfo = mListRoles.get((int) v.getTag());
            if (roleInfo.getBindstatus() == 1 ||
                    roleInfo.getBindstatus() == 2) {
                bindRole(roleInfo, 0);
            } else {
                bindRole(roleInfo, 1);
            }
        }
    };

    /**
     * Shows a non-cancelable confirm dialog whose cancel button has no listener and whose confirm
     * button runs the given listener.
     */
    private void popUnbindAlert(@NonNull final DialogInterface.OnClickListener onItemClickListener) {
        DialogUtils.showChoiceDialog(this, false, "", "角色解绑后，已开启好友上线提醒设置将失效，您确定吗？",
                "取消", "确定", null, onItemClickListener);
    }

    /**
     * Only binding is limited: with 10 roles already bound (the main one counts), a tips dialog
     * appears and no request is sent; unbinding and setting main always proceed.
     */
    private void bindRole(RoleInfo roleInfo, int bindStatus) {
        // at most 10 roles may be bound
        if (bindStatus == 1 && getRoleBindCount() >= 10) {
            DialogUtils.showTipsDialog(this, false, "", getString(R.string.role_tips_max_bindcount),
                    getString(R.string.iknow));
        } else {
            new AsyncTaskSetting().setRoleInfo(roleInfo, bindStatus)
                    .executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    }

    /**
     * setRoleInfo must be called before execute, since onPreExecute already reads mRoleInfo;
     * mBindStatus holds the target status 0, 1 or 2.
     */
    private class AsyncTaskSetting extends AsyncTask<Void, Void, HttpResult> {

        private RoleInfo mRoleInfo;
        private int mBindStatus = -1;
        private int mPrevSettingStatus;

        public AsyncTaskSetting setRoleInfo(RoleInfo roleInfo, int bindStatus) {
            mRoleInfo = roleInfo;
            mBindStatus = bindStatus;
            return this;
        }

        @Override
        protected void onPreExecute() {
            // Setting status 0 makes the row show its progress view in place of the button until
            // onPostExecute sets it back to 1.
            mRoleInfo.setSettingStatus(0);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected HttpResult doInBackground(Void... params) {
            // Runs off the main thread; a null result means no response was received.
            return RoleService.getInstance().changeBindStatus(mRoleInfo.getGbId(), mBindStatus);
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            // The busy state is cleared whatever the outcome, so the row shows its button again.
            mRoleInfo.setSettingStatus(1);
            // On any failure the bind status is left as it was; a blank or literal "null" reason
            // gives a generic toast, code 40002 shows the server reason in a dialog, other codes
            // toast the reason.
            if (result == null) {
                HttpUpDownUtil.checkAndTipsNetworkError();
                mAdapter.notifyDataSetChanged();
            } else if (result.resCode != 0) {
                if (StringUtil.isBlank(result.resReason)
                        || StringUtil.equalsIgnoreCase(result.resReason, "null")) {
                    ToastUtil.showToast(getString(R.string.role_tips_setfail), Gravity.CENTER, 0);
                    mAdapter.notifyDataSetChanged();
                } else if (result.resCode == 40002) {
                    DialogUtils.showTipsDialog(ManagerRolesActivity.this, false, "",
                            result.resReason, getString(R.string.iknow));
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(result.resReason, Gravity.CENTER, 0);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // Making a role main demotes every current main role to 1 before the new one is
                // set to 2 below; if A is 2 and B is chosen, A ends at 1 and B at 2.
                if (mBindStatus == 2) {
                    mTvMainRole.setText(" 【" + mRoleInfo.getServerName() + "】" + mRoleInfo.getPlayerName());
                    for (RoleInfo roleInfo : mListRoles) {
                        if (roleInfo.getBindstatus() == 2) {
                            roleInfo.setBindstatus(1);
                        }
                    }
                } else {
                    // This check runs before status is overwritten below, so it still sees 2 when
                    // the main role is the one being unbound and clears the label.
                    if (mRoleInfo.getBindstatus() == 2
                            && mBindStatus == 0) {
                        mTvMainRole.setText("");
                    }
                }
                // The bind time is what the back-navigation sort orders non-main roles by, so a
                // newly bound role sorts after older ones.
                if (mBindStatus == 2
                        || mBindStatus == 1) {
                    //主角色设置为主，或绑定，则记录绑定时间
                    mRoleInfo.setBindTime(System.currentTimeMillis());
                }
                mRoleInfo.setBindstatus(mBindStatus);
                // The response may name a newMainActor; the role with the same gbId becomes 2 and
                // the label follows it. A JSONException, such as a missing newMainActor key, is
                // only logged and the statuses set above stay.
                try {
                    JSONObject json = new JSONObject(result.data);
                    RoleInfo newMainActor = RoleService.parseRoleInfo(json.getJSONObject("newMainActor"));
                    for (RoleInfo info : mListRoles) {
                        if (StringUtil.equals(info.getGbId(), newMainActor.getGbId())) {
                            info.setBindstatus(2);
                            mTvMainRole.setText(" 【" + info.getServerName() + "】" + info.getPlayerName());
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after all status changes so the published main role matches the list.
                checkAndSetCurrentMainRole();
                mAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Publishes the first role with status 2 as the current main role, or null when none has
         * it.
         */
        private void checkAndSetCurrentMainRole() {
            boolean hasSetMainRole = false;
            for (RoleInfo role : mListRoles) {
                if (role.getBindstatus() == 2) {
                    hasSetMainRole = true;
                    SystemEnvirment.setCurrentMainRole(role);
                    break;
                }
            }
            if (!hasSetMainRole) {
                // 当前无主角色
                SystemEnvirment.setCurrentMainRole(null);
            }
        }

    }

    /**
     * Two nulls count as the same role, one null as different, otherwise the gbIds decide.
     */
    private boolean isRoleSame(RoleInfo role1, RoleInfo role2) {
        if (role1 == null && role2 == null) {
            return true;
        } else if (role1 == null || role2 == null) {
            return false;
        } else {
            return StringUtil.equals(role1.getGbId(), role2.getGbId());
        }
    }

    /**
     * Shared by the back key, the action bar back button and the fling gesture; with no roles it
     * just finishes without any broadcast.
     */
    @Override
    protected void onActionBarBackClick() {
        if (mListRoles == null || mListRoles.size() == 0) {
            finish();
            return;
        }
        // From role settings: no bound role opens NoBindRolesActivity; bound roles with no main
        // role finish at once; otherwise RoleActivity gets the bound roles sorted and is told to
        // refresh.
        if (mStartFrom == START_FROM_ROLE_SETTING) {
            if (!hasBindRoles(mListRoles)) {
                startActivity(new Intent(this, NoBindRolesActivity.class));
            } else {
                RoleInfo roleInfo = RoleService.getInstance().getMainActor(mListRoles);
                if (roleInfo == null) {
                    finish();
                    return;
                }
                List<RoleInfo> listBindAndSetRole = new ArrayList<RoleInfo>();
                for (RoleInfo info : mListRoles) {
                    if (info.getBindstatus() == 2
                            || info.getBindstatus() == 1) {
                        listBindAndSetRole.add(info);
                    }
                }
                // Main role first, then the rest by ascending bind time, ties equal; times 300 and
                // 100 put the role bound at 100 first.
                Collections.sort(listBindAndSetRole, new Comparator<RoleInfo>() {
                    @Override
                    public int compare(RoleInfo lhs, RoleInfo rhs) {
                        int result = 1;
                        if (lhs.getBindstatus() == 2) {
                            result = -1;
                        } else if (rhs.getBindstatus() == 2) {
                            result = 1;
                        } else {
                            if (rhs.getBindTime() == lhs.getBindTime()) {
                                result = 0;
                            } else if (lhs.getBindTime() - rhs.getBindTime() > 0) {
                                result = 1;
                            } else {
                                result = -1;
                            }
                        }
                        return result;
                    }
                });
                Intent intent = new Intent(this, RoleActivity.class);
                // The key string is the same value as TAG_ROLE_LIST.
                intent.putExtra("tag_role_list", (Serializable) listBindAndSetRole);
                intent.putExtra("tag_need_refresh_role_list", true);
                startActivity(intent);
            }
        }
        // Only when the main role differs from the one at start is the full list broadcast; a
        // start from GOUDA also reopens PersonalPageActivity with the clear-top and new-task
        // flags.
        if (!isRoleSame(RoleService.getInstance().getMainActor(mListRoles), mInitMainRole)) {
            Intent intent = new Intent("role_bind_info_change_action_ouyu");
            intent.putExtra("role_bind_info_change_tag_ouyu", (Serializable) mListRoles);
            sendBroadcast(intent);
            if (mStartFrom == ManagerRolesActivity.START_FROM_GOUDA) {
                Intent intent2 = new Intent(this, PersonalPageActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.putExtra("new_start_from_tag", 3);
                startActivity(intent2);
            }
        }
        finish();
    }

    /**
     * Stops at the first role with status 1 or 2.
     */
    private boolean hasBindRoles(List<RoleInfo> listRoles) {
        boolean hasBindRole = false;
        for (RoleInfo info : listRoles) {
            if (info.getBindstatus() == 1 ||
                    info.getBindstatus() == 2) {
                hasBindRole = true;
                break;
            }
        }
        return hasBindRole;
    }

    /**
     * Runs the same navigation and broadcast logic as the action bar back button before the
     * default back handling.
     */
    @Override
    public void onBackPressed() {
        onActionBarBackClick();
        super.onBackPressed();
    }

    @Override
    protected boolean onFlingFinish() {
        onActionBarBackClick();
        return true;
    }

    /**
     * The result code is ignored; with no logged-in user the screen closes, with a different user
     * the roles are reloaded for them, and with the same user nothing happens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHANGE_ACCOUNT) {
            UserInfo newUserInfo = LoginInfo.getInstance().getUserInfo();
            if (newUserInfo == null) {
                finish();
            } else if (lastUserInfo != null && !newUserInfo.equals(lastUserInfo)) {
                new RefreshRoleListTask(newUserInfo).executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        }
    }

    @Override
    protected void onActionBarActionFirstClick() {
        if (mStartFrom == START_FROM_OUYU) {
            new SwitchAccountAsyncTask().setInitInfo(this, 5, true)
                    .executeOnExecutor(SystemContext.getInstance().getExecutor());
        } else if (mStartFrom == START_FROM_MY_HOMEPAGE || mStartFrom == START_FROM_ROLE_SETTING) {
            startActivityForResult(new Intent(this, AccountManagerActivity.class), REQUEST_CODE_CHANGE_ACCOUNT);
        } else if (mStartFrom == START_FROM_GOUDA) {
            new SwitchAccountAsyncTask().setInitInfo(this, 7, true)
                    .executeOnExecutor(SystemContext.getInstance().getExecutor());
        } else if (mStartFrom == START_FROM_OTHER) {
            new SwitchAccountAsyncTask().setInitInfo(this, 0, true)
                    .executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    }

    /**
     * Holds the user it loads for and records it as lastUserInfo once results arrive, even when
     * loading failed.
     */
    private class RefreshRoleListTask extends AsyncTask<Void, Void, List<RoleInfo>> {

        private Dialog progressDialog;
        private UserInfo userInfo;

        RefreshRoleListTask(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogUtils.showProgressDialog(ManagerRolesActivity.this, "", "正在刷新...");
        }

        @Override
        protected List<RoleInfo> doInBackground(Void... params) {
            // The service call is made with these fixed arguments regardless of the userInfo given
            // to the task.
            List<RoleInfo> result = RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE, -1);
            return result;
        }

        @Override
        protected void onPostExecute(List<RoleInfo> result) {
            super.onPostExecute(result);
            // Once the activity is finishing, no views or fields are touched.
            if (isFinishing()) {
                return;
            }
            progressDialog.dismiss();
            // mListRoles is replaced even by null, so both adapters read the new list; null shows
            // the failure panel, an empty list the no-role panel with the account name, and any
            // roles rebuild the screen through init.
            mListRoles = result;
            lastUserInfo = userInfo;
            if (result == null) {
                llLoadFail.setVisibility(View.VISIBLE);
                llMainContent.setVisibility(View.GONE);
                llNoRole.setVisibility(View.GONE);
            } else if (result.size() == 0) {
                tvAccount.setText(lastUserInfo == null ? "" : lastUserInfo.getUserName());
                llLoadFail.setVisibility(View.GONE);
                llMainContent.setVisibility(View.GONE);
                llNoRole.setVisibility(View.VISIBLE);
            } else {
                llLoadFail.setVisibility(View.GONE);
                llMainContent.setVisibility(View.VISIBLE);
                llNoRole.setVisibility(View.GONE);
                init();
            }
        }
    }

    /**
     * One plain TextView per bound role, built in code instead of from a layout.
     */
    private class PopupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads mListPopup, which the label click handler reassigns just before the popup is
            // shown.
            return mListPopup.size();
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
            TextView item;
            item = convertView == null ? new TextView(ManagerRolesActivity.this) : (TextView) convertView;
            RoleInfo roleInfo = mListPopup.get(position);
            item.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            item.setSingleLine();
            item.setText(" 【" + roleInfo.getServerName() + "】" + roleInfo.getPlayerName());
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.role_select_mainactor_textsize));
            // The main role is drawn in its own color so it stands out among the bound roles.
            if (roleInfo.getBindstatus() == 2) {
                item.setTextColor(getResources().getColor(R.color.role_mainactor_color));

            } else {
                item.setTextColor(Color.BLACK);
            }
            // Vertical lines of item height are drawn on both sides of each row; divider2 is a
            // horizontal line as wide as the label, drawn under the last row only because footer
            // dividers are off.
            ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.text_common_gray_color));
            divider.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.main_sub_head_line_width),
                    getResources().getDimensionPixelSize(R.dimen.role_select_mainactor_item_height));
            ColorDrawable divider2 = new ColorDrawable(getResources().getColor(R.color.text_common_gray_color));
            divider2.setBounds(0, 0, mTvMainRole.getWidth(),
                    getResources().getDimensionPixelSize(R.dimen.main_sub_head_line_width));
            if (position == mListPopup.size() - 1) {
                item.setCompoundDrawables(divider, null, divider, divider2);
            } else {
                item.setCompoundDrawables(divider, null, divider, null);
            }
            // Same row height the label click handler uses to size the popup, so six rows fill it
            // exactly.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            param.height = getResources().getDimensionPixelSize(R.dimen.role_select_mainactor_item_height);
            item.setLayoutParams(param);
            return item;
        }
    }

}
