/*
 * Turns a list of NewsInfo items into list rows of two kinds: picture-type news uses a three-image
 * layout, and everything else uses a single-image layout. getItemViewType picks the kind for each
 * position. getView forwards to the static getNewsView, which inflates a layout only when no
 * recycled view is given, stores the new holder under R.id.tag_holder and then has that holder
 * fill the row. The holders use views bound by ButterKnife and load images through
 * GlideImageLoader.
 */
package com.netease.pangu.tysite.news.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.ViewHolder;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.utils.UIUtil;

import java.util.List;

public class NewsInfoAdapter extends BaseAdapter {

    private static final String KEY_CONTENT_VIEW = "key_content_view";
    /**
     * Type ids must stay within 0..TYPE_COUNT-1, because the list keeps one recycle pool per type
     * and uses the type as its index.
     */
    private static final int TYPE_COUNT = 2;
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_MULTI = 1;

    private Context mContext;
    private List<NewsInfo> mNewsInfoList;
    /**
     * When true, normal rows show the author and collection count in place of the time; the flag
     * is handed to each NormalViewHolder when it is inflated.
     */
    private boolean mNeedCollection;

    public NewsInfoAdapter(Context context, List<NewsInfo> newsInfoList, boolean needCollection) {
        mContext = context;
        mNewsInfoList = newsInfoList;
        mNeedCollection = needCollection;
    }

    @Override
    public int getCount() {
        return mNewsInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNewsInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions, null entries and every non-picture type all fall back to
        // TYPE_NORMAL, so a bad index yields a type rather than an exception.
        if (position >= 0 && position < mNewsInfoList.size() && mNewsInfoList.get(position) != null && mNewsInfoList.get(position).getNewsType() == NewsInfo.NewsType.NEWSTYPE_PIC) {
            return TYPE_MULTI;
        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public int getViewTypeCount() {
        // With two types the list only passes getView a recycled row of the same type, so within
        // this adapter a picture row is never reused as a normal row.
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The multi flag comes from getItemViewType, so the layout picked here matches the recycle
        // pool that convertView came from.
        return getNewsView(parent, convertView, mContext, mNewsInfoList.get(position), mNeedCollection, getItemViewType(position) == TYPE_MULTI);
    }

    public static View getNewsView(ViewGroup parent, View convertView, Context context, NewsInfo newsInfo, boolean needCollection, boolean isMultiItem) {
        // A layout is inflated only for a fresh row; a recycled convertView keeps its layout and
        // holder, and the flags below no longer decide anything for it.
        if (convertView == null) {
            // The news type is checked again here, so isMultiItem alone cannot produce a
            // multi-picture row for non-picture or null news.
            if (isMultiItem && newsInfo != null && newsInfo.getNewsType() == NewsInfo.NewsType.NEWSTYPE_PIC) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_news_multipic_listitem, parent, false);
                convertView.setTag(R.id.tag_holder, new MultiViewHolder(convertView));
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_news_listitem, parent, false);
                convertView.setTag(R.id.tag_holder, new NormalViewHolder(convertView, needCollection));
            }
        }

        // A recycled view whose tag is not a NewsViewHolder is returned unchanged and unfilled.
        if (convertView.getTag(R.id.tag_holder) != null && convertView.getTag(R.id.tag_holder) instanceof NewsViewHolder) {
            NewsViewHolder holder = (NewsViewHolder) convertView.getTag(R.id.tag_holder);
            holder.fillView(newsInfo);
        }

