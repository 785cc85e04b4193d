/*
 * Shows an external link by wrapping the url, title and subtitle from the launch intent in a fresh
 * NewsInfo and handing it to a ViewNewsInfo in link mode. start builds that intent. onPause and
 * onResume forward to StatAgent, so analytics sessions follow the screen's visibility.
 */
package com.netease.pangu.tysite.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.analytics.StatAgent;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.channel.ChannelUtil;
import com.netease.pangu.tysite.po.NewsInfo;
import com.netease.pangu.tysite.view.views.ViewNewsInfo;

public class NewslinkWebActivity extends BaseActivity2 {

    private ViewNewsInfo newsView;
    private String url;
    private String title;
    private String subtitle;
    private boolean autoLoad = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Initialised in onCreate, before onResume first forwards to StatAgent.getInstance().
		StatAgent.init(this, "YOUR_APP_KEY", ChannelUtil.getChannel(this), "Download");
        setContentView(R.layout.activity_newslink_web);
        loadNews();
    }

	private void loadNews() {
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		subtitle = getIntent().getStringExtra("subtitle");
		newsView = (ViewNewsInfo) findViewById(R.id.view_newsinfo);
		newsView.setNewsType(ViewNewsInfo.NewsType.NEWS_LINK);

		NewsInfo info = new NewsInfo();
		info.setNewsUrl(url);
		info.setTitle(title);
		info.setSubTitle(subtitle);

		// showNewsInfo is bracketed by prepareShow and completeShow. Missing extras reach the
		// NewsInfo as null.
		newsView.prepareShow();
		newsView.showNewsInfo(info, 0, "", "", null);
		newsView.completeShow();
	}

    @Override
    protected void onPause() {
        super.onPause();
        StatAgent.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatAgent.getInstance().onResume();
    }

    public static void start(Context ctx, String url, String title, String subtitle){
        Intent intent = new Intent(ctx, NewslinkWebActivity.class);
		// The class named in the intent already picks the target, so this action string does not
		// affect which activity opens.
		intent.setAction("WebActivity.SHOW");
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("subtitle", subtitle);
        ctx.startActivity(intent);
    }
}
