/*
 * Renders one level-2 group of the game library: a heading with the group's level-2 name and an
 * expanding grid of its level-3 links, which initView fills. Tapping a link opens its NewsInfo
 * inside MainActivity when this view is hosted there, and in NewsWebActivity otherwise. Cells
 * whose level-3 name is "0" are disabled and ignored. The constructors inflate the layout and wire
 * the adapter, so initView can be called right after construction.
 */
package com.netease.pangu.tysite.gameactivites.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.news.model.NewsStationInfo;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.web.NewsWebActivity;
import com.netease.pangu.tysite.widget.ExpendHeightGridView;

import java.util.ArrayList;
import java.util.List;

public class ViewGameLibraryItem extends LinearLayout {
    private Context mCtx;
    private TextView mName;
    private ExpendHeightGridView mExpendGridView;
    private GridViewAdapter mAdapter;
    private int mPositionLevel2;
    private NewsStationInfo mNewsStationInfoTitle;
    List<NewsStationInfo> mListNewsStationInfo = new ArrayList<NewsStationInfo>();

    public ViewGameLibraryItem(Context context) {
        super(context);
        mCtx = context;
        init();
    }

    public ViewGameLibraryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(mCtx).inflate(R.layout.view_game_library_item, this, true);
        mName = (TextView) findViewById(R.id.tv_name);
        mExpendGridView = (ExpendHeightGridView) findViewById(R.id.gv_gameinfos);
        mAdapter = new GridViewAdapter();
        mExpendGridView.setAdapter(mAdapter);
        mExpendGridView.setOnItemClickListener(mOnItemClickListener);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Grid ids equal positions, so the position indexes the current link list directly.
            NewsStationInfo stationInfo = mListNewsStationInfo.get(position);
            // Placeholder links ("0") never open; isEnabled also keeps the grid from treating them
            // as clickable.
            if (!stationInfo.level3Nname.trim().equals("0")) {
                // http通道为空
                if (!HttpUpDownUtil.isNetworkAvailable(mCtx)) {
                    // A toast replaces navigation when the network is down.
                    ToastUtil.showToast(mCtx.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    // Inside MainActivity the news opens through its static showNewsInfo; any
                    // other host launches NewsWebActivity from this context.
                    if (mCtx instanceof MainActivity) {
                        MainActivity.showNewsInfo(stationInfo.newsInfo, false, false, false);
                    } else {
                        NewsWebActivity.show(mCtx, stationInfo.newsInfo, false, false, false);
                    }
                }
             }
        }
    };

    public void initView(int positionLevel2, NewsStationInfo newsStationInfoForTitle,
            List<NewsStationInfo> listNewsStationInfoForGridView) {
        // Stores the list as given, without copying, so later changes to that list appear on the
        // next adapter refresh.
        mPositionLevel2 = positionLevel2;
        mNewsStationInfoTitle = newsStationInfoForTitle;
        mListNewsStationInfo = listNewsStationInfoForGridView;
        mName.setText(newsStationInfoForTitle.level2Nname);
        mAdapter.notifyDataSetChanged();
    }

    private class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListNewsStationInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public boolean isEnabled(int position) {
            // Disabling placeholder cells keeps them in the grid but stops click delivery for
            // them.
            return !mListNewsStationInfo.get(position).level3Nname.trim().equals("0");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(mCtx).inflate(R.layout.view_game_library_link_item, null);
            }
            // A view inflated with a null parent has no layout params, so a fixed height is set on
            // every bind.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
            lp.height = mCtx.getResources().getDimensionPixelSize(R.dimen.gamelibrary_linkitem_height);
            convertView.setLayoutParams(lp);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_margin);
            tvName.setText(mListNewsStationInfo.get(position).shortTitle);
            // The margin icon shows on even positions and hides on odd ones, so positions 0 and 2
            // show it while 1 and 3 don't.
            if (position % 2 == 1) {
                ivIcon.setVisibility(GONE);
            } else {
                ivIcon.setVisibility(VISIBLE);
            }
            return convertView;
        }
    }
}
