/*
 * Hosts a role's event web page, keyed by gbId, inside a RelativeLayout and decides whether
 * vertical drags go to the embedded web view or to the scrolling container around it. Either init
 * overload builds the web view only once and posts its first load 200 ms later; refresh reloads
 * only when the gbId changed or the wrapped web view is not visible. dispatchTouchEvent resets the
 * disallow flag to true on every down and passes the current flag to the parent before each event.
 * touchHandler, called from onInterceptTouchEvent, sets the flag to false when a drag should go to
 * the parent. The touch logic casts the context to RoleActivity, so this view must be created with
 * that activity.
 */
package com.netease.pangu.tysite.view.views.role;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.view.activity.role.RoleActivity;
import com.netease.pangu.tysite.view.views.common.ViewWebInfo;

/**
 * 大事件相关
 */
public class ViewRoleBigthing extends RelativeLayout {
	private ViewWebInfo mWebview;
	private Context mCtx;
	private RoleInfo mCurRoleInfo;

	/**
	 * Y of the current gesture's down event, or -1 between gestures; it is reset on up and cancel.
	 */
	private float mYTmp = -1;
	private int mTouchSlop;
	/**
	 * Passed to the parent on every dispatched event; true stops the parent from intercepting this
	 * gesture.
	 */
	private boolean mDisallowInterceptTouchEvent;

	private boolean isInited;

	OnTouchListener mOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return touchHandler(event);
		}
	};
	/**
	 * When false, MOVE events never hand off to the parent, so the web view keeps every drag.
	 */
	private boolean shouldAllowInterceptTouchEvent = true;

	public ViewRoleBigthing(Context context) {
		super(context);
		mCtx = context;
	}

	public ViewRoleBigthing(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		mCtx = ctx;
	}

	public void init(Context ctx, final RoleInfo curRoleInfo) {
		// Later calls do nothing, even with another role; use refresh to switch roles.
		if (!isInited) {
			mTouchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
			mCurRoleInfo = curRoleInfo;
			mWebview = ViewWebInfo.create(ctx,
					"https://portal.example/app/avatarInfo/dashiji/index?gbId=" + curRoleInfo.getGbId(), null);
			LayoutParams lp = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			this.addView(mWebview, lp);
			// 延时加载
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mWebview.loadPage();
				}
			}, 200);
			isInited = true;
		}
	}

	public void init(Context ctx, final RoleInfo curRoleInfo, ViewWebInfo.OnRefreshListener listener) {
		if (!isInited) {
			mTouchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
			mCurRoleInfo = curRoleInfo;
			mWebview = ViewWebInfo.create(ctx,
					"https://portal.example/app/avatarInfo/dashiji/index?gbId=" + curRoleInfo.getGbId(), null);
			LayoutParams lp = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			this.addView(mWebview, lp);
			// 延时加载
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mWebview.loadPage();
				}
			}, 200);
			// Set after the load is posted but before it runs, so the listener is already in place
			// for the first load.
			mWebview.setRefreshListener(listener);
			isInited = true;
		}
	}

	public boolean isInited() {
		return isInited;
	}

	public void refresh(RoleInfo curRoleInfo) {
		// Same gbId with a visible web view leaves the page as it is; a different gbId, or a web
		// view that is not VISIBLE, loads the new URL.
		if (!StringUtil.equals(mCurRoleInfo.getGbId(), curRoleInfo.getGbId())
				|| mWebview.getWrapperWebView().getVisibility() != View.VISIBLE) {
			mWebview.manualLoadPage("https://portal.example/app/avatarInfo/dashiji/index?gbId="
					+ curRoleInfo.getGbId());
			mCurRoleInfo = curRoleInfo;
		}
	}

	public void reload() {
		mWebview.loadPage();
	}

	/**
	 * 获取大事迹分享链接
	 * @param curRoleInfo
	 */
	public String getBigThingShareUrl(RoleInfo curRoleInfo) {
		return "https://portal.example/app/avatarInfo/dashiji/share?gbId=" + curRoleInfo.getGbId();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// down时将mDisallowInterceptTouchEvent重置为true
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDisallowInterceptTouchEvent = true;
		}
		getParent().requestDisallowInterceptTouchEvent(
				mDisallowInterceptTouchEvent);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true takes the rest of the gesture away from the web view child.
		if (touchHandler(ev))
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 设置是否允许拦截触摸事件
	 * 
	 * @param shouldAllowInterceptTouchEvent
	 */
	public void shouldAllowInterceptTouchEvent(boolean shouldAllowInterceptTouchEvent) {
		this.shouldAllowInterceptTouchEvent = shouldAllowInterceptTouchEvent;
	}

	/**
	 * Returns true only for a MOVE that hands off. Example: slop 8, down at y=100, move to 110:
	 * the drag is 10 px down, which is at least 8; if the page scrollY is 0 and the outer view is
	 * not at its bottom, the flag becomes false and true is returned. A move to 90 hands off only
	 * if the outer view is not at its top.
	 */
	private boolean touchHandler(MotionEvent ev) {
		final float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (shouldAllowInterceptTouchEvent) {
				// "mYTmp < 0 " 是为保证没有down的情况下进行move而设
				if (mYTmp < 0)
					mYTmp = y;
				if ((y - mYTmp) >= mTouchSlop) {
					// A downward drag is considered only while the page is scrolled to its top.
					if (mWebview.getWrapperWebView().getScrollY() == 0) {
						if (((RoleActivity) mCtx).isScrollViewBottom()) {
							mDisallowInterceptTouchEvent = true;
						} else {
							// 向下滑动且网页已在顶部，拦截事件并允许parent拦截
							mDisallowInterceptTouchEvent = false;
							return true;
						}
					}
				} else if ((mYTmp - y) >= mTouchSlop) {
					if (((RoleActivity) mCtx).isScrollViewTop()) {
						mDisallowInterceptTouchEvent = true;
					} else {
						// 向上滑动且外层未在顶部，拦截事件并允许parent拦截
						mDisallowInterceptTouchEvent = false;
						return true;
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mYTmp = -1;
			break;
		case MotionEvent.ACTION_DOWN:
			mYTmp = y;
			break;
		}
		return false;
	}
}
