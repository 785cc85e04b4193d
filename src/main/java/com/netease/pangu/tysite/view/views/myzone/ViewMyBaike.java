package com.netease.pangu.tysite.view.views.myzone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.mediaplay.VideoDlndManager;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.VideoDlndInfo;
import com.netease.pangu.tysite.service.TianyuConfig;
import com.netease.pangu.tysite.view.activity.MainActivity;
import com.netease.pangu.tysite.view.adapter.TYContentPageAdapter;
import com.netease.pangu.tysite.view.views.ViewOfflineVideos;
import com.netease.pangu.tysite.view.views.common.TabView;

import java.util.ArrayList;
import java.util.List;

/**
 * "My" area with subscriptions, collection and offline videos. The adapter creates pages on first
 * request, so each page field may be null until then.
 */
public class ViewMyBaike extends RelativeLayout {
	private Context mCtx;
	private boolean mIsInited;

	private ViewMySubscribe mViewSubscribe;
	private ViewMyCollection mViewCollection;
	private ViewOfflineVideos mViewOfflineVideos;

	private static final int INDEX_MY_SUBSCRIBE = 0;
	private static final int INDEX_MY_COLLECTION = 1;
	private static final int INDEX_OFFLINE_VIDEOS = 2;
	private static final int VIEW_COUNT = 3;

	private TabView mTabView;


	/**
	 * When a subscription refresh finishes, the stored flag is marked newest, the tab dot is
	 * cleared and MainActivity is told to recount unread flags.
	 */
	ViewMySubscribe.RefreshOverListener mOnSubscribeRefreshOver = new ViewMySubscribe.RefreshOverListener() {
		public void onRefreshOver() {
			TianyuConfig.setMysubscribeIsNewest(true);
			mTabView.showUnreadFlag(INDEX_MY_SUBSCRIBE, false);
			MainActivity.sendRefreshUnreadflagEvent();
		};
	};

	TYContentPageAdapter.TYContentViewGeter mTYContentViewGeter = new TYContentPageAdapter.TYContentViewGeter() {

		@Override
		public View getView(int position) {
			// Stays null for any position outside 0..2.
			RelativeLayout v = null;

			if (position == INDEX_MY_SUBSCRIBE) {
				// The first request for page 0 also refreshes it and records its view. Later
				// visits are recorded by the tab listener.
				if (mViewSubscribe == null) {
					mViewSubscribe = new ViewMySubscribe(mCtx);
					mViewSubscribe.init();
					mViewSubscribe.setOnRefreshOverListener(mOnSubscribeRefreshOver);
					mViewSubscribe.refresh();
					trackEvent(0);
				}
				v = mViewSubscribe;
			} else if (position == INDEX_MY_COLLECTION) {
				if (mViewCollection == null) {
					mViewCollection = new ViewMyCollection(mCtx);
				}
				v = mViewCollection;
			} else if (position == INDEX_OFFLINE_VIDEOS) {
				if (mViewOfflineVideos == null) {
					mViewOfflineVideos = new ViewOfflineVideos(mCtx);
				}
				v = mViewOfflineVideos;
			}

			return v;
		}

		@Override
		public int getCount() {
			return VIEW_COUNT;
		}
	};

	public ViewMyBaike(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
	}

	public ViewMyBaike(Context context) {
		super(context);
		mCtx = context;
	}

	/**
	 * Flags are recounted only after init, because mTabView is set there. Pages that already exist
	 * are refreshed. Offline videos are not refreshed here.
	 */
	public void onResume() {
		if (mIsInited) {
			refreshUnreadFlag();
		}

		if (mViewSubscribe != null) {
			mViewSubscribe.init();
			mViewSubscribe.refresh();
		}
		if (mViewCollection != null) {
			mViewCollection.init();
			mViewCollection.refresh();
		}
	}

	public void init() {
		// Guard makes repeated init calls do nothing. The layout is inflated once.
		if (!mIsInited) {
			LayoutInflater.from(mCtx).inflate(R.layout.view_mybaike, this, true);

			mTabView = (TabView)findViewById(R.id.view_tab);

			mTabView.setNoScroll(true);
			String[] strTabs = getResources().getStringArray(R.array.my_baike_array);
			mTabView.initTabs(strTabs);

			mTabView.setAdapter(new TYContentPageAdapter(mTYContentViewGeter));
			mTabView.setOnTabSelectListener(mOnTabSelectListener);
			
			mIsInited = true;
		}
	}
	
	/**
	 * The listener is cleared first, so a refresh that finishes later no longer touches flags.
	 */
	public void destroy() {
		if (mViewSubscribe != null) {
			mViewSubscribe.setOnRefreshOverListener(null);
			mViewSubscribe.destroy();
		}
		if (mViewCollection != null) {
			mViewCollection.destroy();
		}
	}

	public void selected() {
		// Needs init to have run, because mTabView is null before it.
		selectItem(mTabView.getCurrentItem());
	}

	private void refreshOfflineVideos() {
        // Works on a copy of the manager's strategy video list.
        List<VideoDlndInfo> listVideos = new ArrayList<VideoDlndInfo>(VideoDlndManager.getInstance().getVideoListStrategy());
        if (mViewOfflineVideos != null) {
        	mViewOfflineVideos.refreshView(listVideos);
        }
        
    	// Showing the page marks offline videos as seen and clears their dot.
    	TianyuConfig.setOfflineVideoStrategyIsNewest(true);
		mTabView.showUnreadFlag(INDEX_OFFLINE_VIDEOS, false);
		MainActivity.sendRefreshUnreadflagEvent();
	}

	private void refreshUnreadFlag() {
		// My interest flag
		if (!TianyuConfig.getMysubscribeIsNewest() && LoginInfo.getInstance().isLoginSuccess()) {
			mTabView.showUnreadFlag(INDEX_MY_SUBSCRIBE, true);
		} else {
			mTabView.showUnreadFlag(INDEX_MY_SUBSCRIBE, false);
		}

		// offline videos flag
		if (TianyuConfig.getOfflineVideoStragegyIsNewest()) {
			mTabView.showUnreadFlag(INDEX_OFFLINE_VIDEOS, false);
		} else {
			mTabView.showUnreadFlag(INDEX_OFFLINE_VIDEOS, true);
		}

		MainActivity.sendRefreshUnreadflagEvent();
	}

	TabView.OnTabSelectListener mOnTabSelectListener = new TabView.OnTabSelectListener() {

		public void onTabSelect(int position) {
			selectItem(position);
			trackEvent(position);
		}
	};

	private void selectItem(int position) {
		// Flags are recounted first. The offline branch then clears its own dot again after
		// refreshing.
		refreshUnreadFlag();

		if (position == INDEX_OFFLINE_VIDEOS) {
			if (mViewOfflineVideos != null) {
				mViewOfflineVideos.init();
				refreshOfflineVideos();
			}
		} else if (position == INDEX_MY_SUBSCRIBE) {
			if (mViewSubscribe != null) {
				mViewSubscribe.init();
				mViewSubscribe.refresh();
			}
		} else if (position == INDEX_MY_COLLECTION) {
			if (mViewCollection != null) {
				mViewCollection.init();
				mViewCollection.refresh();
			}
		}
	}

	private void trackEvent(int position) {
		switch (position) {
		case 0:
			SystemContext.getInstance().trackEvent("bk_merss_uv");
			break;
		case 1:
			SystemContext.getInstance().trackEvent("bk_mefav_uv");
			break;
		case 2:
			SystemContext.getInstance().trackEvent("bk_mevideo_uv");
			break;
		default:
			break;
		}
	}
}
