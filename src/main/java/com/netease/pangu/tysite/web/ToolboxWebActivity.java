/*
 * Web page activity that builds on WebActivity and replaces its action bar buttons with a per-tool
 * list of action codes. The static show methods write the extras, and onCreate reads them back and
 * turns up to three codes into label and icon ids for initActionBar. The three click callbacks
 * route by index to onToolboxAction. When the action list extra is absent, clicks fall back to
 * WebActivity's own share and refresh handlers.
 */
package com.netease.pangu.tysite.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.view.ViewShare;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.toolbox.model.ToolboxInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具箱里的网页（签到、谕票、相册攻略、话题等）。网页部分与 WebActivity 相同；
 * 另外可以不显示 action bar，并按工具配置显示 action bar 上的按钮（ToolboxInfo.ACTION_*，最多 3 个）。
 */
public class ToolboxWebActivity extends WebActivity {
    // 与 WebActivity 读取的 extra 同名
    private static final String EXTRA_KEY_URL = "url";
    private static final String EXTRA_KEY_TITLE = "title";
    /**
     * Stores the inverse of needActionBar, so a missing extra reads as false and the bar is shown.
     */
    private static final String EXTRA_KEY_NO_ACTIONBAR = "no_action_bar";

    private static final String EXTRA_ACTIONS = "toolbox_actions";
    private static final String EXTRA_NEED_BIND_PHONE = "toolbox_need_bind_phone";

    /**
     * Null only when the activity was started without the actions extra, as the two-argument show
     * does; the six-argument show always stores a list, possibly empty.
     */
    private ArrayList<Integer> mActions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActions = (ArrayList<Integer>) getIntent().getSerializableExtra(EXTRA_ACTIONS);
        // Example: codes [SHARE, HOME, SWITCH_ACCOUNT, X] give three buttons, and the fourth is
        // dropped with no click callback to reach it. An empty list yields zero buttons rather
        // than the parent's defaults.
        if (mActions != null && !getIntent().getBooleanExtra(EXTRA_KEY_NO_ACTIONBAR, false)) {
            int count = Math.min(mActions.size(), 3);
            int[] desps = new int[count];
            int[] icons = new int[count];
            for (int i = 0; i < count; i++) {
                desps[i] = getActionDespResId(mActions.get(i));
                icons[i] = ToolboxInfo.getActionResId(mActions.get(i));
            }
            initActionBar(getIntent().getStringExtra(EXTRA_KEY_TITLE), desps, icons);
        }
    }

    /**
     * Unknown codes are labelled as refresh, matching the default branch of onToolboxAction, which
     * reloads.
     */
    private static int getActionDespResId(int actionType) {
        switch (actionType) {
            case ToolboxInfo.ACTION_SHARE:
                return R.string.menu_share;
            case ToolboxInfo.ACTION_HOME:
                return R.string.menu_home;
            case ToolboxInfo.ACTION_SWITCH_ACCOUNT:
                return R.string.role_switch_account;
            default:
                return R.string.menu_refresh;
        }
    }

    @Override
    protected void onActionBarActionFirstClick() {
        onToolboxAction(0);
    }

    @Override
    protected void onActionBarActionSecondClick() {
        onToolboxAction(1);
    }

    @Override
    protected void onActionBarActionThirdClick() {
        onToolboxAction(2);
    }

    private void onToolboxAction(int index) {
        // With no list, index 2 does nothing because the parent set has only two handlers.
        if (mActions == null) {
            // 没有配置按钮时与 WebActivity 一样：分享、刷新
            if (index == 0) {
                super.onActionBarActionFirstClick();
            } else if (index == 1) {
                super.onActionBarActionSecondClick();
            }
            return;
        }
        // Guards clicks on a slot with no configured action, e.g. the third button when the list
        // holds two codes.
        if (index >= mActions.size()) {
            return;
        }
        WebView webView = (WebView) findViewById(R.id.tyWebView);
        switch (mActions.get(index)) {
            case ToolboxInfo.ACTION_SHARE:
                ((ViewShare) findViewById(R.id.view_share)).show(null);
                break;
            case ToolboxInfo.ACTION_HOME:
                // 回到打开时的第一页
                WebBackForwardList history = webView.copyBackForwardList();
                // copyBackForwardList is a snapshot, and moving by minus the current index lands
                // on entry 0. For example, index 3 goes back three pages, while at index 0 nothing
                // happens.
                if (history.getCurrentIndex() > 0) {
                    webView.goBackOrForward(-history.getCurrentIndex());
                }
                break;
            case ToolboxInfo.ACTION_SWITCH_ACCOUNT:
                // 登录成功后 LoginActivity 重新打开本页
                Intent intent = new Intent(this, LoginActivity.class);
                // The extras carry the url, title, action list and bind-phone flag taken from this
                // activity's own intent; finish() then closes this copy of the page.
                intent.putExtra(LoginActivity.START_FROM_TAG, LoginActivity.START_FROM_TOOLBOX_WEBPAGE);
                intent.putExtra(LoginActivity.TAG_TOOLBOX_WEBPAGE_URL, getIntent().getStringExtra(EXTRA_KEY_URL));
                intent.putExtra(LoginActivity.TAG_TOOLBOX_WEBPAGE_NAME, getIntent().getStringExtra(EXTRA_KEY_TITLE));
                intent.putExtra(LoginActivity.TAG_TOOLBOX_WEBPAGE_ACTIONS, mActions);
                intent.putExtra(LoginActivity.TAG_TOOLBOX_WEBPAGE_NEED_BIND_PHONE,
                        getIntent().getBooleanExtra(EXTRA_NEED_BIND_PHONE, false));
                startActivity(intent);
                finish();
                break;
            default:
                // Any code other than the three known ones reloads the current page.
                webView.reload();
                break;
        }
    }

    /**
     * ViewWebInfo 在网页加载完成时调用；本页的按钮不随网页变化，不用处理。
     */
    public void onPageFinished() {
    }

    /**
     * 打开网页，标题取空，按钮与 WebActivity 相同（分享、刷新）。
     */
    public static void show(Context context, String url) {
        // No actions extra is written, so mActions stays null and clicks use WebActivity's share
        // and refresh handlers.
        Intent intent = new Intent(context, ToolboxWebActivity.class);
        intent.putExtra(EXTRA_KEY_URL, url);
        intent.putExtra(EXTRA_KEY_TITLE, "");
        context.startActivity(intent);
    }

    /**
     * @param needActionBar 是否显示 action bar
     * @param actions       action bar 上的按钮（ToolboxInfo.ACTION_*），null 时为空
     * @param needBindPhone 页面需要绑定手机；切换帐号后重新打开时仍按此要求
     */
    public static void show(Context context, String url, String title, boolean needActionBar, List<Integer> actions,
                            boolean needBindPhone) {
        Intent intent = new Intent(context, ToolboxWebActivity.class);
        intent.putExtra(EXTRA_KEY_URL, url);
        intent.putExtra(EXTRA_KEY_TITLE, title);
        intent.putExtra(EXTRA_KEY_NO_ACTIONBAR, !needActionBar);
        // putExtra needs a Serializable, so the list is copied into an ArrayList, which onCreate
        // casts back. A null list becomes an empty one, giving no buttons.
        intent.putExtra(EXTRA_ACTIONS, actions == null ? new ArrayList<Integer>() : new ArrayList<Integer>(actions));
        intent.putExtra(EXTRA_NEED_BIND_PHONE, needBindPhone);
        context.startActivity(intent);
    }
}
