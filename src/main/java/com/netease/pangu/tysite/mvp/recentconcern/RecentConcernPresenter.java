/*
 * Runs four tabs, each with a content fragment and an optional empty-state fragment, and keeps
 * them in two arrays indexed 0 to 3. start picks up fragments already held by the FragmentManager
 * under their tags and then opens tab 0. switchTab and onLoadSuccess create fragments only when
 * needed, add them through the view, and then show one fragment while hiding the rest. After stop
 * clears the view, none of the methods may be called, since each one that adds, shows or hides
 * uses mView.
 */
package com.netease.pangu.tysite.mvp.recentconcern;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.po.roles.RoleInfo;

public class RecentConcernPresenter implements RecentConcernContract.Presenter {
    /**
     * A prefix plus the tab index forms the tag used both to add a fragment and to find it in
     * start, so changing a prefix stops earlier fragments from being found.
     */
    private String TAG_CONTENT_FRAGMENT_PREFIX = "tag_content_fragment_prefix_";
    private String TAG_EMPTY_FRAGMENT_PREFIX = "tag_empty_fragment_prefix_";
    /**
     * A slot stays null until its fragment is found by tag or created for that tab.
     */
    AbstractRecentConcernFragment[] mContentFragments = new AbstractRecentConcernFragment[4];
    RecentConcernEmptyFragment[] mEmptyFragments = new RecentConcernEmptyFragment[4];
    private Context mContext;
    private RecentConcernContract.View mView;
    private FragmentManager mFragmentManager;

    public RecentConcernPresenter(Context context, RecentConcernContract.View view, FragmentManager fragmentManager){
        mContext = context;
        mView = view;
        mFragmentManager = fragmentManager;
    }

    @Override
    public void start() {
        for(int i = 0 ; i < 4 ; ++i){
            // findFragmentByTag gives null for a tab whose fragment was never added, which leaves
            // the slot null so it is created later.
            mContentFragments[i] = (AbstractRecentConcernFragment)mFragmentManager.findFragmentByTag(TAG_CONTENT_FRAGMENT_PREFIX + i);
            mEmptyFragments[i] = (RecentConcernEmptyFragment)mFragmentManager.findFragmentByTag(TAG_EMPTY_FRAGMENT_PREFIX + i);
        }

        switchTab(0);
    }

    @Override
    public void stop() {
        mContext = null;
        mView = null;
    }

    @Override
    public void switchTab(int index) {
        initContentFragment(index);
        // Creating the content fragment first means this slot is never null when it is read.
        if(mContentFragments[index].isLoadEmpty()){
            initEmptyFragment(index);
            showEmptyFragment(index);
        }else {
            showContentFragment(index);
        }
    }

    @Override
    public void onLoadSuccess(int type, boolean empty) {
        int index = RecentConcernContract.concernTypeToIndex(type);
        // A non-empty result changes nothing, so the content fragment stays visible.
        if(empty){
            initEmptyFragment(index);
            showEmptyFragment(index);
        }
    }

    private void initContentFragment(int index){
        if(mContentFragments[index] == null){
            // Tab 0 holds the friends list for the current main role; with no role it is built
            // from "", -1 and "".
            if(index == 0){
                RoleInfo roleInfo = SystemEnvirment.getCurrentMainRole();
                if(roleInfo == null){
                    mContentFragments[index] = RecentFriendsFragment.instantiate("", -1, "");
                }else {
                    mContentFragments[index] = RecentFriendsFragment.instantiate(roleInfo.getGbId(), roleInfo.getSex(), roleInfo.getServerName());
                }
            }else {
                mContentFragments[index] = new RecentConcernListFragment();
            }

            // Tags each fragment with its concern type, mapped from the tab index, so it knows
            // which list it shows.
            initFragmentRecentConcernType(mContentFragments[index], RecentConcernContract.indexToConcernType(index));

            mView.addFragment(mContentFragments[index], TAG_CONTENT_FRAGMENT_PREFIX + index);
        }
    }

    private void initEmptyFragment(int index){
        if(mEmptyFragments[index] == null){
            mEmptyFragments[index] = new RecentConcernEmptyFragment();

            initFragmentRecentConcernType(mEmptyFragments[index], RecentConcernContract.indexToConcernType(index));

            mView.addFragment(mEmptyFragments[index], TAG_EMPTY_FRAGMENT_PREFIX + index);
        }
    }

    /**
     * An existing Bundle is reused, so arguments set by instantiate are kept and only the type key
     * is added.
     */
    private void initFragmentRecentConcernType(Fragment fragment, int concernType){
        if(fragment != null){
            Bundle bundle = fragment.getArguments();
            if(bundle == null){
                bundle = new Bundle();
            }

            bundle.putInt("tag_recent_concern_type", concernType);
            fragment.setArguments(bundle);
        }
    }

    private void showContentFragment(int selectedIndex){
        for(int i = 0 ; i  < 4 ; ++i){
            // Slots for tabs never opened may still be null when they are passed here.
            mView.hideFragment(mEmptyFragments[i]);
            if(i != selectedIndex){
                mView.hideFragment(mContentFragments[i]);
            }else {
                mView.showFragment(mContentFragments[i]);
            }
        }
    }

    private void showEmptyFragment(int selectedIndex){
        for(int i = 0 ; i  < 4 ; ++i){
            // All content fragments are hidden, and only the selected tab's empty fragment is
            // shown.
            mView.hideFragment(mContentFragments[i]);
            if(i != selectedIndex){
                mView.hideFragment(mEmptyFragments[i]);
            }else {
                mView.showFragment(mEmptyFragments[i]);
            }
        }
    }
}
