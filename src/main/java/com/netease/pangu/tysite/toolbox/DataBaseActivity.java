/*
 * Builds its content in code: a ViewWebInfo page, marked as the database page, fills a
 * LinearLayout that becomes the content view. The action bar is set up next and the page is
 * selected last. A back tap closes the activity, while a fling returns false, so the gesture is
 * not treated as a close.
 */
package com.netease.pangu.tysite.toolbox;

import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.common.view.ViewWebInfo;

public class DataBaseActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewWebInfo viewDB = ViewWebInfo.create(this, "https://wiki.example/wap/index.html", null);
		viewDB.setIsDatabasePage(true);
		LinearLayout content = new LinearLayout(this);
		// -1 for both width and height is MATCH_PARENT, so the page fills the layout.
		content.addView(viewDB, -1, -1);
		// on KitKat, push the content below the system bars
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
        	// Only API level 19 exactly gets top padding of system_total_height; every other
        	// version gets none.
        	content.setPadding(0, getResources().getDimensionPixelSize(R.dimen.system_total_height), 0, 0);
        }
		setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		initActionBar(R.string.toolbox_toolname_database, new int[] {}, new int[] {});

		// The page is selected only after it is attached and the action bar is set up.
		viewDB.selected();
	}

	@Override
	protected void onActionBarBackClick() {
		finish();
	}

	@Override
	protected boolean onFlingFinish() {
		return false;
	}

}
