/*
 * Embeds a ViewWebInfo page for one role, addressed by the role's gbId. init() builds and attaches
 * the web view once and schedules its first load; refresh(), reload() and destroy() all use that
 * web view, so init() must run first or they throw NullPointerException. refresh() loads a new
 * page only when the gbId changes or the wrapped web view is not visible. Touches raise a flag
 * that asks the parent not to intercept, and the tracking never consumes an event.
 */
package com.netease.pangu.tysite.role.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.netease.pangu.tysite.common.view.ViewWebInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.utils.StringUtil;

public class ViewRoleBigthing extends RelativeLayout {
    private RoleInfo mCurRoleInfo;
    private Context mCtx;
    private int mTouchSlop;
    private ViewWebInfo mWebview;
    private boolean mDisallowInterceptTouchEvent;
    /**
     * Guards both init overloads, so repeated calls neither add a second web view nor schedule
     * another load.
     */
    private boolean isInited;

    /**
     * Y of the last touch-down, or -1 when no gesture is tracked.
     */
    private float mYTmp = -1;

    OnTouchListener mOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return touchHandler(event);
        }
    };

    public ViewRoleBigthing(Context context) {
        super(context);
        mCtx = context;
    }

    public ViewRoleBigthing(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
    }

    /**
     * The Handler is bound to the calling thread's Looper, so this must run on a Looper thread.
     * The first page load runs 200 ms later.
     */
    public void init(Context ctx, RoleInfo bigThingInfo) {
        if (!isInited) {
            mTouchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
            mCurRoleInfo = bigThingInfo;
            final String bigthingUrl = "https://events.example/app/avatarInfo/dashiji/index?gbId="
                    + bigThingInfo.getGbId();
            mWebview = ViewWebInfo.create(ctx, bigthingUrl, null);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            addView(mWebview, layoutParams);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWebview.loadPage();
                }
            }, 200);
            isInited = true;
        }
    }

    /**
     * The refresh listener is set after the delayed load is posted but before it can run, since
     * the runnable executes later on the same thread.
     */
    public void init(Context ctx, RoleInfo bigThingInfo, ViewWebInfo.OnRefreshListener onRefreshListener) {
        if (!isInited) {
            mTouchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
            mCurRoleInfo = bigThingInfo;
            final String bigthingUrl = "https://events.example/app/avatarInfo/dashiji/index?gbId="
                    + bigThingInfo.getGbId();
            mWebview = ViewWebInfo.create(ctx, bigthingUrl, null);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            addView(mWebview, layoutParams);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWebview.loadPage();
                }
            }, 200);
            mWebview.setRefreshListener(onRefreshListener);
            isInited = true;
        }
    }

    public boolean isInited() {
        return isInited;
    }

    /**
     * Reloads when the gbIds differ or the wrapped web view is not VISIBLE, and records the new
     * role. The same gbId with a visible web view does nothing.
     */
    public void refresh(RoleInfo bigThingInfo) {
        if (!StringUtil.equals(mCurRoleInfo.getGbId(), bigThingInfo.getGbId()) ||
                (mWebview.getWrapperWebView().getVisibility() != View.VISIBLE)) {
            mWebview.manualLoadPage("https://events.example/app/avatarInfo/dashiji/index?gbId=" + bigThingInfo
                    .getGbId());
            mCurRoleInfo = bigThingInfo;
        }
    }

    public void reload() {
        mWebview.loadPage();
    }

    public void destroy() {
        mWebview.destroy();
    }

    /**
     * A null role gives the share address without a gbId; otherwise the role's gbId is appended as
     * a query parameter.
     */
    public String getBigThingShareUrl(RoleInfo data) {
        if (data == null) {
            return "https://events.example/app/avatarInfo/dashiji/share";
        }
        return "https://events.example/app/avatarInfo/dashiji/share?gbId=" + data.getGbId();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A down event raises the flag, and the parent is asked on every event not to intercept
        // this gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDisallowInterceptTouchEvent = true;
        }
        getParent().requestDisallowInterceptTouchEvent(mDisallowInterceptTouchEvent);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // touchHandler always returns false, so the superclass decides interception; the call only
        // lets the handler see events before the children do.
        return touchHandler(ev) || super.onInterceptTouchEvent(ev);
    }

    private boolean shouldAllowInterceptTouchEvent = true;

    public void shouldAllowInterceptTouchEvent(boolean allow) {
        shouldAllowInterceptTouchEvent = allow;
    }

    private boolean touchHandler(MotionEvent event) {
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mYTmp = y;
                break;

            case MotionEvent.ACTION_MOVE:
                if (shouldAllowInterceptTouchEvent) {
                    if (mYTmp < 0) {
                        mYTmp = y;
                    }
                    if ((y - mYTmp) >= mTouchSlop) {
                        int leftHeight = mWebview.getWrapperWebView().getScrollY();
                        if (leftHeight == 0) {

                        }
                    } else if ((mYTmp - y) >= mTouchSlop) {

                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            // Up and cancel both end the gesture; unlike the attribute panel, no tap is reported
            // here.
            case MotionEvent.ACTION_UP:
                mYTmp = -1;
                break;
        }
        return false;
    }
}
