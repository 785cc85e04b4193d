/*
 * Shows the roles of the logged-in account in a list, where each role can be bound, unbound or
 * made the main role, with the main role in a header above the list. The role list arrives as an
 * intent extra and lives in mListRoles, which the adapter, the row holders, the click listeners
 * and both task types all read. Bind and main-role changes run as AsyncTaskSetting requests on a
 * private single-thread executor, one pending request per gbId. A full reload runs as
 * RefreshRoleListTask and rebuilds the screen through init(). Leaving the screen may open a
 * follow-up activity and sends a broadcast when the main role differs from the one present at
 * creation.
 */
package com.netease.pangu.tysite.role;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.base.BaseViewHolder;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.AccountManagerActivity;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.login.tasks.SwitchAccountAsyncTask;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.userinfo.PersonalPageActivity;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Expects START_FROM_TAG as an int extra and TAG_ROLE_LIST as a serializable List of RoleInfo; the
 * list must be present, because onCreate calls toString on it.
 */
public class ManagerRolesActivity extends ActionBarActivity {
    /**
     * Replaced as a whole by RefreshRoleListTask and changed in place by AsyncTaskSetting; the
     * adapter reads it on every layout pass, so any change needs notifyDataSetChanged or init().
     */
    private List<RoleInfo> mListRoles;
    // 标记从哪里点进来
    private int mStartFrom;
    /**
     * The entry point decides which action-bar button appears, which switch-account path runs and
     * what happens on leaving; ROLE_SETTING is also the default when the extra is missing.
     */
    public static final int START_FROM_ROLE_SETTING = 1;
    public static final int START_FROM_OUYU = 2;
    public static final int START_FROM_MY_HOMEPAGE = 3; //来自我的主页
    public static final int START_FROM_GOUDA = 4;
    public static final int START_FROM_COMMENT = 5; //来自评论
    public static final int START_FROM_OTHER = 6;
    public static final String START_FROM_TAG = "start_from";

    public static final String TAG_ROLE_LIST = "tag_role_list";

    /**
     * Used by both the header button and the action-bar action; onActivityResult reloads the roles
     * only for this code.
     */
    private static final int REQUEST_CODE_CHANGE_ACCOUNT = 16;

    private RolesAdapter mAdapter;

    private View llLoadFail, llMainContent, llNoRole;
    private TextView tvMainRole, tvAccount;
    private ImageView ivMainRole;
    // 上一次角色列表对应的用户信息
    private UserInfo lastUserInfo;

    /**
     * Main role as it was at creation, compared by gbId on leaving to decide whether to broadcast
     * a change.
     */
    private RoleInfo mInitMainRole;

