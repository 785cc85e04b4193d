/*
 * Placeholder shown when a recent-concern tab has nothing to list. It reads the concern type from
 * its arguments and sets a tip and a button label that match that type. The button opens the Yuka
 * theme screen for RECENTCONCERN_TYPE_YUKAXIU and OuyuActivity for every other type.
 */
package com.netease.pangu.tysite.mvp.recentconcern;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.view.activity.OuyuActivity;
import com.netease.pangu.tysite.view.activity.yukashow.YukaThemeActivity;
import com.netease.pangu.tysite.view.fragment.BaseFragment;

/**
 * <p> 最近关注为空界面
 */

public class RecentConcernEmptyFragment extends BaseFragment {
    @BindView(R.id.tv_tips)
    TextView mTvTips;
    @BindView(R.id.tv_start)
    TextView mTvStart;

    int mRecentConcernType;
    RecentConcernContract.Presenter mPresenter;
    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (mRecentConcernType) {
                case RecentConcernContract.RECENTCONCERN_TYPE_YUKAXIU:{
                    YukaThemeActivity.callMe(RecentConcernEmptyFragment.this.getActivity());
                    break;
                }
                default: {
                    UIUtil.startActivity(RecentConcernEmptyFragment.this.getActivity(), OuyuActivity.class);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold TAG_RECENT_CONCERN_TYPE: getArguments returns null if none were
        // set, and a missing key reads as 0, which matches no type.
        mRecentConcernType = getArguments().getInt(RecentConcernContract.TAG_RECENT_CONCERN_TYPE);
        // Taken from the activity's static field, so it is null if the activity has not run init
        // yet.
        mPresenter = RecentConcernActivity.getPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recent_concern_empty, container, false);
        // Binds the two TextViews from the inflated root v; onActivityCreated uses them, and it
        // runs after this method.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTvStart.setOnClickListener(mOnClick);
        // Types 4 and 5 share the same tip, and any other value keeps the layout's own texts.
        switch (mRecentConcernType) {
            case RecentConcernContract.RECENTCONCERN_TYPE_YUKAXIU:{
                mTvTips.setText(R.string.pcenter_recent_concern_tips_no_yuka);
                mTvStart.setText(R.string.pcenter_recent_concern_btn_tips_yuka);
                break;
            }
            case RecentConcernContract.RECENTCONCERN_TYPE_FRIEND:{
                mTvTips.setText(R.string.pcenter_recent_concern_tips_no_friend);
                mTvStart.setText(R.string.pcenter_recent_concern_btn_tips_ouyu);
                break;
            }
            case RecentConcernContract.RECENTCONCERN_TYPE_APPSEDUCE:
            case RecentConcernContract.RECENTCONCERN_TYPE_MESSAGEBOARD:{
                mTvTips.setText(R.string.pcenter_recent_concern_tips_no_appseduce);
                mTvStart.setText(R.string.pcenter_recent_concern_btn_tips_ouyu);
            }
        }
    }

}