        return convertView;
    }

    /**
     * Passes a null parent and isMultiItem false, so a freshly inflated row always uses the normal
     * layout; a recycled multi-picture row passed in is still filled through its own holder.
     */
    public static View getNewsView(View convertView, Context context, NewsInfo newsInfo, boolean needCollection) {
        return getNewsView(null, convertView, context, newsInfo, needCollection, false);
    }

    static abstract class NewsViewHolder extends ViewHolder<NewsInfo> {
        NewsViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    static class NormalViewHolder extends NewsViewHolder {
        @BindView(R.id.iv_image)
        ImageView ivImageVideoDraw;
        @BindView(R.id.iv_video_music_icon)
        ImageView ivVideoMusicIcon;
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_praise_count)
        TextView tvPraiseCount;
        @BindView(R.id.iv_collection)
        ImageView ivCollectionIcon;
        @BindView(R.id.tv_collection_count)
        TextView tvCollectionCount;
        @BindView(R.id.tv_author)
        TextView tvAuthor;

        /**
         * Fixed at construction, so a recycled row keeps the collection mode it was inflated with.
         */
        private boolean needCollection;

        NormalViewHolder(@NonNull View itemView, boolean needCollection) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.needCollection = needCollection;
        }

        @Override
        public void fillView(NewsInfo data) {
            // Each branch sets all four visibilities, so a recycled row never keeps the other
            // mode's arrangement.
            if (needCollection) {
                tvAuthor.setVisibility(View.VISIBLE);
                tvCollectionCount.setVisibility(View.VISIBLE);
                ivCollectionIcon.setVisibility(View.VISIBLE);
                tvTime.setVisibility(View.GONE);
            } else {
                tvAuthor.setVisibility(View.GONE);
                tvCollectionCount.setVisibility(View.GONE);
                ivCollectionIcon.setVisibility(View.GONE);
                tvTime.setVisibility(View.VISIBLE);
            }
            tvTitle.setText(data.getTitle());
            tvAuthor.setText(data.getRecommendAuthor());
            // Counts are wrapped in parentheses; for example, a praise count of 12 shows as
            // "(12)".
            tvPraiseCount.setText(String.format("(%s)", data.getPraiseCount()));
            tvCollectionCount.setText(String.format("(%s)", data.getCollectionCount()));

            //load news pic
            String newsImageUrl = data.getImageUrl();
            GlideImageLoader.getInstance().display(itemView.getContext(), newsImageUrl, ivImageVideoDraw, R.drawable.newspic_default_videodraw, true);
            // Only the first whitespace-separated token of the time is shown. An all-whitespace
            // time splits to an empty array, so the guard skips setText and the view keeps its
            // previous text.
            String[] timeArray = data.getTime().split("\\s+");
            if (timeArray.length > 0) {
                tvTime.setText(timeArray[0]);
            }

            // Video news shows the video icon and sets the title again with three leading spaces,
            // replacing the text set above; other types hide the icon.
            if (data.getNewsType() == NewsInfo.NewsType.NEWSTYPE_VIDEO) {
                ivVideoMusicIcon.setVisibility(View.VISIBLE);
                ivVideoMusicIcon.setBackgroundResource(R.drawable.icon_video);
                tvTitle.setText("   " + data.getTitle());
            } else {
                ivVideoMusicIcon.setVisibility(View.GONE);
                tvTitle.setText(data.getTitle());
            }
        }
    }


    static class MultiViewHolder extends NewsViewHolder {
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.iv_pic0)
        ImageView ivPic0;
        @BindView(R.id.iv_pic1)
        ImageView ivPic1;
        @BindView(R.id.iv_pic2)
        ImageView ivPic2;
        @BindView(R.id.tv_praise_count)
        TextView tvPraiseCount;
        @BindView(R.id.tv_time)
        TextView tvTime;

        MultiViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void fillView(NewsInfo data) {
            // A null item returns at once, leaving the recycled row showing whatever it held
            // before.
            if (data == null) {
                return;
            }
            tvTitle.setText(data.getTitle());
            tvPraiseCount.setText(String.format("(%s)", data.getPraiseCount()));
            String[] timeArray = data.getTime().split("\\s+");
            if (timeArray.length > 0) {
                tvTime.setText(timeArray[0]);
            }
            GlideImageLoader.getInstance().display(itemView.getContext(), data.getImageUrl(), ivPic0, R.drawable.default_newspic_three_mode, true);
            List<String> picList = data.getMultiPicsList();
            // Resetting the second and third pictures first keeps a recycled row from showing the
            // previous item's images when this item has fewer.
            ivPic1.setImageResource(R.drawable.default_newspic_three_mode);
            ivPic2.setImageResource(R.drawable.default_newspic_three_mode);
            // With no extra pictures the method returns before resize, so the image sizes stay as
            // they were.
            if (picList == null || picList.size() == 0) {
                return;
            }
            resize();
            // The first list entry goes to ivPic1 and the second to ivPic2, since ivPic0 already
            // holds the main image; with three or more entries, everything after the second is
            // ignored.
            for (int i = 0; i < picList.size(); i++) {
                if (i == 0) {
                    GlideImageLoader.getInstance().display(itemView.getContext(), picList.get(i), ivPic1, R.drawable.default_newspic_three_mode, true);
                } else if (i == 1) {
                    GlideImageLoader.getInstance().display(itemView.getContext(), picList.get(i), ivPic2, R.drawable.default_newspic_three_mode, true);
                } else {
                    break;
                }
            }
        }

        /**
         * Splits the screen width, minus the item's left and right padding and two dividers,
         * evenly among the three images using integer division.
         */
        private void resize() {
            int w = (SystemContext.getInstance().getSystemMetric().widthPixels
                    - UIUtil.getDimenPixel(R.dimen.news_item_padding_left) - UIUtil.getDimenPixel(R.dimen.news_item_padding_right)
                    - 2 * UIUtil.getDimenPixel(R.dimen.news_three_mode_divide))
                    / 3;
            // height-to-width ratio of the three-picture layout
            int h = (int) (w * 0.5898617511520737);
            // For example, a width of 1080 px with 30 px paddings and 15 px dividers gives w =
            // (1080 - 60 - 30) / 3 = 330 and h = (int) (330 * 0.5898617511520737) = 194.
            ivPic0.getLayoutParams().width = w;
            ivPic0.getLayoutParams().height = h;
            ivPic1.getLayoutParams().width = w;
            ivPic1.getLayoutParams().height = h;
            ivPic2.getLayoutParams().width = w;
            ivPic2.getLayoutParams().height = h;
        }
    }
}