    /**
     * Runs bind and main-role requests one at a time in the order dispatched; it is shut down in
     * onDestroy.
     */
    private Executor singleExecutor = Executors.newSingleThreadExecutor();
    /**
     * Requests that are pending; dispatchTask checks it to drop a second request for the same
     * gbId, and each task removes itself in onPostExecute.
     */
    private List<AsyncTaskSetting> tasks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_roles);

        mStartFrom = getIntent().getIntExtra(START_FROM_TAG, START_FROM_ROLE_SETTING);
        if (mStartFrom == START_FROM_COMMENT) {
            // Empty arrays give the comment entry point no switch-account action.
            initActionBar(R.string.role_manager_roles, new int[0], new int[0]);
        } else {
            initActionBar(R.string.role_manager_roles, new int[]{R.string.role_switch_account}, new int[]{0});
        }

        // Unchecked cast of the serialized extra; the log call below throws if the extra was not
        // supplied.
        mListRoles = (List<RoleInfo>) getIntent().getSerializableExtra(TAG_ROLE_LIST);
        LogUtil.d("robot", "onCreate" + mListRoles.toString());
        mInitMainRole = RoleService.getInstance().getMainActor(mListRoles);
        // Records which account the current list belongs to, so a later account change can be
        // detected.
        lastUserInfo = LoginInfo.getInstance().getUserInfo();
        init();
    }

    /**
     * Called from onCreate and again after each successful reload: it looks up the views again,
     * resets the three panels to show the main content, makes a new adapter over the current
     * mListRoles and redraws the header.
     */
    private void init() {
        ListView listView = (ListView) findViewById(R.id.lv_roles);
        llLoadFail = findViewById(R.id.ll_load_fail);
        llMainContent = findViewById(R.id.ll_main_content);
        llNoRole = findViewById(R.id.ll_no_role);
        tvMainRole = (TextView) findViewById(R.id.tv_main_role);
        ivMainRole = (ImageView) findViewById(R.id.iv_main_role);
        View btnRefresh = findViewById(R.id.btn_refresh);
        tvAccount = (TextView) findViewById(R.id.tv_account);
        Button btnManagerRoles = (Button) findViewById(R.id.btn_manager_roles);
        btnManagerRoles.setOnClickListener(onActionClick);
        btnRefresh.setOnClickListener(onActionClick);
        llNoRole.setVisibility(View.GONE);
        llLoadFail.setVisibility(View.GONE);
        llMainContent.setVisibility(View.VISIBLE);
        mAdapter = new RolesAdapter();
        listView.setAdapter(mAdapter);

        refreshHeadView(RoleService.getInstance().getMainActor(mListRoles));
    }

    View.OnClickListener onActionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_refresh:
                    // Runs on the shared executor from SystemContext, not on singleExecutor, so a
                    // reload is not queued behind pending bind requests.
                    new RefreshRoleListTask(lastUserInfo).executeOnExecutor(SystemContext.getInstance().getExecutor());
                    break;
                case R.id.btn_manager_roles:
                    startActivityForResult(new Intent(ManagerRolesActivity.this, AccountManagerActivity.class), REQUEST_CODE_CHANGE_ACCOUNT);
                    break;
            }
        }
    };

    /**
     * A null main role shows a grey placeholder avatar and a "no main role set yet" text;
     * otherwise the avatar falls back to the school's default image and the text reads "name |
     * server | school".
     */
    private void refreshHeadView(RoleInfo mainRole) {
        if (mainRole != null) {
            ivMainRole.setBackgroundResource(R.drawable.round_avatar_background);
            GlideImageLoader.getInstance().displayCircle(this, mainRole.getHeadSnapshot(), ivMainRole,
                    Constants.getSchoolDefaultAvatarId(mainRole.getSchool()), true);
            tvMainRole.setText(mainRole.getPlayerName() + " | " + mainRole.getServerName() + " | " + mainRole.getSchoolName());
        } else {
            ivMainRole.setBackgroundResource(R.drawable.round_avatar_background_grey);
            GlideImageLoader.getInstance().displayCircle(this, "", ivMainRole, R.drawable.round_avatar_background_grey, true);
            tvMainRole.setText("还未设置主角色");
        }
    }

    /**
     * Counts roles that are BIND or MAINACTOR; a null list gives 0. bindRole uses the count for
     * its limit.
     */
    private int getRoleBindCount() {
        int count = 0;
        if (mListRoles != null) {
            for (RoleInfo role : mListRoles) {
                if (role.getBindStatus() == RoleInfo.BIND || role.getBindStatus() == RoleInfo.MAINACTOR) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Two nulls count as the same role, a single null does not, and otherwise roles match by gbId.
     */
    private boolean isRoleSame(RoleInfo role1, RoleInfo role2) {
        if (role1 == null && role2 == null) {
            return true;
        }
        if (role1 != null && role2 != null) {
            return StringUtil.equals(role1.getGbId(), role2.getGbId());
        }
        return false;
    }

    @Override
    protected void onActionBarBackClick() {
        // With no roles the screen just closes: no follow-up activity and no broadcast.
        if (mListRoles == null || mListRoles.size() == 0) {
            finish();
            return;
        }
        // Only the role-setting entry point opens a follow-up screen: NoBindRolesActivity when
        // nothing is bound, otherwise RoleActivity with the bound roles.
        if (mStartFrom == START_FROM_ROLE_SETTING) {
            //我的角色
            if (!hasBindRoles(mListRoles)) {
                //没有绑定角色
                startActivity(new Intent(this, NoBindRolesActivity.class));
            } else {
                // Bound roles but no main role: the screen closes here, and the main-role
                // broadcast below is skipped.
                if (RoleService.getInstance().getMainActor(mListRoles) == null) {
                    finish();
                    return;
                }
                // Keeps only bound and main roles for RoleActivity; unbound roles are left out.
                List<RoleInfo> viewList = new ArrayList<>();
                for (RoleInfo role : mListRoles) {
                    if (role.getBindStatus() == RoleInfo.MAINACTOR || role.getBindStatus() == RoleInfo.BIND) {
                        viewList.add(role);
                    }
                }

                // 按绑定时间排序(主角色永远第一)
                Collections.sort(viewList, new Comparator<RoleInfo>() {
                    @Override
                    public int compare(RoleInfo r1, RoleInfo r2) {
                        // The main role sorts before any other, and the rest go by ascending bind
                        // time. Bind times 300, 100 and a main role at 500 give the order: main
                        // role, 100, 300.
                        if (r1.getBindStatus() == RoleInfo.MAINACTOR) {
                            return -1;
                        } else if (r2.getBindStatus() == RoleInfo.MAINACTOR) {
                            return 1;
                        }
                        if (r2.getBindTime() == r1.getBindTime()) {
                            return 0;
                        } else {
                            if (r1.getBindTime() - r2.getBindTime() > 0L) {
                                return 1;
                            } else {
                                return -1;
                            }
                        }
                    }
                });

                Intent intent = new Intent(this, RoleActivity.class);
                // The sorted subset is passed on, not mListRoles.
                intent.putExtra(TAG_ROLE_LIST, (Serializable) viewList);
                intent.putExtra("tag_need_refresh_role_list", true);
                startActivity(intent);
            }
        }

        // Runs for every entry point, including after RoleActivity or NoBindRolesActivity was
        // started above, as long as the list is non-empty and the earlier early return was not
        // taken.
        if (!isRoleSame(RoleService.getInstance().getMainActor(mListRoles), mInitMainRole)) {
            //主角色变了，发送广播，通知监听者
            Intent intent1 = new Intent("role_bind_info_change_action_ouyu");
            // Listeners get the whole list, including unbound roles.
            intent1.putExtra("role_bind_info_change_tag_ouyu", (Serializable) mListRoles);
            sendBroadcast(intent1);

            // The GOUDA entry point also brings PersonalPageActivity back to the front; CLEAR_TOP
            // removes activities stacked above an existing instance.
            if (mStartFrom == START_FROM_GOUDA) {
                // 回到个人主页
                Intent intent2 = new Intent(this, PersonalPageActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("new_start_from_tag", PersonalPageActivity.NEW_START_FROM_GOUDA_PROCESS);
                startActivity(intent2);
            }
        }

        finish();
    }

    /**
     * Returns on the first bound or main role; an empty list gives false. The caller has already
     * checked the list for null.
     */
    private boolean hasBindRoles(List<RoleInfo> roleList) {
        for (RoleInfo role : roleList) {
            if (role.getBindStatus() == RoleInfo.BIND || role.getBindStatus() == RoleInfo.MAINACTOR) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The hardware back key goes through the same exit logic (follow-up screen, broadcast,
        // finish) before the default handling.
        onActionBarBackClick();
        super.onBackPressed();
    }

    @Override
    protected boolean onFlingFinish() {
        // A finishing fling gesture runs the same exit logic as the back button.
        onActionBarBackClick();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored; whether the logged-in user changed is decided by comparing with
        // lastUserInfo.
        if (requestCode == REQUEST_CODE_CHANGE_ACCOUNT) {
            //当用户切换帐号时，刷新角色列表
            UserInfo currUserInfo = LoginInfo.getInstance().getUserInfo();
            // Logged out in the account manager: this screen closes.
            if (currUserInfo == null) {
                //没有用户登录，关闭该界面
                finish();
            } else if (lastUserInfo != null && !currUserInfo.equals(lastUserInfo)) {
                // Reloads only when the user differs from the recorded one; if lastUserInfo was
                // null, nothing happens.
                new RefreshRoleListTask(currUserInfo).executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        }
    }

    /**
     * Remembers the account it loads for, so lastUserInfo matches the list once the load has
     * finished.
     */
    private class RefreshRoleListTask extends AsyncTask<Void, Void, List<RoleInfo>> {
        private UserInfo userInfo;
        private Dialog progressDialog;

        RefreshRoleListTask(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog blocks the screen until onPostExecute dismisses it.
            progressDialog = DialogUtils.showProgressDialog(ManagerRolesActivity.this, "", "正在刷新...");
        }

        @Override
        protected List<RoleInfo> doInBackground(Void... params) {
            // Asks RoleService for the list; a null result is treated below as a load failure.
            return RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE, -1);
        }

        @Override
        protected void onPostExecute(List<RoleInfo> list) {
            super.onPostExecute(list);
            // When the activity is finishing, nothing is updated and the dialog is not dismissed
            // here.
            if (!isFinishing()) {
                progressDialog.dismiss();
                // Stored even when null, so after a failure the adapter counts 0 rows and leaving
                // the screen just finishes it.
                mListRoles = list;
                lastUserInfo = userInfo;
                if (list == null) {
                    //拉取角色列表出错
                    llLoadFail.setVisibility(View.VISIBLE);
                    llMainContent.setVisibility(View.GONE);
                    llNoRole.setVisibility(View.GONE);
                } else if (list.size() == 0) {
                    //角色列表为空
                    tvAccount.setText(lastUserInfo == null ? "" : lastUserInfo.getUserName());
                    llLoadFail.setVisibility(View.GONE);
                    llMainContent.setVisibility(View.GONE);
                    llNoRole.setVisibility(View.VISIBLE);
                } else {
                    //有角色
                    llLoadFail.setVisibility(View.GONE);
                    llMainContent.setVisibility(View.VISIBLE);
                    llNoRole.setVisibility(View.GONE);
                    // init() builds a fresh adapter and header from the new list.
                    init();
                }
            }
        }
    }

    /**
     * getItem returns the position rather than the role; rows read mListRoles directly.
     */
    private class RolesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mListRoles == null ? 0 : mListRoles.size();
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
        public boolean isEnabled(int position) {
            // Whole rows are not clickable; only the bind and set-main areas inside each row react
            // to taps.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                // Inflated without a parent, so the Holder constructor sets the row's layout
                // params itself.
                convertView = LayoutInflater.from(ManagerRolesActivity.this).inflate(R.layout.view_manage_role_item, null);
                holder = new Holder(convertView);
            } else {
                // The Holder stored itself as the view tag when it was created, so recycled rows
                // get it back here.
                holder = (Holder) convertView.getTag();
            }
            holder.fillView(mListRoles.get(position), position);
            return convertView;
        }
    }

    /**
     * Caches the child views of one role row; fillView updates them whenever the row is bound to a
     * position.
     */
    private class Holder extends BaseViewHolder<RoleInfo> {
        ImageView ivAvatar;
        TextView tvName;
        ImageView ivSex;
        TextView tvServer;
        TextView tvSchool;
        TextView tvLevel;
        View viewBottomLine;
        TextView tvBind;   //状态 【绑定，解绑】
        ViewGroup vgBind;  // 变换状态时过渡的 progress
        TextView tvSetMainRole; // 设置主角色
        ViewGroup vgSetMainRole;  //变换状态时 过渡的progress
        ViewGroup vgBindArea;
        ViewGroup vgSetArea;

        public Holder(@NotNull View itemView) {
            super(itemView);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            ivSex = (ImageView) itemView.findViewById(R.id.iv_sex);
            tvServer = (TextView) itemView.findViewById(R.id.tv_server);
            tvSchool = (TextView) itemView.findViewById(R.id.tv_school);
            tvLevel = (TextView) itemView.findViewById(R.id.tv_level);
            viewBottomLine = itemView.findViewById(R.id.view_bottom_line);
            tvBind = (TextView) itemView.findViewById(R.id.tv_bind);

            tvSetMainRole = (TextView) itemView.findViewById(R.id.tv_set_main_role);
            vgSetMainRole = (ViewGroup) itemView.findViewById(R.id.vg_set_main_role);

            vgBind = (ViewGroup) itemView.findViewById(R.id.vg_bind);
            vgBindArea = (ViewGroup) itemView.findViewById(R.id.vg_bind_area);
            vgSetArea = (ViewGroup) itemView.findViewById(R.id.vg_set_main_role_area);
            // 75dp converted to pixels for this display; at a density of 2 that gives 150px.
            itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75,
                    ManagerRolesActivity.this.getResources().getDisplayMetrics())));
            itemView.setTag(this);
        }

        @Override
        public void fillView(@Nullable RoleInfo role, int position) {
            if (role != null) {
                GlideImageLoader.getInstance().displayCircle(ManagerRolesActivity.this, role.getHeadSnapshot(), ivAvatar,
                        Constants.getSchoolDefaultAvatarId(role.getSchool()), true);
                tvName.setText(role.getPlayerName());
                UIUtil.setGenderImageView(ivSex, role.getSex());
                tvServer.setText(role.getServerName());
                tvSchool.setText(role.getSchoolName());
                tvLevel.setText(role.getLv() + "级");
                // The position is stored as a tag so the shared click listeners can find the role
                // in mListRoles.
                vgBindArea.setTag(position);
                vgBindArea.setOnClickListener(mOnBindUnbindClick);
                vgSetArea.setTag(position);
                vgSetArea.setOnClickListener(mOnSetMainRoleClick);

                // settingBind 1 marks a pending bind request: the progress view replaces the
                // button until AsyncTaskSetting clears the flag.
                if (role.getSettingBind() == 1) {
                    tvBind.setVisibility(View.INVISIBLE);
                    vgBind.setVisibility(View.VISIBLE);
                } else {
                    vgBind.setVisibility(View.INVISIBLE);
                    tvBind.setVisibility(View.VISIBLE);
                    // A status other than BIND, MAINACTOR or UNBIND leaves the button text from
                    // whatever role the recycled row showed before.
                    if (role.getBindStatus() == RoleInfo.BIND || role.getBindStatus() == RoleInfo.MAINACTOR) {
                        //绑定状态
                        tvBind.setBackgroundResource(R.drawable.btn_unbind_role);
                        tvBind.setText(getString(R.string.role_btn_unbind));
                    } else if (role.getBindStatus() == RoleInfo.UNBIND) {
                        tvBind.setBackgroundResource(R.drawable.btn_bind_role);
                        tvBind.setText(getString(R.string.role_btn_bind));
                    }
                }

                // settingRole 1 marks a pending main-role request and shows the progress view in
                // the same way.
                if (role.getSettingRole() == 1) {
                    tvSetMainRole.setVisibility(View.INVISIBLE);
                    vgSetMainRole.setVisibility(View.VISIBLE);
                } else {
                    tvSetMainRole.setVisibility(View.VISIBLE);
                    vgSetMainRole.setVisibility(View.INVISIBLE);
                    // Only a BIND role gets an enabled "set as main role" control; the main role
                    // shows a label and unbound roles show a greyed control.
                    if (role.getBindStatus() == RoleInfo.MAINACTOR) {
                        tvSetMainRole.setText("主角色");
                        tvSetMainRole.setTextColor(Color.parseColor("#e84d3b"));
                        vgSetMainRole.setEnabled(false);
                        vgSetMainRole.setClickable(false);
                    } else if (role.getBindStatus() == RoleInfo.BIND) {
                        tvSetMainRole.setText("设为主角色");
                        tvSetMainRole.setTextColor(Color.parseColor("#326fae"));
                        vgSetMainRole.setEnabled(true);
                        vgSetMainRole.setClickable(true);
                    } else {
                        tvSetMainRole.setText("设为主角色");
                        tvSetMainRole.setTextColor(Color.parseColor("#999999"));
                        vgSetMainRole.setEnabled(false);
                        vgSetMainRole.setClickable(false);
                    }
                }
                // The divider is hidden on the last row.
                viewBottomLine.setVisibility(position == mListRoles.size() - 1 ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    /**
     * Toggles the binding: a bound or main role gets an unbind request, any other status gets a
     * bind request.
     */
    View.OnClickListener mOnBindUnbindClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            RoleInfo roleInfo = mListRoles.get((Integer) v.getTag());
            if (roleInfo.getBindStatus() == RoleInfo.BIND || roleInfo.getBindStatus() == RoleInfo.MAINACTOR)
                bindRole(roleInfo, RoleInfo.UNBIND); //解绑
            else
                bindRole(roleInfo, RoleInfo.BIND); //绑定
        }
    };

    /**
     * Ignored while a main-role request for this role is pending; only BIND roles start a request,
     * main and unbound roles do nothing.
     */
    View.OnClickListener mOnSetMainRoleClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            RoleInfo roleInfo = mListRoles.get((Integer) v.getTag());
            if (roleInfo.getSettingRole() != 1) {
                if (roleInfo.getBindStatus() == RoleInfo.MAINACTOR) {
                    //已经是主角色
                } else if (roleInfo.getBindStatus() == RoleInfo.BIND) {
                    dispatchTask(new AsyncTaskSetting().setRoleInfo(roleInfo, RoleInfo.MAINACTOR));
                } else {
                    //未绑定,不可点
                }
            }
        }
    };

    /**
     * The switch-account path depends on the entry point: role setting and my homepage open the
     * account manager for a result, while OUYU, GOUDA and OTHER run SwitchAccountAsyncTask with
     * the matching LoginActivity origin. COMMENT has no action button and no branch.
     */
    @Override
    protected void onActionBarActionFirstClick() {
        if (mStartFrom == START_FROM_OUYU) {
            new SwitchAccountAsyncTask().setInitInfo(this, LoginActivity.START_FROM_OUYU, true).executeOnExecutor(SystemContext.getInstance().getExecutor());
        } else if (mStartFrom == START_FROM_ROLE_SETTING || mStartFrom == START_FROM_MY_HOMEPAGE) {
            startActivityForResult(new Intent(this, AccountManagerActivity.class),
                    REQUEST_CODE_CHANGE_ACCOUNT);
        } else if (mStartFrom == START_FROM_GOUDA) {
            new SwitchAccountAsyncTask().setInitInfo(this, LoginActivity.START_FROM_GOUDA, true).executeOnExecutor(SystemContext.getInstance().getExecutor());
        } else if(mStartFrom == START_FROM_OTHER) {
            new SwitchAccountAsyncTask().setInitInfo(this, LoginActivity.START_FROM_NONE, true).executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    }

    /**
     * Drops tasks with no role, and drops a new task when one for the same gbId is pending,
     * whatever kind it is, so a bind and a main-role change for one role cannot overlap.
     */
    private void dispatchTask(AsyncTaskSetting task) {
        if (task == null || task.mRoleInfo == null) {
            return;
        }
        for (AsyncTaskSetting asyncTaskSetting : tasks) {
            if (asyncTaskSetting != null && asyncTaskSetting.mRoleInfo != null && TextUtils.equals(asyncTaskSetting.mRoleInfo.getGbId(), task.mRoleInfo.getGbId())) {
                LogUtil.d(this.getClass().getSimpleName(), "the same task is executing now");
                return;
            }
        }
        // Added before execution so repeated taps are caught by the loop above; onPostExecute
        // removes it.
        tasks.add(task);
        task.executeOnExecutor(singleExecutor);
    }

    /**
     * The bind limit applies only to binding: with 10 roles already bound or main, a bind shows a
     * tip dialog instead, while unbinding is never limited. A request is skipped while a bind
     * request for the role is pending.
     */
    private void bindRole(RoleInfo roleInfo, int bindStatus) {
        // 绑定数量已达上限时提示
        if (bindStatus == RoleInfo.BIND && getRoleBindCount() >= 10) {
            DialogUtils.showTipsDialog(this, false, "", getString(R.string.role_tips_max_bindcount),
                    getString(R.string.iknow));
        } else if (roleInfo.getSettingBind() != 1) {
            dispatchTask(new AsyncTaskSetting().setRoleInfo(roleInfo, bindStatus));
        }
    }

    /**
     * Single-use task; setRoleInfo must be called before execution, because onPreExecute and
     * doInBackground use mRoleInfo directly.
     */
    private class AsyncTaskSetting extends AsyncTask<Void, Void, HttpResult> {
        private RoleInfo mRoleInfo;
        private int mBindStatus = -1;

        AsyncTaskSetting setRoleInfo(RoleInfo roleInfo, int bindStatus) {
            mRoleInfo = roleInfo;
            mBindStatus = bindStatus;
            return this;
        }

        @Override
        protected void onPreExecute() {
            //0：解绑，1：绑定，2：设为主角色
            if (mBindStatus == RoleInfo.MAINACTOR) {
                //主角色设置
                mRoleInfo.setSettingRole(1);
            } else {
                mRoleInfo.setSettingBind(1);
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected HttpResult doInBackground(Void... params) {
            // Sends the role's gbId with the target status; a null result means the request failed
            // at the network level.
            return RoleService.getInstance().changeBindStatus(mRoleInfo.getGbId(), mBindStatus);
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            // When the activity is finishing, the task stops here and the pending flag stays set.
            if (ContextUtils.isFinishing(ManagerRolesActivity.this)) {
                return;
            }
            tasks.remove(this);
            if (mBindStatus == RoleInfo.MAINACTOR) {
                //主角色设置
                mRoleInfo.setSettingRole(0);
            } else {
                mRoleInfo.setSettingBind(0);
            }

            // Every failure branch clears the progress view but keeps the role's old status.
            if (result == null) {
                //网络出错
                HttpUpDownUtil.checkAndTipsNetworkError();
                mAdapter.notifyDataSetChanged();
            } else if (result.resCode != Constants.RES_CODE_SUCC) {
                // A blank reason, or the literal text "null", gets a generic failure toast instead
                // of the server text.
                if (StringUtil.isBlank(result.resReason) || StringUtil.equalsIgnoreCase(result.resReason, "null")) {
                    ToastUtil.showToast(getString(R.string.role_tips_setfail), Gravity.CENTER, Toast.LENGTH_SHORT);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // This result code shows the server reason in a dialog that needs confirming;
                    // other codes show it as a toast.
                    if (result.resCode == Constants.RES_CODE_BIND_ROLE_GMORDER_FAIL) {
                        DialogUtils.showTipsDialog(ManagerRolesActivity.this, false, "", result.resReason, getString(R.string.iknow));
                        mAdapter.notifyDataSetChanged();
                    } else {

                        ToastUtil.showToast(result.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                //bindStatus  0：不绑定,1:绑定,2：主角色
                //设置主角色时，原主角色改回绑定状态
                if (mBindStatus == RoleInfo.MAINACTOR) {
                    refreshHeadView(mRoleInfo);
                    for (RoleInfo role : mListRoles) {
                        if (role.getBindStatus() == RoleInfo.MAINACTOR) {
                            //将原主角色
                            role.setBindStatus(RoleInfo.BIND);
                        }
                    }
                }
                // The bind time is refreshed for bind and main-role changes, so the sort on
                // leaving puts recently bound roles last.
                if (mBindStatus == RoleInfo.MAINACTOR || mBindStatus == RoleInfo.BIND) {
                    //更新绑定时间
                    mRoleInfo.setBindTime(System.currentTimeMillis());
                }
                mRoleInfo.setBindStatus(mBindStatus);

                //解析服务端返回的新主角色并标记
                try {
                    RoleInfo newMainActor = RoleService.parseRoleInfo(new JSONObject(result.data)
                            .optJSONObject("newMainActor"));
                    for (RoleInfo role : mListRoles) {
                        if (newMainActor == null) {
                            break;
                        }
                        if (StringUtil.equals(role.getGbId(), newMainActor.getGbId())) {
                            role.setBindStatus(RoleInfo.MAINACTOR);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The header and the global current main role come from the updated list, not from
                // mRoleInfo alone.
                checkAndSetCurrentMainRole();
                mAdapter.notifyDataSetChanged();
            }

        }

        /**
         * 根据列表中的主角色刷新头部并设置当前主角色
         */
        private void checkAndSetCurrentMainRole() {
            boolean isMainChange = false;
            for (RoleInfo role : mListRoles) {
                if (role.getBindStatus() == RoleInfo.MAINACTOR) {
                    SystemEnvirment.setCurrentMainRole(role);
                    refreshHeadView(role);
                    isMainChange = true;
                    break;
                }
            }
            if (!isMainChange) {
                refreshHeadView(null);
                SystemEnvirment.setCurrentMainRole(null);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Clears the pending tasks and stops the private executor; tasks still running then return
        // early in onPostExecute because the activity is finishing.
        tasks.clear();
        ((ExecutorService) singleExecutor).shutdown();
        super.onDestroy();
    }
}
