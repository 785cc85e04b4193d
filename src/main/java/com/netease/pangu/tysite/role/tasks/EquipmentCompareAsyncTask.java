/*
 * Decides, for a target role gbId, whether the user can open an equipment comparison, and then
 * launches the matching screen or message. doInBackground loads the user's bound roles, finds the
 * main one and, if asked, checks the comparison data with the server. It reports its outcome as a
 * single progress code rather than a return value. onProgressUpdate, on the UI thread, maps that
 * code to EquipCompareActivity, the target's RoleActivity, a tips dialog or a toast.
 * needToOtherPage turns a missing main role into a visit to the target's page, and preProcessData
 * adds the server check.
 */
package com.netease.pangu.tysite.role.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.tuple.TwoTuple;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.EquipCompareActivity;
import com.netease.pangu.tysite.role.RoleActivity;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 玩家之间的装备对比
 */

public class EquipmentCompareAsyncTask extends AsyncTask<Void, Integer, Void> {

    private Context mContext;
    private String targetGbId;
    /**
     * myBindRoles, myGbid and otherRoleInfo are written on the background thread before a code is
     * published, and onProgressUpdate reads them to build the next screen.
     */
    private List<RoleInfo> myBindRoles;
    private RoleInfo otherRoleInfo;
    private String myGbid;
    private boolean needToOtherPage = false;
    private boolean preProcessData = false;
    private String originData;

    /**
     * These codes go through publishProgress; onProgressUpdate handles each of them except 99,
     * which falls to default and does nothing.
     */
    private static final int PROGRESS_ERROR = -1;
    private static final int PROGRESS_SUCCESS = 0;
    private static final int PROGRESS_NO_ROLES = 1;
    private static final int PROGRESS_OTHER_ROLE_PAGE = 2;
    private static final int PROGRESS_ROLE_DELETE = 3;
    private static final int PROGRESS_UN_KNOW = 99;


    public EquipmentCompareAsyncTask(Context context, String targetGbId, boolean needToOtherPage, boolean preProcessData) {
        this.mContext = context;
        this.targetGbId = targetGbId;
        this.needToOtherPage = needToOtherPage;
        this.preProcessData = preProcessData;
    }
    /**
     * The shorter constructors default needToOtherPage and then preProcessData to false, so (ctx,
     * id) behaves as (ctx, id, false, false).
     */
    public EquipmentCompareAsyncTask(Context context, String targetGbId) {
        this(context,targetGbId,false);
    }
    public EquipmentCompareAsyncTask(Context context, String targetGbId, boolean needToOtherPage) {
       this(context,targetGbId,needToOtherPage,false);
    }
    @Override
    protected Void doInBackground(Void... params) {
        // A null list from the service counts as a request failure and ends the run with the error
        // code.
        myBindRoles = RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE, RoleInfo.BIND);
        if (null == myBindRoles) {
            //如果拿不到myBindRoles 数据
            LogUtil.e("tysitedebug", "get all roles fail");
            publishProgress(PROGRESS_ERROR);
            return null;
        }
        // No bound roles and no main role lead to the same choice: with needToOtherPage the
        // target's own role page is fetched, otherwise the user is told to bind a main role.
        if (0 == myBindRoles.size()) {
            //没有绑定的角色
            if (needToOtherPage) {
                toOtherPage();
            } else {
                publishProgress(PROGRESS_NO_ROLES);
            }
            return null;
        }
        boolean existMainRole = false;
        // The first bound role whose bind status is MAINACTOR supplies myGbid, the user's side of
        // the comparison.
        for (RoleInfo role : myBindRoles) {
            if (RoleInfo.MAINACTOR == role.getBindStatus()) {
                myGbid = role.getGbId();
                existMainRole = true;
                break;
            }
        }
        if (!existMainRole) {       //没有主角色
            if (needToOtherPage) {
                toOtherPage();
            } else {
                publishProgress(PROGRESS_NO_ROLES);
            }
        } else {                    //有主角色
            if (preProcessData) {   //需要预先处理数据
                // Only the tuple's second element is checked here, as an HttpResult: null counts
                // as an error, the owner-deleted code gives PROGRESS_ROLE_DELETE, and any other
                // result code is passed on as success.
                TwoTuple twoTuple = RoleService.getCompareDetails(myGbid, targetGbId);
                if (twoTuple.second == null) {
                    publishProgress(PROGRESS_ERROR);
                } else if (((HttpResult) twoTuple.second).resCode == Constants.RES_CODE_GAME_ROLE_OWNER_DELETE) {
                    //不存在目标角色
                    publishProgress(PROGRESS_ROLE_DELETE);
                } else {
                    publishProgress(PROGRESS_SUCCESS);
                }
            } else {
                publishProgress(PROGRESS_SUCCESS);
            }
        }
        if (null == myBindRoles) {
            LogUtil.e("tysitedebug", "get bind roles fail");
            publishProgress(PROGRESS_ERROR);
        }
        return null;
    }

    /**
     * Runs on the background thread: it fetches the target's RoleInfo and publishes
     * PROGRESS_OTHER_ROLE_PAGE only when that is non-null, otherwise the error code.
     */
    private void toOtherPage() {
        otherRoleInfo = RoleService.getInstance().getRoleInfoByGbid(targetGbId);
        if (null == otherRoleInfo) {
            //其余用户信息拿不到
            publishProgress(PROGRESS_ERROR);
        } else {
            publishProgress(PROGRESS_OTHER_ROLE_PAGE);
        }
    }


    @Override
    protected void onProgressUpdate(Integer... args) {
        // Drops the code when the context is finishing, so no dialog or activity is started from a
        // closing screen.
        if (ContextUtils.isFinishing(mContext)) {
            return;
        }
        switch (args[0]) {
            case PROGRESS_ERROR:
                // The error toast tells a missing network apart from other failures by checking
                // connectivity when the code arrives.
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.system_lost_retry), Gravity.CENTER, Toast.LENGTH_SHORT);
                }
                break;
            case PROGRESS_SUCCESS:
                //目标角色存在，数据准备完毕
                EquipCompareActivity.callMe(mContext,myBindRoles,myGbid,targetGbId,originData);
                break;
            case PROGRESS_NO_ROLES:
                DialogUtils.showTipsDialog(mContext, false, "", "您需要先绑定一个游戏主角色，才能与Ta进行装备对比哦！", "我知道了");
                break;
            case PROGRESS_OTHER_ROLE_PAGE:
                // RoleActivity reads a role list, so the single target role is wrapped in one and
                // shown in single mode.
                List<RoleInfo> roleInfos = new ArrayList<RoleInfo>();
                roleInfos.add(otherRoleInfo);
                Intent intent = new Intent(mContext, RoleActivity.class);
                intent.putExtra("tag_role_list", (Serializable) roleInfos);
                intent.putExtra("tag_show_mode", RoleActivity.SHOW_MODE_SINGLE);
                mContext.startActivity(intent);
                break;
            case PROGRESS_ROLE_DELETE:
                ToastUtil.showToast("咦，目标角色不存在哦！");
                break;
            default:
                break;
        }
    }
}
