/*
 * Decides which step a user still needs before using the ouyu feature, and shows a prompt for it
 * or the start area. The steps are being logged in, having any role, and having a role with bind
 * status 2. init() must run once before any other method, because it inflates the layout and binds
 * every child view that the later calls use. refreshAll() runs a background check that stores a
 * status code in mOuyuStatus. showOuyuStatus and the button listener both read that code, to
 * choose what to show and which screen or task to start.
 */
package com.netease.pangu.tysite.mvp.ouyu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.service.http.RoleService;
import com.netease.pangu.tysite.service.tasks.SwitchAccountAsyncTask;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.view.activity.base.BaseActivity;
import com.netease.pangu.tysite.view.activity.role.ManagerRolesActivity;
import com.netease.pangu.tysite.view.activity.urs.LoginActivity;

import java.io.Serializable;
import java.util.List;

public class ViewOuyuBeforeStart extends RelativeLayout
{
    private Context mCtx;
    /**
     * Guards init() so the layout is inflated and the listeners are attached only once; later
     * calls do nothing.
     */
    private boolean mIsInited;

    private ViewGroup mViewLoading;
    private ViewGroup mViewLoadFail;
    private ViewGroup mVgInfoArea;
    private TextView mTvTips1;
    private TextView mTvTips2;
    private Button mBtnGo;

    private ViewGroup mVgStartOuyu;
    private ImageView mIvStartOuyu;

    private ImageButton mBtnRefresh;
    /**
     * Status code shared by the display and the click handling: 1 not logged in, 2 logged in with
     * no roles, 3 has roles but none with bind status 2, 4 ready to start; the default 0 matches
     * no case.
     */
    private int mOuyuStatus;

    public ViewOuyuBeforeStart(Context ctx) {
        super(ctx);
        mCtx = ctx;
    }
    
    public ViewOuyuBeforeStart(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        mCtx = ctx;
    }
    
    /**
     * Inflates with attachToRoot true, so the layout's views become children of this panel, which
     * is why findViewById on this works right after.
     */
    public void init()
    {
        if (!mIsInited)
        {
            LayoutInflater.from(mCtx).inflate(R.layout.view_ouyu_before_start, this, true);

            mViewLoading = (ViewGroup) findViewById(R.id.view_loading);
            mViewLoadFail = (ViewGroup) findViewById(R.id.view_load_fail);
            mBtnRefresh = (ImageButton) findViewById(R.id.btn_refresh);
            mVgInfoArea = (ViewGroup) findViewById(R.id.vg_login_tips);
            mTvTips1 = (TextView) findViewById(R.id.tv_tips1);
            mTvTips2 = (TextView) findViewById(R.id.tv_tips2);
            mBtnGo = (Button) findViewById(R.id.btn_login);
            mVgStartOuyu = (ViewGroup) findViewById(R.id.vg_start_ouyu);
            mIvStartOuyu = (ImageView) findViewById(R.id.iv_start_ouyu);

            mBtnGo.setOnClickListener(mOnBtnClickListener);
            mBtnRefresh.setOnClickListener(mOnBtnClickListener);
            mIsInited = true;
        }
    }

    /**
     * Takes a status computed elsewhere instead of running the check, and leaves the loading and
     * failure views as they are, so a panel left showing one of them keeps showing it.
     */
    public void refreshOuyuStatus(int status)
    {
        mOuyuStatus = status;
        setVisibility(View.VISIBLE);

        showOuyuStatus(mOuyuStatus);
    }

    /**
     * Reads the loading view set by init(), so calling this before init() throws a
     * NullPointerException.
     */
    public boolean isRefreshing()
    {
        return mViewLoading.getVisibility() == View.VISIBLE;
    }
    
    /**
     * Each call starts a new task and nothing blocks overlapping runs; whichever task finishes
     * last sets the status.
     */
    public void refreshAll()
    {
        new GetOuyuStatusAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
    }
    
