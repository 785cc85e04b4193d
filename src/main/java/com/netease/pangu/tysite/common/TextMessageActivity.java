/*
 * Shows a message whose title and body come from intent extras under the two public keys. A
 * missing title becomes an empty action bar title, and missing content leaves the layout's default
 * text. Both the back button and a fling gesture close the screen.
 */
package com.netease.pangu.tysite.common;

import android.os.Bundle;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;

public class TextMessageActivity extends ActionBarActivity {
	

	public static final String TEXTMSG_TAG_TITLE = "textmsg_tag_title";
	public static final String TEXTMSG_TAG_CONTENT = "textmsg_tag_content";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_message);
		String title = getIntent().getStringExtra(TEXTMSG_TAG_TITLE);
		// The empty arrays mean no extra action bar buttons.
		initActionBar(title == null ? "" : title, new int[0], new int[0]);
		TextView textView = (TextView) findViewById(R.id.tv_message);
		String msg = getIntent().getStringExtra(TEXTMSG_TAG_CONTENT);
		if (msg != null) {
			textView.setText(msg);
		}
	}

	@Override
	protected void onActionBarBackClick() {
		super.onActionBarBackClick();
		finish();
	}

	@Override
	protected boolean onFlingFinish() {
		// Sends the fling through the same back path, so both gestures end in finish.
		onActionBarBackClick();
		return true;
	}

}
