/*
 * Shows one toolbox category as a title over a grid of tool icons, each with an optional badge.
 * The constructor inflates view_toolbox_sort, binds the title and grid with ButterKnife, and
 * attaches a ToolboxAdapter that reads mToolboxItem. refreshView replaces that shared item and
 * notifies the adapter, so the grid count, cell contents and tap lookups all follow the current
 * item. A tap maps the grid position to the ToolboxInfo at the same index and passes it to
 * OnItemClickListener if one is set.
 */
package com.netease.pangu.tysite.view.views.toolbox;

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
import com.netease.pangu.tysite.global.GlideImageLoader;
import com.netease.pangu.tysite.po.ToolboxInfo;
import com.netease.pangu.tysite.po.ToolboxItem;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.view.widget.ExpendHeightGridView;

public class ViewToolboxSort extends LinearLayout {
	
	public static interface OnItemClickListener {
		public void onItemClick(ToolboxInfo toolboxInfo);
	}

    Context mContext;
    @BindView(R.id.tv_category)
	TextView mTvCategory;
    @BindView(R.id.grid_view)
	ExpendHeightGridView mGridView;
    ToolboxAdapter mAdapter;
    /**
     * Placeholder until refreshView; the adapter and the click handler always read whichever item
     * is current.
     */
    ToolboxItem mToolboxItem = new ToolboxItem();
    OnItemClickListener mOnItemClickListener;
    
    public ViewToolboxSort(Context context) {
		super(context);
		init(context);
	}
    
    public ViewToolboxSort(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
    
    public ViewToolboxSort(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
    
    private void init(Context context) {
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_toolbox_sort, this, true);
        // Must follow the inflate, since the bound views come from that layout.
        ButterKnife.bind(this);
      
		mAdapter = new ToolboxAdapter();
		mGridView.setAdapter(mAdapter);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnItemClickListener != null) {
	                // The position indexes the list directly, which matches because getCount is
	                // that list's size.
	                mOnItemClickListener.onItemClick(mToolboxItem.getToolboxs().get(position));
                }
            }
		});
    }
    
    public void refreshView(ToolboxItem toolboxItem) {
    	// The passed item is kept by reference, and the title is set before the grid is notified.
    	mToolboxItem = toolboxItem;
    	mTvCategory.setText(mToolboxItem.getCategory());
    	mAdapter.notifyDataSetChanged();
    }
    
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    	mOnItemClickListener = onItemClickListener;
    }
    
    private class ToolboxAdapter extends BaseAdapter {
		@Override
        public int getCount() {
        	return mToolboxItem.getToolboxs().size();
        }

        @Override
        public Object getItem(int position) {
        	// Returns the position, not the ToolboxInfo.
        	return position;
        }

        @Override
        public long getItemId(int position) {
	        return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder viewHolder;
        	// A recycled cell brings back the holder stored in its tag, so the lookups are not
        	// repeated.
        	if (convertView != null) {
        		viewHolder = (ViewHolder) convertView.getTag();
        	} else {
        		convertView = LayoutInflater.from(mContext).inflate(R.layout.view_toolbox_item, parent, false);
        		viewHolder = new ViewHolder(convertView);
        		convertView.setTag(viewHolder);
        	}
        	
        	ToolboxInfo toolboxInfo = mToolboxItem.getToolboxs().get(position);
			// Icon priority: a non-blank URL loads a circular image with the default as
			// placeholder, then a non-zero resource id, then the default icon.
			if (!StringUtil.isBlank(toolboxInfo.getImgUrl())) {
				GlideImageLoader.getInstance().displayCircle(mContext, toolboxInfo.getImgUrl(), viewHolder.ivToolIcon,
				        R.drawable.toolbox_icon_default, true);
			} else if (toolboxInfo.getIconResId() != 0) {
				viewHolder.ivToolIcon.setImageResource(toolboxInfo.iconResId);
			} else {
				viewHolder.ivToolIcon.setImageResource(R.drawable.toolbox_icon_default);
			}
        	viewHolder.tvToolName.setText(toolboxInfo.getName());
        	
    		// Flags 1, 2 and 3 pick a badge; any other value makes it INVISIBLE, so a recycled
    		// cell drops its old badge but keeps its space.
    		switch (toolboxInfo.getNewsFlag()) {
			case 1:
				viewHolder.ivFlag.setImageResource(R.drawable.flag_new_item);
				viewHolder.ivFlag.setVisibility(View.VISIBLE);
				break;
			case 2:
				viewHolder.ivFlag.setImageResource(R.drawable.flag_hot);
				viewHolder.ivFlag.setVisibility(View.VISIBLE);
				break;
			case 3:
				viewHolder.ivFlag.setImageResource(R.drawable.flag_news);
				viewHolder.ivFlag.setVisibility(View.VISIBLE);
				break;
			default:
				viewHolder.ivFlag.setVisibility(View.INVISIBLE);
				break;
			}
	        
	        return convertView;
        }
        
    }
    
    /**
     * Fields are filled by ButterKnife.bind in the constructor through the generated binding.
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
