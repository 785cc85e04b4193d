package com.netease.pangu.tysite.view.views.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.global.ImageLoaderManager;
import com.netease.pangu.tysite.po.NewsInfo;
import com.netease.pangu.tysite.po.NewsInfoListItem;
import com.netease.pangu.tysite.service.TianyuConfig;
import com.netease.pangu.tysite.service.http.NewsInfoService;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.view.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 采访 or 女神团
 * 
 */
public class ViewCaiFangOrGirl extends ViewNewsListDouble {
	private static final int LIMIT = 20;
	private String mColumnName;
	private List<NewsInfo> mListNews = new ArrayList<NewsInfo>();
	private Context mCtx;

	public ViewCaiFangOrGirl(Context ctx, String columnName) {
		super(ctx, columnName, false, true);
		mCtx = ctx;
		mColumnName = columnName;
	}

	@Override
	NewsInfoListItem getNewsListByNewwork() {
		NewsInfoListItem item = NewsInfoService.getInstance().getNewsListByKind(mColumnName, "" + LIMIT, "" + 0);
		NewsInfoService.getInstance().resetNewsInfoListItemByIds(item, false, false);
		if (item != null && item.getNewsList() != null) {
			mListNews.clear();
			mListNews.addAll(item.getNewsList());
			String newestId = null;
			if (mListNews.size() != 0) {
				newestId = mListNews.get(0).getNewsId();
			} else {
				newestId = "-1";// 列表为空时用默认值
			}
			
			if(StringUtil.equals(mColumnName, "女神团")){
				TianyuConfig.setNewsNvshenNewsid(newestId);
				TianyuConfig.setNewsNvshenIsNewest(true);				
			}else{
				TianyuConfig.setNewsCaifangNewsid(newestId);
				TianyuConfig.setNewsCaifangIsNewest(true);
			}
			MainActivity.sendRefreshUnreadflagEvent();
		}
		

		return item;
	}

	@Override
	NewsInfoListItem getMoreNewsListBynetwork() {
		NewsInfoListItem item = NewsInfoService.getInstance().getNewsListByKind(mColumnName, "" + LIMIT,
				"" + mListNews.size());
		NewsInfoService.getInstance().resetNewsInfoListItemByIds(item, false, false);
		if (item != null && item.getNewsList() != null) {
			mListNews.addAll(item.getNewsList());
		}

		return item;
	}

	@Override
	View inflateView() {
		View retView = LayoutInflater.from(mCtx).inflate(R.layout.view_nvshen_line, null);
		ImageView left = (ImageView) retView.findViewById(R.id.vg_nvshen_1).findViewById(R.id.iv_image);
		ImageView right = (ImageView) retView.findViewById(R.id.vg_nvshen_2).findViewById(R.id.iv_image);

		int widthSum = SystemContext.getInstance().getSystemMetric().widthPixels;
		int leftRightPadding = mCtx.getResources().getDimensionPixelSize(R.dimen.nvshen_padding_left_right);
		int margin = mCtx.getResources().getDimensionPixelSize(R.dimen.nvshen_item_margin);
		int widthImg = (widthSum - leftRightPadding * 2 - margin) / 2;

		left.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, widthImg));
		right.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, widthImg));

		return retView;
	}

	@Override
	View getLeftView(View view) {
		return view.findViewById(R.id.vg_nvshen_1);
	}

	@Override
	View getRightView(View view) {
		return view.findViewById(R.id.vg_nvshen_2);
	}

	private Holder getOrCreateHolder(View view) {
		Holder holder = (Holder) view.getTag();
		if (holder == null) {
			holder = new Holder();
			view.setTag(holder);
		}

		holder.ivImage = (ImageView) view.findViewById(R.id.iv_image);
		holder.ivType = (ImageView) view.findViewById(R.id.iv_type);
		holder.ivPraise = (ImageView) view.findViewById(R.id.iv_praise);
		holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
		holder.tvShortTitle = (TextView) view.findViewById(R.id.tv_short_title);
		holder.tvSubTitle = (TextView) view.findViewById(R.id.tv_sub_title);
		holder.tvPraiseCount = (TextView) view.findViewById(R.id.tv_praise_count);

		return holder;
	}

	@Override
	void initItemView(View view, NewsInfo ni, boolean isLeft) {
		Holder holder = getOrCreateHolder(view);
		holder.newsInfo = ni;

		if (ni == null) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
			ImageLoaderManager.getInstance().display(ni.getImageUrl(), holder.ivImage, R.drawable.yuka_show_default,
					true);

			if (ni.getNewsType() == NewsInfo.NewsType.NEWSTYPE_MUSIC) {
				holder.ivType.setVisibility(View.VISIBLE);
				holder.ivType.setImageResource(R.drawable.icon_music);
			} else if (ni.getNewsType() == NewsInfo.NewsType.NEWSTYPE_VIDEO) {
				holder.ivType.setVisibility(View.VISIBLE);
				holder.ivType.setImageResource(R.drawable.icon_video);
			} else {
				holder.ivType.setVisibility(View.GONE);
			}

			if (StringUtil.equals(ni.getOpinion(), "1")) {
				holder.ivPraise.setImageResource(R.drawable.nvshen_praise_selected_yellow);
			} else {
				holder.ivPraise.setImageResource(R.drawable.nvshen_praise);
			}

			holder.tvTitle.setText(ni.getOtherTitle());
			holder.tvShortTitle.setText(ni.getShortTitle());
			holder.tvSubTitle.setText(ni.getSubTitle());

			holder.tvPraiseCount.setText("喜欢(" + ni.getPraiseCount() + ")");
		}
	}

	@Override
	void onRefreshSuccess() {
	}

	class Holder {
		ImageView ivImage;
		ImageView ivType;
		ImageView ivPraise;
		TextView tvTitle;
		TextView tvShortTitle;
		TextView tvSubTitle;
		TextView tvPraiseCount;
		NewsInfo newsInfo;
	}
}
