/*
 * Shows one news column as a two-column list on top of ViewNewsListDouble, loading pages of 20
 * items from NewsInfoService. mListNews keeps every item loaded so far, and its size is the offset
 * for the next page. Each row inflates a two-slot layout, which initYLDView sizes. initItemView
 * fills each slot through refreshYLDItemView. Those static helpers, and initHomePageYLDView, take
 * any view that has the same slot ids, so other screens can size and fill the same item layout.
 */
package com.netease.pangu.tysite.view.views.news;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.constant.NewsConstants;
import com.netease.pangu.tysite.global.GlideImageLoader;
import com.netease.pangu.tysite.po.NewsInfo;
import com.netease.pangu.tysite.po.NewsInfoListItem;
import com.netease.pangu.tysite.service.http.NewsInfoService;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewYLD extends ViewNewsListDouble {

	/**
	 * Page size sent to the service as a string.
	 */
	private static final int LIMIT = 20;
	private List<NewsInfo> mListNews = new ArrayList<NewsInfo>();
	private String mColumnName;
	private Context mCtx;
	
	public ViewYLD(Context context, String columnName) {
		super(context, columnName, false, true, true);
        mColumnName = columnName;
        mCtx = context;
	}

	@Override
	NewsInfoListItem getNewsListByNetwork() {
		// The first page always starts at offset "0". mListNews is replaced only when the response
		// has a list, so a failed load keeps the earlier items and the next offset.
		NewsInfoListItem list = NewsInfoService.getInstance().getNewsInfoList(mColumnName, ""+LIMIT, "0");
		NewsInfoService.getInstance().resetNewsInfoListItemByIds(list, true, true);
        
        if (list != null && list.getNewsList() != null) {
        	mListNews.clear();
        	mListNews.addAll(list.getNewsList());
        }
        return list;
	}

	@Override
	NewsInfoListItem getMoreNewsListByNetwork() {
		// The offset is the number of items already held. For example, after two full pages it is
		// "40". The new items are appended so the next call moves on again.
		NewsInfoListItem list = NewsInfoService.getInstance().getNewsInfoList(mColumnName, ""+LIMIT, mListNews.size()+"");
        NewsInfoService.getInstance().resetNewsInfoListItemByIds(list, true, false);
        
        if (list != null && list.getNewsList() != null) {
        	mListNews.addAll(list.getNewsList());
        }
        return list;
	}
	
	private boolean isPicType(NewsInfo newsInfo) {
		return newsInfo.getNewsType() == NewsInfo.NewsType.NEWSTYPE_DRAW
				|| newsInfo.getNewsType() == NewsInfo.NewsType.NEWSTYPE_PIC
				|| newsInfo.getNewsType() == NewsInfo.NewsType.NEWSTYPE_VIDEO;
	}

	@Override
	View inflateView() {
		LayoutInflater inflater = LayoutInflater.from(mCtx);
		// Inflated with no parent. The image heights are then set directly on the layout params of
		// both slots.
		View view = inflater.inflate(R.layout.view_yld_line, null);
		initYLDView(view);
		
		return view;
	}

	@Override
	View getLeftView(View contentView) {
		return contentView.findViewById(R.id.view_yld0);
	}

	@Override
	View getRightView(View contentView) {
		return contentView.findViewById(R.id.view_yld1);
	}

	@Override
	void initItemView(View itemView, NewsInfo newsInfo, boolean isFirst) {
		// The list always uses the labelled count format, not the parentheses one.
		refreshYLDItemView(mCtx, itemView, newsInfo, false);
	}

	/**
	 * Hides both label groups and sets both image heights. Each image is half of the screen width,
	 * less two tongren margins and one item gap.
	 */
	public static void initYLDView(View view) {
        DisplayMetrics dm = SystemContext.getInstance().getSystemMetric();
        ImageView ivLeft = (ImageView) view.findViewById(R.id.view_yld0).findViewById(R.id.iv_image);
        ImageView ivRight = (ImageView) view.findViewById(R.id.view_yld1).findViewById(R.id.iv_image);
        ViewGroup vgLabelLeft = (ViewGroup) view.findViewById(R.id.view_yld0).findViewById(R.id.vg_tongren_label);
        ViewGroup vgLabelRight = (ViewGroup) view.findViewById(R.id.view_yld1).findViewById(R.id.vg_tongren_label);
        
        vgLabelLeft.setVisibility(View.INVISIBLE);
        vgLabelRight.setVisibility(View.INVISIBLE);
        
        RelativeLayout.LayoutParams lpLeft= (RelativeLayout.LayoutParams) ivLeft.getLayoutParams();
        RelativeLayout.LayoutParams lpRight= (RelativeLayout.LayoutParams) ivRight.getLayoutParams();
        
		int width = (dm.widthPixels - UIUtil.getDimenPixel(R.dimen.tongren_margin)*2 - UIUtil.getDimenPixel(R.dimen.tongren_item_margin))/2;
		// Integer arithmetic: width is multiplied by 98 before dividing by 128, so the result
		// truncates. For example, width 500 gives 49000/128 = 382.
		lpLeft.height = (int) (width * 98/128);
		lpRight.height = (int) (width * 98/128);
	}
	
	/**
	 * Same sizing as initYLDView, but it uses the home page side margins and gap.
	 */
	public static void initHomePageYLDView(View view) {
        DisplayMetrics dm = SystemContext.getInstance().getSystemMetric();
        ImageView ivLeft = (ImageView) view.findViewById(R.id.view_yld0).findViewById(R.id.iv_image);
        ImageView ivRight = (ImageView) view.findViewById(R.id.view_yld1).findViewById(R.id.iv_image);
        ViewGroup vgLabelLeft = (ViewGroup) view.findViewById(R.id.view_yld0).findViewById(R.id.vg_tongren_label);
        ViewGroup vgLabelRight = (ViewGroup) view.findViewById(R.id.view_yld1).findViewById(R.id.vg_tongren_label);
        
        vgLabelLeft.setVisibility(View.INVISIBLE);
        vgLabelRight.setVisibility(View.INVISIBLE);
        
        RelativeLayout.LayoutParams lpLeft= (RelativeLayout.LayoutParams) ivLeft.getLayoutParams();
        RelativeLayout.LayoutParams lpRight= (RelativeLayout.LayoutParams) ivRight.getLayoutParams();
        
		int width = (dm.widthPixels - UIUtil.getDimenPixel(R.dimen.homepage_margin_left_right)*2 - UIUtil.getDimenPixel(R.dimen.homepage_tongren_beauty_margin))/2;
		lpLeft.height = (int) (width * 98/128);
		lpRight.height = (int) (width * 98/128);
	}
	
	/**
	 * The label group is made visible before the null check, so labels hidden by the init helpers
	 * show once a slot is bound. A null item hides the whole slot and leaves its old text and
	 * image in place. parentheses chooses full-width brackets around the count with no prefix,
	 * instead of the labelled form.
	 */
	public static void refreshYLDItemView(Context ctx, View view, NewsInfo newsInfo, boolean parentheses) {
		TextView titleView = (TextView) view.findViewById(R.id.tv_title);
		TextView browserCount = (TextView) view.findViewById(R.id.tv_browser_count);
		TextView sourceView = (TextView) view.findViewById(R.id.tv_author);
		ImageView imgView = (ImageView) view.findViewById(R.id.iv_image);
		TextView tongRenLabel = (TextView) view.findViewById(R.id.tv_tongren_label);
		ViewGroup vgLabel = (ViewGroup) view.findViewById(R.id.vg_tongren_label);
		vgLabel.setVisibility(View.VISIBLE);

		if (newsInfo == null) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
			GlideImageLoader.getInstance().display(ctx, newsInfo.getImageUrl(), imgView, R.drawable.default_home_tongren, true);
			titleView.setText(newsInfo.getTitle());
			if (parentheses) {
				browserCount.setText("（"
						+ StringUtil.formatCount(newsInfo.getBrowserCount()) + "）");
			} else {
				browserCount.setText("浏览("
						+ StringUtil.formatCount(newsInfo.getBrowserCount()) + ")");
			}
			sourceView.setText(newsInfo.getRecommendAuthor());
			tongRenLabel.setText(NewsConstants.getTongrenColumnNameByKindShortName(newsInfo.getKindShortName()));
		}
	}

	/**
	 * Nothing else needs to run after a successful load, because mListNews is already updated in
	 * the fetch methods.
	 */
	@Override
	void onRefreshSuccess() {
		
	}
}
