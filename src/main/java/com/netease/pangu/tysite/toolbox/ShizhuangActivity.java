/*
 * Shows a full-screen news list for the "clothes" category, with LIMIT passed as its item count,
 * under an action bar with no action buttons. The list is created and initialized in onCreate,
 * then either refreshed or only selected, depending on an intent flag. It is selected again on
 * every resume and destroyed when the activity finishes, whether by back press or by fling.
 */
package com.netease.pangu.tysite.toolbox;

import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.news.view.ViewNewsList;

public class ShizhuangActivity extends ActionBarActivity {
	/**
	 * 获取的新闻条数
	 */
	private static final int LIMIT = 20;

	private ViewNewsList mViewList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(R.string.toolbox_toolname_shizhuang, new int[0], new int[0]);

		mViewList = ViewNewsList.create(this, "clothes", null, false, false,
				true, LIMIT);
		LinearLayout layout = new LinearLayout(this);
		layout.addView(mViewList, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			layout.setPadding(
					0,
					getResources().getDimensionPixelSize(
							R.dimen.system_total_height), 0, 0);
		}
		setContentView(layout);
		mViewList.init();
		// The flag defaults to true, so a launch without it refreshes the content.
		if (getIntent().getBooleanExtra("IS_FIRST_ENTER", true)) {
			mViewList.refreshContent();
		} else {
			mViewList.selected();
		}
	}

	@Override
	protected void onActionBarBackClick() {
		finish();
	}

	@Override
	protected boolean onFlingFinish() {
		finish();
		return true;
	}

	@Override
	public void finish() {
		mViewList.destroy();
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mViewList.selected();
	}
}
