/*
 * Shows one category of toolbox entries as a title above a grid whose cells each show an icon, a
 * name and an optional badge. refreshView swaps in a ToolboxItem and tells ToolboxAdapter to
 * redraw, and the adapter reads that item's list on every call, so the grid mirrors the last item
 * passed. Grid taps are mapped back to the ToolboxInfo at the tapped position and forwarded to the
 * listener set through setOnItemClickListener.
 */
package com.netease.pangu.tysite.toolbox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.toolbox.model.ToolboxInfo;
import com.netease.pangu.tysite.toolbox.model.ToolboxItem;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.widget.ExpendHeightGridView;

/**
 * Description: 工具箱内容，单个按类别排序的网格布局view<br>
 */

public class ViewToolboxSort extends LinearLayout {

    @BindView(R.id.tv_category)
    TextView mTvCategory;
    @BindView(R.id.grid_view)
    ExpendHeightGridView mGridView;

    /**
     * The item the grid and the click handler both read; refreshView replaces the reference rather
     * than copying into it.
     */
    ToolboxItem mToolboxItem = new ToolboxItem();

    ToolboxAdapter mAdapter;
    Context mContext;

    OnItemClickListener mOnItemClickListener;

    public ViewToolboxSort(Context context) {
        super(context);
        init(context);
    }

    public ViewToolboxSort(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewToolboxSort(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout is inflated into this view and bound before the grid is touched, because
     * mGridView stays null until ButterKnife.bind fills it.
     */
    private void init(final Context context){
        mContext = context;
        setOrientation(VERTICAL);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.view_toolbox_sort, this, true);
        ButterKnife.bind(this);

        mAdapter = new ToolboxAdapter();
        mGridView.setAdapter(mAdapter);
        AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The listener is optional, so taps are dropped when none is set; position i
                // indexes the same list the adapter drew that cell from.
                if (mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(mToolboxItem.getToolboxs().get(i));
                }
            }
        };
        mGridView.setOnItemClickListener(onItemListener);

    }

    /**
     * The caller's object is kept by reference and the adapter is only notified, so the new title
     * and cells appear on the next redraw.
     */
    public void refreshView(ToolboxItem toolboxItem){
        mToolboxItem = toolboxItem;
        mTvCategory.setText(mToolboxItem.getCategory());
        mAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }


    public interface OnItemClickListener{
        void onItemClick(ToolboxInfo toolboxInfo);
    }

    private class ToolboxAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mToolboxItem.getToolboxs().size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A recycled cell already carries its holder in the tag; a new cell is inflated
            // against the grid for its layout params without attaching it, and its holder is
            // stored in the tag for later reuse.
            if (view != null) {
                viewHolder = (ViewHolder) view.getTag();
            } else {

                view = LayoutInflater.from(mContext).inflate(R.layout.view_toolbox_item, viewGroup, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            }
            ToolboxInfo toolboxInfo = mToolboxItem.getToolboxs().get(i);
            // Icon precedence: a non-blank URL loads remotely with the default drawable as
            // placeholder, else a non-zero resource id is used, else the default. Every branch
            // sets an image so a recycled cell never keeps the previous entry's icon.
            if (!StringUtil.isBlank(toolboxInfo.getImgUrl())) {
                GlideImageLoader.getInstance().display(mContext, toolboxInfo.getImgUrl(),
                        viewHolder.ivToolIcon, R.drawable.toolbox_icon_default, true);
            } else if (toolboxInfo.getIconResId() != 0) {
                viewHolder.ivToolIcon.setImageResource(toolboxInfo.getIconResId());
            } else {
                viewHolder.ivToolIcon.setImageResource(R.drawable.toolbox_icon_default);
            }
            viewHolder.tvToolName.setText(toolboxInfo.getName());
            // Each branch sets both image and visibility, so a recycled cell cannot keep an old
            // badge. Unknown flags use INVISIBLE rather than GONE, keeping the badge's space so
            // cells stay the same size.
            switch (toolboxInfo.getNewsFlag()) {
                case ToolboxInfo.NEWSFLAG_NEW:
                    viewHolder.ivFlag.setImageResource(R.drawable.flag_new_item);
                    viewHolder.ivFlag.setVisibility(VISIBLE);
                    break;
                case ToolboxInfo.NEWSFLAG_HOT:
                    viewHolder.ivFlag.setImageResource(R.drawable.flag_hot);
                    viewHolder.ivFlag.setVisibility(VISIBLE);
                    break;
                case ToolboxInfo.NEWSFLAG_UPDATE:
                    viewHolder.ivFlag.setImageResource(R.drawable.flag_news);
                    viewHolder.ivFlag.setVisibility(VISIBLE);
                    break;
                default:
                    viewHolder.ivFlag.setVisibility(INVISIBLE);
            }


            return view;
        }
    }
    /**
     * Holds the three views of one grid cell, filled by ButterKnife through
     * ViewToolboxSort$ViewHolder_ViewBinding when constructed.
     */
    class ViewHolder {
        @BindView(R.id.iv_toolicon)
        ImageView ivToolIcon;
        @BindView(R.id.tv_toolname)
        TextView tvToolName;
        @BindView(R.id.iv_flag)
        ImageView ivFlag;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
