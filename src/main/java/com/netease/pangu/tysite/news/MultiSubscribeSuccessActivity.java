/*
 * Confirmation screen shown after several tags are subscribed at once. It shows the same
 * gold-highlighted tip as the picker and a button that opens MySubscribeActivity.
 */
package com.netease.pangu.tysite.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;

public class MultiSubscribeSuccessActivity  extends ActionBarActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_subscribe_succ);
		initActionBar(R.string.title_first_tagsubscribe, new int[]{}, new int[]{});
		initView();
	}


	@Override
	protected void onActionBarBackClick() {
		super.onActionBarBackClick();
		finish();
	};
	
	@Override
	protected boolean onFlingFinish() {
		// A fling is handled like the back button, so both end in finish().
		onActionBarBackClick();
		return true;
	}
	
	private void initView(){
		TextView tvTips=(TextView)findViewById(R.id.tv_subscribe_tips);	
		Button btnMySubscribe=(Button)findViewById(R.id.btn_mysubscribe);
		
		String tips=getString(R.string.firsttag_tips2);
		String highliText=getString(R.string.firsttag_highlight_tip1);
		SpannableStringBuilder style=new SpannableStringBuilder(tips);
		// Same highlight computation as the picker screen: the gold span covers the highlight text
		// where it first appears in the tip.
		int startPos=tips.indexOf(highliText);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_gold_color)),
				startPos, startPos+highliText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvTips.setText(style);
		
		btnMySubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MultiSubscribeSuccessActivity.this,MySubscribeActivity.class);
				startActivity(intent);
				// Finishing after opening the subscription list keeps this confirmation screen out
				// of the back stack.
				finish();
			}
		});
	}
}
