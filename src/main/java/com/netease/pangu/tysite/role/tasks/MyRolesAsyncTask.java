/*
 * Decides which role screen to open for the user, looking at bound roles first and at all roles
 * only when needed. doInBackground does the fetching and sorts the outcome into one progress code,
 * and onProgressUpdate turns that code into an activity start or an error toast on the UI thread.
 * A static flag marks that an instance is running between onPreExecute and onPostExecute. The
 * optional LoadListener is told at those same two points.
 */
package com.netease.pangu.tysite.role.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.ManagerRolesActivity;
import com.netease.pangu.tysite.role.NoBindRolesActivity;
import com.netease.pangu.tysite.role.NoRolesActivity;
import com.netease.pangu.tysite.role.RoleActivity;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;

import java.util.List;

/**
 * The Integer progress type carries exactly one PROGRESS_* code per run. The result is Void
 * because the outcome travels through publishProgress instead.
 */
public class MyRolesAsyncTask extends AsyncTask<Void, Integer, Void>{
    private static final int PROGRESS_NO_ROLES = 1; //没有任何身份
    private static final int PROGRESS_NO_BIND = 2;  //有身份但未绑定
    private static final int PROGRESS_HAS_BIND = 3; //有绑定身份
    private static final int PROGRESS_ERROR = 4;    // 加载数据出错
    private static final int PROGRESS_NO_BIND_MAIN = 5; // 无主绑定身份，跳转到身份管理页
    private Context mContext;
    private int tab;
    private List<RoleInfo> mListRoleListAll;
    private List<RoleInfo> mListRoleListBind;
    /**
     * Being static, the flag is shared by every instance, so isExecuting answers for whichever
     * task set it last.
     */
    private static boolean mIsExecuting = false;
    LoadListener mLoadListener;

    public static boolean isExecuting() {
        return mIsExecuting;
    }

    public MyRolesAsyncTask(Context context, int tab) {
        this(context, tab, null);
    }

    /**
     * Tasks built with a listener always pass tab 0. tab is only used in the PROGRESS_HAS_BIND
     * case.
     */
    public MyRolesAsyncTask(Context context, LoadListener listener) {
        this(context, 0, listener);
    }

    private MyRolesAsyncTask(Context context, int tab, LoadListener listener) {
        mContext = context;
        this.tab = tab;
        mLoadListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mIsExecuting = true;
        if (mLoadListener != null) {
            mLoadListener.onStartLoad();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // A null list means the request failed. It is reported as PROGRESS_ERROR and stops the run
        // before any other fetch.
        mListRoleListBind = RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE, RoleInfo.BIND);
        boolean hasBind = false;
        if (mListRoleListBind == null) {
            LogUtil.e("tysitedebug", "get bind roles fail");
            publishProgress(PROGRESS_ERROR);
            return null;
        }
        // hasBind only becomes true when some bound role has MAINACTOR status. Bound roles without
        // a main one still need the full list, which is what the management screen is given.
        if (mListRoleListBind.size() > 0) {
            for (RoleInfo roleInfo : mListRoleListBind) {
                if (roleInfo.getBindStatus() == RoleInfo.MAINACTOR) {
                    hasBind = true;
                    break;
                }
            }
            if (!hasBind) {
                // The full list is fetched only in that case. On the has-bind path
                // mListRoleListAll stays null, which is harmless because that path reads only
                // mListRoleListBind.
                mListRoleListAll = RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE, -1);
                if (mListRoleListAll == null) {
                    LogUtil.e("tysitedebug", "get all roles fail");
                    publishProgress(PROGRESS_ERROR);
                    return null;
                }
            }
            // Example: two bound roles, neither MAINACTOR, leads to an all-roles fetch and then
            // PROGRESS_NO_BIND_MAIN, which opens ManagerRolesActivity.
            publishProgress(hasBind ? PROGRESS_HAS_BIND : PROGRESS_NO_BIND_MAIN);
        } else {//如果没有已绑定身份，则查询是否有未绑定的身份，需要一条身份数据足以
            // A count of 1 is enough because only empty versus non-empty matters here.
            mListRoleListAll = RoleService.getInstance().getRoleList(0, 1, -1);
            if (mListRoleListAll == null) {
                LogUtil.e("tysitedebug", "get all roles fail");
                publishProgress(PROGRESS_ERROR);
                return null;
            } else if (mListRoleListAll.size() == 0) {//没有任何身份信息
                publishProgress(PROGRESS_NO_ROLES);
            } else {//有未绑定身份
                publishProgress(PROGRESS_NO_BIND);
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Each code starts at most one screen. The error case uses the application context from
        // SystemContext for both the network check and the toast text, not mContext.
        switch (values[0]) {
            case PROGRESS_NO_ROLES:
                UIUtil.startActivity(mContext, NoRolesActivity.class);
                break;
            case PROGRESS_NO_BIND:
                UIUtil.startActivity(mContext, NoBindRolesActivity.class);
                break;
            case PROGRESS_HAS_BIND:
                Intent intent1 = new Intent(mContext, RoleActivity.class);
                intent1.putExtra("tag_tab_number", tab);
                intent1.putExtra("tag_role_list", (java.io.Serializable) mListRoleListBind);
                mContext.startActivity(intent1);
                break;
            case PROGRESS_NO_BIND_MAIN:
                Intent intent2 = new Intent(mContext, ManagerRolesActivity.class);
                intent2.putExtra("tag_role_list", (java.io.Serializable) mListRoleListAll);
                // START_FROM_OTHER goes along with the list so ManagerRolesActivity can tell how
                // it was launched.
                intent2.putExtra("start_from", ManagerRolesActivity.START_FROM_OTHER);
                mContext.startActivity(intent2);
                break;
            case PROGRESS_ERROR:
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.system_lost_retry), Gravity.CENTER, Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs after every path, errors included, so the flag is cleared and the listener is
        // stopped once the chosen screen or toast has been issued.
        mIsExecuting = false;
        if (mLoadListener != null) {
            mLoadListener.onStopLoad();
        }
    }

    /**
     * Both callbacks are called from onPreExecute and onPostExecute, so they run on the UI thread.
     */
    public interface LoadListener {
        public void onStartLoad();
        public void onStopLoad();
    }
}