    /**
     * The three show methods each leave exactly one of loading, failure or loaded content visible,
     * using INVISIBLE so the hidden parts keep their layout space.
     */
    private void showLoading()
    {
        mVgInfoArea.setVisibility(View.INVISIBLE);
        mVgStartOuyu.setVisibility(View.INVISIBLE);
        mViewLoadFail.setVisibility(View.INVISIBLE);
        mViewLoading.setVisibility(View.VISIBLE);
    }
    private void showLoadFail()
    {
        mVgInfoArea.setVisibility(View.INVISIBLE);
        mVgStartOuyu.setVisibility(View.INVISIBLE);
        mViewLoadFail.setVisibility(View.VISIBLE);
        mViewLoading.setVisibility(View.INVISIBLE);
    }
    private void showLoadOK()
    {
        mVgInfoArea.setVisibility(View.VISIBLE);
        mVgStartOuyu.setVisibility(View.VISIBLE);
        mViewLoadFail.setVisibility(View.INVISIBLE);
        mViewLoading.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Cases 1 to 3 show the tip area with a message and a relabelled button and hide the start
     * area; case 4 does the reverse; any other value, such as -1 or 0, changes nothing.
     */
    public void showOuyuStatus(int ouyuStatus)
    {
        switch (ouyuStatus) {
        case 1:
            mVgInfoArea.setVisibility(View.VISIBLE);
            mVgStartOuyu.setVisibility(View.GONE);
            mTvTips1.setVisibility(View.GONE);
            mTvTips2.setText(mCtx.getString(R.string.ouyu_no_login));
            mBtnGo.setText(mCtx.getString(R.string.btn_title_login));
            mBtnGo.setVisibility(View.VISIBLE);
            break;
        case 2:
            mVgInfoArea.setVisibility(View.VISIBLE);
            mVgStartOuyu.setVisibility(View.GONE);
            mTvTips1.setVisibility(View.GONE);
            mTvTips2.setText(mCtx.getString(R.string.ouyu_no_role));
            mBtnGo.setText(mCtx.getString(R.string.role_btn_switch_account));
            mBtnGo.setVisibility(View.VISIBLE);
            break;
        case 3:
            mVgInfoArea.setVisibility(View.VISIBLE);
            mVgStartOuyu.setVisibility(View.GONE);
            mTvTips1.setVisibility(View.GONE);
            final String strPattern = "游戏主角色";
                // Sets the message with every match of the pattern string drawn in the highlight
                // colour.
                UIUtil.drawForegroundColorText(mTvTips2, mCtx.getString(R.string.ouyu_no_bind_role), new String[] {strPattern}, R.color.common_hightlight_color);
                mBtnGo.setText(mCtx.getString(R.string.role_btn_bind_role));
            mBtnGo.setVisibility(View.VISIBLE);
            break;
        case 4:
            mVgInfoArea.setVisibility(View.GONE);
            mVgStartOuyu.setVisibility(View.VISIBLE);
            break;
        }
    }

    /**
     * The refresh button reruns the whole check; the go button acts on mOuyuStatus, opening login
     * for 1, starting an account switch for 2 and fetching roles for 3, while 4 or 0 does nothing.
     */
    private OnClickListener mOnBtnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.btn_refresh)
            {
                refreshAll();
            }
            else if (v.getId() == R.id.btn_login)
            {
                if (mOuyuStatus == 1)
                {
                    Intent i = new Intent(mCtx, LoginActivity.class);
                    i.putExtra("start_from", 5);
                    mCtx.startActivity(i);
                }
                else if (mOuyuStatus == 2)
                {
                    // Casts the hosting context to BaseActivity, so this branch throws
                    // ClassCastException if the panel sits in any other kind of context.
                    new SwitchAccountAsyncTask().setInitInfo((BaseActivity)mCtx, 5, false)
                    .executeOnExecutor(SystemContext.getInstance().getExecutor());
                }
                else if (mOuyuStatus == 3)
                {
                    //no bind role
                    new BindRoleAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
                }
            }
            else if (v.getId() == R.id.iv_start_ouyu)
            {
                
            }
        }
    };

    /**
     * Produces the status code off the main thread; -1 means the role list could not be fetched.
     */
    private class GetOuyuStatusAsyncTask extends AsyncTask<Void, Void, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            showLoading();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            // Pauses in 20 ms steps while initial login is in progress, then reads the login
            // state.
            while (SystemEnvirment.isInitLogining())
            {
                // Polls every 20 ms with no timeout, holding an executor thread until the initial
                // login flag clears, so the login state read next is settled.
                SystemClock.sleep(20);
            }
            if (!LoginInfo.getInstance().isLoginSuccess())
            {
                return 1;
            }
            else
            {
                // A null list means the fetch failed and is kept apart from an empty list, which
                // means the account simply has no roles.
                List<RoleInfo> roles = RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE, -1);
                if (roles == null)
                {
                    return -1;
                }
                else
                {
                    if (roles.size() == 0)
                    {
                        return 2;
                    }
                    else
                    {
                        // For example, roles with bind status 1 and 2 give 4, while roles with
                        // bind status 1 and 1 give 3.
                        return !hasMainactorRole(roles) ? 3 : 4;
                    }
                }
            }
        }
        
        /**
         * Returns on the first role with bind status 2; the caller never passes an empty list,
         * which would give false.
         */
        private boolean hasMainactorRole(List<RoleInfo> roles)
        {
            for (RoleInfo roleInfo : roles) {
                if (roleInfo.getBindstatus() == 2) {
                    return true;
                }
            }
            
            return false;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            // On failure mOuyuStatus is left unchanged, so a later button press still acts on the
            // previous status.
            if (result < 0)
            {
                showLoadFail();
            }
            else
            {
                mOuyuStatus = result;
                // showLoadOK makes both the tip area and the start area visible, then
                // showOuyuStatus hides the one not needed; swapping these two calls would leave
                // both showing.
                showLoadOK();
                showOuyuStatus(result);
            }
        }
    }
    
    /**
     * Used for status 3: fetches the role list again on demand behind a progress dialog, then
     * opens the role manager with that list.
     */
    private class BindRoleAsyncTask extends AsyncTask<Void, Void, List<RoleInfo>>
    {
        ProgressDialog mProgressDialog;
        
        @Override
        protected void onPreExecute()
        {
            mProgressDialog = DialogUtils.showProgressDialog(mCtx, "", "正在获取角色...");
        }

        @Override
        protected List<RoleInfo> doInBackground(Void... params)
        {
            return RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE, -1);
        }

        @Override
        protected void onPostExecute(List<RoleInfo> result)
        {
            // Dismissed before branching, so the dialog closes on both success and failure.
            mProgressDialog.dismiss();
            
            if (result == null)
            {
                ToastUtil.showToast("获取角色失败!", Gravity.CENTER, Toast.LENGTH_SHORT);
            }
            else
            {
                Intent i = new Intent(mCtx, ManagerRolesActivity.class);
                // The cast requires the list returned by the service to be Serializable at
                // runtime, or it throws ClassCastException here.
                i.putExtra("tag_role_list", (Serializable) result);
                i.putExtra("start_from", 2);
                mCtx.startActivity(i);
            }
        }
    }
}
