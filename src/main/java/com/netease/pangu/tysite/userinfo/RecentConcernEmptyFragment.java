/*
 * Shows a placeholder for a recent concern list with no entries, with a tip text and a start
 * button chosen by the concern type code in its arguments. The type is read in onCreate, the views
 * are bound in onCreateView, and onActivityCreated sets the texts and the click listener once the
 * views exist. The button opens the theme screen for RECENTCONCERN_TYPE_YUKAXIU and OuyuActivity
 * for every other code.
 */
package com.netease.pangu.tysite.userinfo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.BaseFragment;
import com.netease.pangu.tysite.ouyu.OuyuActivity;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.yukaxiu.YukaThemeActivity;

public class RecentConcernEmptyFragment extends BaseFragment {
    RecentConcernContract.Presenter mPresenter;

    @BindView(R.id.tv_tips)
    TextView mTvTips;
    @BindView(R.id.tv_start)
    TextView mTvStart;

    int mRecentConcernType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created; a missing key reads as 0, which
        // matches no case below, so the layout's default texts stay and the button opens
        // OuyuActivity.
        mRecentConcernType = getArguments().getInt(RecentConcernContract.TAG_RECENT_CONCERN_TYPE);
        // Taken from the activity's static field, so it is null if that activity has already been
        // destroyed.
        mPresenter = RecentConcernActivity.getPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_concern_empty, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mTvStart.setOnClickListener(mOnClick);

        // APPSEDUCE and MESSAGEBOARD share one tip text, and every listed type except YUKAXIU gets
        // the same button label.
        switch (mRecentConcernType){
            case RecentConcernContract.RECENTCONCERN_TYPE_FRIEND:
                mTvTips.setText(R.string.pcenter_recent_concern_tips_no_friend);
                mTvStart.setText(R.string.pcenter_recent_concern_btn_tips_ouyu);
                break;
            case RecentConcernContract.RECENTCONCERN_TYPE_YUKAXIU:
                mTvTips.setText(R.string.pcenter_recent_concern_tips_no_yuka);
                mTvStart.setText(R.string.pcenter_recent_concern_btn_tips_yuka);
                break;
            case RecentConcernContract.RECENTCONCERN_TYPE_APPSEDUCE:
            case RecentConcernContract.RECENTCONCERN_TYPE_MESSAGEBOARD:
                mTvTips.setText(R.string.pcenter_recent_concern_tips_no_appseduce);
                mTvStart.setText(R.string.pcenter_recent_concern_btn_tips_ouyu);
                break;
        }
    }

    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only RECENTCONCERN_TYPE_YUKAXIU leads to the theme screen; any other code, unknown
            // ones included, opens OuyuActivity.
            switch (mRecentConcernType){
                case RecentConcernContract.RECENTCONCERN_TYPE_YUKAXIU:
                    YukaThemeActivity.callMe(getActivity());
                    break;
                default:
                    UIUtil.startActivity(getActivity(), OuyuActivity.class);
                    break;
            }
        }
    };
}
