/*
 * Provides a two-column news list for one column by filling in the hooks of ViewNewsListDouble. It
 * fetches pages of 20 items and keeps a running copy of everything loaded, whose size serves as
 * the offset for the next page. Each row is inflated from view_yld_line, with left and right item
 * views. The public static helpers size a row's images and bind one NewsInfo to an item view. They
 * need no instance, and the two init variants differ only in the margin dimensions used to compute
 * column width.
 */
package com.netease.pangu.tysite.news.view;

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
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.news.model.NewsInfoListItem;
import com.netease.pangu.tysite.news.service.NewsInfoService;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewYLD extends ViewNewsListDouble{
    private String mColumnName;
    private Context mCtx;
    private List<NewsInfo> mListNews = new ArrayList<>();
    /**
     * Page size sent with each request, as a string.
     */
    private static final int LIMIT = 20;

    public ViewYLD(Context ctx, String columnName) {
        super(ctx, columnName, false, true, true);
        mColumnName = columnName;
        mCtx = ctx;
    }

    @Override
    NewsInfoListItem getNewsListByNetwork() {
        // The first page always starts at offset "0".
        NewsInfoListItem newsInfoListItem = NewsInfoService.getInstance().getNewsInfoList(mColumnName, LIMIT + "", "0");
        // The first page passes true, true here, while getMoreNewsListByNetwork passes true,
        // false.
        NewsInfoService.getInstance().resetNewsInfoListItemByIds(newsInfoListItem, true, true);
        if(newsInfoListItem != null && newsInfoListItem.getNewsList() != null){
            // A successful first-page load replaces the running copy, so the paging offset
            // restarts from the new result.
            mListNews.clear();
            mListNews.addAll(newsInfoListItem.getNewsList());
        }
        return newsInfoListItem;
    }

    @Override
    NewsInfoListItem getMoreNewsListByNetwork() {
        // The offset is the count already loaded; e.g. after one full page of 20, the next request
        // asks for 20 items starting at "20".
        NewsInfoListItem newsInfoListItem = NewsInfoService.getInstance().getNewsInfoList(mColumnName, LIMIT + "", mListNews.size() + "");
        NewsInfoService.getInstance().resetNewsInfoListItemByIds(newsInfoListItem, true, false);
        // After a null or empty-list response, mListNews stays unchanged, so the next attempt
        // reuses the same offset.
        if(newsInfoListItem != null && newsInfoListItem.getNewsList() != null){
            mListNews.addAll(newsInfoListItem.getNewsList());
        }
        return newsInfoListItem;
    }

    /**
     * True only for the draw, picture and video news types.
     */
    private boolean isPicType(NewsInfo ni) {
        return ni.getNewsType() == NewsInfo.NewsType.NEWSTYPE_DRAW ||
                ni.getNewsType() == NewsInfo.NewsType.NEWSTYPE_PIC ||
                ni.getNewsType() == NewsInfo.NewsType.NEWSTYPE_VIDEO;
    }

    @Override
    void onRefreshSuccess() {

    }

    @Override
    View inflateView() {
        // Inflated with no parent, so the caller's list attaches the row.
        View view = LayoutInflater.from(mCtx).inflate(R.layout.view_yld_line, null);
        initYLDView(view);
        return view;
    }

    @Override
    View getLeftView(View v) {
        return v.findViewById(R.id.view_yld0);
    }

    @Override
    View getRightView(View v) {
        return v.findViewById(R.id.view_yld1);
    }

    @Override
    void initItemView(View v, NewsInfo ni, boolean showAuthor) {
        // Passes false, so the browse count uses the labelled format and not the bracket-only one.
        refreshYLDItemView(mCtx, v, ni, false);
    }

    /**
     * Hides both label groups until refreshYLDItemView binds an item and shows them again.
     */
    public static void initYLDView(View view){
        DisplayMetrics dm = SystemContext.getInstance().getSystemMetric();

        ImageView ivImage0 = (ImageView) view.findViewById(R.id.view_yld0).findViewById(R.id.iv_image);
        ImageView ivImage1 = (ImageView) view.findViewById(R.id.view_yld1).findViewById(R.id.iv_image);
        ViewGroup vgLabel0 = (ViewGroup) view.findViewById(R.id.view_yld0).findViewById(R.id.vg_tongren_label);
        ViewGroup vgLabel1 = (ViewGroup) view.findViewById(R.id.view_yld1).findViewById(R.id.vg_tongren_label);
        vgLabel0.setVisibility(View.INVISIBLE);
        vgLabel1.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams lp0 = (RelativeLayout.LayoutParams) ivImage0.getLayoutParams();
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) ivImage1.getLayoutParams();
        // Column width is (screen width minus two outer margins minus the centre gap) / 2, in
        // integer division; image height is 0.765625 of it, e.g. 400 px wide gives 306 px high
        // after truncation.
        int width = (dm.widthPixels - UIUtil.getDimenPixel(R.dimen.tongren_margin) * 2 - UIUtil.getDimenPixel(R.dimen.tongren_item_margin)) / 2;
        lp0.height = (int)(0.765625 * width);
        lp1.height = (int)(0.765625 * width);
    }

    public static void initHomePageYLDView(View view){
        DisplayMetrics dm = SystemContext.getInstance().getSystemMetric();

        ImageView ivImage0 = (ImageView) view.findViewById(R.id.view_yld0).findViewById(R.id.iv_image);
        ImageView ivImage1 = (ImageView) view.findViewById(R.id.view_yld1).findViewById(R.id.iv_image);
        ViewGroup vgLabel0 = (ViewGroup) view.findViewById(R.id.view_yld0).findViewById(R.id.vg_tongren_label);
        ViewGroup vgLabel1 = (ViewGroup) view.findViewById(R.id.view_yld1).findViewById(R.id.vg_tongren_label);
        vgLabel0.setVisibility(View.INVISIBLE);
        vgLabel1.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams lp0 = (RelativeLayout.LayoutParams) ivImage0.getLayoutParams();
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) ivImage1.getLayoutParams();
        // Same sizing as initYLDView, but using the home-page margin and gap dimensions.
        int width = (dm.widthPixels - UIUtil.getDimenPixel(R.dimen.homepage_margin_left_right) * 2 - UIUtil.getDimenPixel(R.dimen.homepage_tongren_beauty_margin)) / 2;
        lp0.height = (int)(0.765625 * width);
        lp1.height = (int)(0.765625 * width);
    }

    /**
     * A null ni hides the whole item view; beigger chooses the bracket-only browse-count format in
     * place of the labelled one.
     */
    public static void refreshYLDItemView(Context ctx, View view, NewsInfo ni, boolean beigger){
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        TextView browserCount = (TextView) view.findViewById(R.id.tv_browser_count);
        TextView author = (TextView) view.findViewById(R.id.tv_author);
        ImageView image = (ImageView) view.findViewById(R.id.iv_image);
        TextView label = (TextView) view.findViewById(R.id.tv_tongren_label);
        ViewGroup vgLabel0 = (ViewGroup) view.findViewById(R.id.vg_tongren_label);
        // The label group is made visible before the null check, undoing the hiding done by the
        // init helpers.
        vgLabel0.setVisibility(View.VISIBLE);

        if(ni == null) {
            view.setVisibility(View.INVISIBLE);
            return;
        } else {
            view.setVisibility(View.VISIBLE);
        }
        GlideImageLoader.getInstance().display(ctx, ni.getImageUrl(), image, R.drawable.default_home_tongren, true);

        title.setText(ni.getTitle());
        if(beigger){
            browserCount.setText(String.format("（%s）", StringUtil.formatCount(ni.getBrowserCount())));
        } else {
            browserCount.setText(String.format("浏览(%s)", StringUtil.formatCount(ni.getBrowserCount())));
        }
        author.setText(ni.getRecommendAuthor());
        label.setText(NewsConstants.getTongrenColumnNameByKindShortName(ni.getKindShortName()));
    }
}
