/*
 * Shows a news column as rows of two square image cards, and keeps the items loaded so far in
 * mListNews. The overrides getNewsListByNetwork and getMoreNewsListByNetwork fetch the first page
 * and later pages from NewsInfoService. Later pages use the number of items already held as their
 * offset. inflateView builds a row, getLeftView and getRightView pick its two cells, and
 * initItemView fills each cell through refreshBeautyView. After a non-null first-page load or a
 * refresh success, the top item's id is stored in TianyuConfig for the matching column, and
 * MainActivity recomputes unread flags. The static helpers size and fill the same card layout from
 * outside this list, and initBeautyViewHomePage uses home-page dimensions for that.
 */
package com.netease.pangu.tysite.news.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.news.model.NewsInfoListItem;
import com.netease.pangu.tysite.news.service.NewsInfoService;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻-女神列表
 *
 */
public class ViewBeautyNews extends ViewNewsListDouble {

	/**
	 * Page size sent as the limit string on every load.
	 */
	private static final int LIMIT = 20;

	private Context mCtx;
	private String mColumnName;

	/**
	 * Cleared on a first-page load and appended on each further load, so its size is the offset
	 * for the next page.
	 */
	private List<NewsInfo> mListNews = new ArrayList<NewsInfo>();

	public ViewBeautyNews(Context ctx, String column) {
		super(ctx, column, false, true, false);
		mCtx = ctx;
		mColumnName = column;
	}

	@Override
	NewsInfoListItem getNewsListByNetwork() {

		// Always requests the first page, with limit "20" and offset "0".
		NewsInfoListItem item = NewsInfoService.getInstance()
				.getNewsListByKind(mColumnName, LIMIT+"","0");

		NewsInfoService.getInstance().resetNewsInfoListItemByIds(item, false, false);

		// A null item or a null list leaves mListNews and the stored newest id untouched, and the
		// null item is still returned.
		if (item != null && item.getNewsList() != null) {

			mListNews.clear();
			mListNews.addAll(item.getNewsList());

			// An empty page stores "-1" as the newest id instead of keeping the previous one.
			String newes = "-1";
			if (mListNews.size() != 0) {
				newes = mListNews.get(0).getNewsId();
			}

			// Only these three column names have newest-id settings. Any other column skips this
			// step but still refreshes unread flags below.
			if (StringUtil.equals(mColumnName, "女神团")) {
				TianyuConfig.setNewsNvshenNewsid(newes);
				TianyuConfig.setNewsNvshenIsNewest(true);
			} else if (StringUtil.equals(mColumnName, "男神团")) {
				TianyuConfig.setNewsNanshenNewsid(newes);
				TianyuConfig.setNewsNanshenIsNewest(true);
			} else if (StringUtil.equals(mColumnName, "玩家采访")) {
				TianyuConfig.setNewsCaifangNewsid(newes);
				TianyuConfig.setNewsCaifangIsNewest(true);
			}

			MainActivity.refreshUnreadFlagByLocal();
		}

		return item;
	}

	@Override
	NewsInfoListItem getMoreNewsListByNetwork() {

		// The offset is the count already held. After one full page of 20 it sends "20"; after a
		// short first page of 15 it sends "15".
		NewsInfoListItem item = NewsInfoService.getInstance()
				.getNewsListByKind(mColumnName, LIMIT+"", mListNews.size() + "");

		NewsInfoService.getInstance().resetNewsInfoListItemByIds(item, false, false);

		if (item != null && item.getNewsList() != null) {
			mListNews.addAll(item.getNewsList());
		}

		return item;

	}

	@Override
	View inflateView() {
		// Inflated without a parent, then both image cells are resized to squares before the row
		// is returned.
		View v = LayoutInflater.from(mCtx).inflate(R.layout.view_nvshen_line,
				null);
		initBeautyView(v);
		return v;
	}

	@Override
	View getLeftView(View targetView) {
		return targetView.findViewById(R.id.vg_nvshen_1);
	}

	@Override
	View getRightView(View targetView) {
		return targetView.findViewById(R.id.vg_nvshen_2);
	}

	/**
	 * The Holder is cached in the view tag under R.id.holder, but every child view is looked up
	 * again on each call, so its fields always match the view passed in.
	 */
	private static Holder getOrCreateHolder(View view) {
		Holder holder = (Holder) view.getTag(R.id.holder);
		if (holder == null) {
			holder = new Holder();
			view.setTag(R.id.holder, holder);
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
	void initItemView(View targetView, NewsInfo ni, boolean needAdditionalSpace) {
		// needAdditionalSpace is ignored here, and the false flag selects the "喜欢(n)" praise
		// label.
		refreshBeautyView(mCtx, targetView, ni, false);
	}

	/**
	 * Makes both image cells square so that two fit across the screen. For example, width 1080,
	 * padding 30 and space 20 give (1080 - 60 - 20) / 2 = 500 px tall.
	 */
	public static void initBeautyView(View v) {

		ImageView ivImage1 = (ImageView) v.findViewById(R.id.vg_nvshen_1)
				.findViewById(R.id.iv_image);
		ImageView ivImage2 = (ImageView) v.findViewById(R.id.vg_nvshen_2)
				.findViewById(R.id.iv_image);

		int screenWidth = SystemContext.getInstance().getSystemMetric().widthPixels;
		int padding = UIUtil
				.getDimenPixel(R.dimen.nvshen_padding_left_right);
		int space = UIUtil.getDimenPixel(R.dimen.nvshen_item_margin);

		int width = (screenWidth - padding * 2 - space) / 2;
		int height = width;

		ivImage1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		ivImage2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
	}

	/**
	 * Same square sizing as initBeautyView but with home-page margin and spacing, e.g. width 1080,
	 * margin 24 and space 12 give (1080 - 48 - 12) / 2 = 510 px tall.
	 */
	public static void initBeautyViewHomePage(View v) {

		ImageView ivImage1 = (ImageView) v.findViewById(R.id.vg_nvshen_1)
				.findViewById(R.id.iv_image);
		ImageView ivImage2 = (ImageView) v.findViewById(R.id.vg_nvshen_2)
				.findViewById(R.id.iv_image);

		int width = SystemContext.getInstance().getSystemMetric().widthPixels;
		int padding = UIUtil
				.getDimenPixel(R.dimen.homepage_margin_left_right);
		int space = UIUtil.getDimenPixel(R.dimen.homepage_tongren_beauty_margin);
		int imageWidth = (width - padding * 2 - space) / 2;
		int imageHeight = imageWidth;

		ivImage1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight));
		ivImage2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight));
	}

	public static void refreshBeautyView(Context context, View v, NewsInfo ni,
			boolean needPraiseCountInBracket) {
		Holder holder = getOrCreateHolder(v);
		// newsInfo is set even when ni is null, so a reused cell for an empty slot no longer
		// refers to its old item.
		holder.newsInfo = ni;
		if (ni == null) {
			// INVISIBLE rather than GONE keeps the empty cell's space in the row layout.
			v.setVisibility(View.INVISIBLE);
		} else {

			v.setVisibility(View.VISIBLE);

			GlideImageLoader.getInstance().display(context, ni.getImageUrl(),
					holder.ivImage, R.drawable.default_yuka_show, true);

			// Only music and video items show a type badge. Every other type hides it with GONE,
			// so the badge takes no space.
			if(ni.getNewsType()==NewsInfo.NewsType.NEWSTYPE_MUSIC){
				holder.ivType.setVisibility(View.VISIBLE);
				holder.ivType.setImageResource(R.drawable.icon_music);
			}else if(ni.getNewsType()==NewsInfo.NewsType.NEWSTYPE_VIDEO){
				holder.ivType.setVisibility(View.VISIBLE);
				holder.ivType.setImageResource(R.drawable.icon_video);
			}else{
				holder.ivType.setVisibility(View.GONE);
			}


			// An opinion of "1" shows the selected praise icon, and any other value shows the
			// plain one.
			if (StringUtil.equals(ni.getOpinion(), "1")) {
				holder.ivPraise.setImageResource(R.drawable.nvshen_praise_selected_yellow);
			} else {
				holder.ivPraise.setImageResource(R.drawable.nvshen_praise);
			}

			holder.tvTitle.setText(ni.getOtherTitle());
			holder.tvShortTitle.setText(ni.getShortTitle());
			holder.tvSubTitle.setText(ni.getSubTitle());

			// A praise count of 12 shows as "（12）" with full-width brackets when requested,
			// otherwise as "喜欢(12)".
			if (needPraiseCountInBracket) {
				holder.tvPraiseCount.setText("（" + ni.getPraiseCount() + "）");
			} else {
				holder.tvPraiseCount.setText("喜欢(" + ni.getPraiseCount() + ")");
			}
		}
	}

	@Override
	void onRefreshSuccess() {
		// Repeats the first-page bookkeeping from mListNews, but matches the column
		// case-insensitively. If the last first-page load returned null, mListNews still holds the
		// earlier items, so their top id is stored.
		String newes = "-1";
		if (mListNews.size() != 0) {
			newes = mListNews.get(0).getNewsId();
		}

		if (StringUtil.equalsIgnoreCase("女神团", mColumnName)) {
			TianyuConfig.setNewsNvshenIsNewest(true);
			TianyuConfig.setNewsNvshenNewsid(newes);
		}else if (StringUtil.equalsIgnoreCase("男神团", mColumnName)) {
			TianyuConfig.setNewsNanshenIsNewest(true);
			TianyuConfig.setNewsNanshenNewsid(newes);
		}else if (StringUtil.equalsIgnoreCase("玩家采访", mColumnName)) {
			TianyuConfig.setNewsCaifangIsNewest(true);
			TianyuConfig.setNewsCaifangNewsid(newes);
		}

		MainActivity.refreshUnreadFlagByLocal();
	}
	
	

	/**
	 * Child views of one card plus the item the card currently shows.
	 */
	public static class Holder {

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
