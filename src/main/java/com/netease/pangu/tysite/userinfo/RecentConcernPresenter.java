/*
 * Keeps the recent-concern screen's tabs in step with its fragments: each of the TAB_COUNT tabs
 * has one content fragment and, made only when needed, one empty-state fragment, all added through
 * the view under tags that end in the tab index. start must run first so fragments the
 * FragmentManager already holds are found by tag and reused. switchTab and onLoadSuccess then
 * create missing fragments lazily and show one fragment for the chosen tab while hiding the rest.
 * Once stop clears the view, the create and show steps return without doing anything.
 */
package com.netease.pangu.tysite.userinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.po.roles.RoleInfo;

/**
 * “查看特别关注”的presenter
 */

class RecentConcernPresenter implements RecentConcernContract.Presenter{
    private RecentConcernContract.View mView;
    private FragmentManager mFragmentManager;

    /**
     * Both arrays are indexed by tab index, 0 to TAB_COUNT-1, and a null slot means that kind of
     * fragment has not been created yet for that tab.
     */
    private AbstractRecentConcernFragment mContentFragments[]=new AbstractRecentConcernFragment[RecentConcernContract.TAB_COUNT];
    private RecentConcernEmptyFragment mEmptyFragments[]=new RecentConcernEmptyFragment[RecentConcernContract.TAB_COUNT];

    /**
     * A tag is the prefix plus the tab index, so tab 2's content fragment is
     * "tag_content_fragment_prefix_2"; start looks fragments up with these same tags.
     */
    private String TAG_CONTENT_FRAGMENT_PREFIX="tag_content_fragment_prefix_";
    private String TAG_EMPTY_FRAGMENT_PREFIX="tag_empty_fragment_prefix_";

    RecentConcernPresenter(RecentConcernContract.View view, FragmentManager fragmentManager){
        mView=view;
        mFragmentManager=fragmentManager;
    }

    /**
     * 连接Presenter的时候，首先要先获取所有的Fragment
     * 1.这里获得的是四种tab下面的content fragment和empty fragment
     * 2.现实的时候去显示tab 0对应的fragment，所以需要默认将index设置为0，得到一个fragment
     * 3.这里注意的是，如果进入这个界面的处理逻辑有其他方法的话，这里最后调用的方法switchTab(0)需要在那个地方进行，保证切换到了正确的那个tab处
     */
    @Override
    public void start() {

        //1.提前找到那四个fragment,然后再在显示的时候寻找需要显示的那个tab即可
        for(int i=0;i<RecentConcernContract.TAB_COUNT;i++){
            // Looking up by tag reuses fragments the FragmentManager already holds, for example
            // after the activity is recreated, so initContentFragment does not add a second copy.
            mContentFragments[i]= (AbstractRecentConcernFragment) mFragmentManager.findFragmentByTag(TAG_CONTENT_FRAGMENT_PREFIX+i);
            mEmptyFragments[i]=(RecentConcernEmptyFragment) mFragmentManager.findFragmentByTag(TAG_EMPTY_FRAGMENT_PREFIX+i);
        }

        //2.显示第一次这个页面时看到的tab 0对应的fragment
        switchTab(RecentConcernContract.INDEX_FRIEND);
    }

    @Override
    public void stop() {
        mView=null;
    }


    @Override
    public void switchTab(int index) {
        initContentFragment(index);

        // The content fragment reports whether its load came back empty; if it did, the
        // empty-state fragment is created if needed and shown in its place.
        if(mContentFragments[index].isLoadEmpty()){
            initEmptyFragment(index);
            showEmptyFragment(index);
        }else{
            showContentFragment(index);
        }
    }

    @Override
    public void onLoadSuccess(int followType, boolean isEmpty) {
        // Only an empty result changes what is shown; a non-empty load leaves the current fragment
        // visible.
        int index= RecentConcernContract.concernTypeToIndex(followType);
        if(isEmpty){
            initEmptyFragment(index);
            showEmptyFragment(index);
        }
    }

    private void initContentFragment(int index){
        if(mView==null){
            return;
        }
        if(mContentFragments[index]==null){
            // The friends tab is built from the current main role's gbid, sex and server name, and
            // with no role it gets "", -1 and "" instead.
            if(index==RecentConcernContract.INDEX_FRIEND){
                RoleInfo roleInfo= SystemEnvirment.getCurrentMainRole();
                if(roleInfo==null){
                    mContentFragments[index]= RecentFriendsFragment.instantiate("",-1,"");
                }else{
                    mContentFragments[index]= RecentFriendsFragment.instantiate(roleInfo.getGbId(),roleInfo.getSex(),roleInfo.getServerName());
                }
            }else{
                mContentFragments[index]=new RecentConcernListFragment();
            }

            //初始化每个fragment的关注类型
            initFragmentRecentConcernType(mContentFragments[index],RecentConcernContract.indexToConcernType(index));

            mView.addFragment(mContentFragments[index],TAG_CONTENT_FRAGMENT_PREFIX+index);
        }
    }


    private void initEmptyFragment(int index){
        if(mEmptyFragments[index]==null && mView!=null){
            mEmptyFragments[index]=new RecentConcernEmptyFragment();
            //初始化每个fragment的关注类型
            initFragmentRecentConcernType(mEmptyFragments[index],RecentConcernContract.indexToConcernType(index));
            mView.addFragment(mEmptyFragments[index],TAG_EMPTY_FRAGMENT_PREFIX+index);
        }
    }

    private void initFragmentRecentConcernType(Fragment fragment,int type){
        if(fragment==null){
            return;
        }
        // Any arguments set before this call are kept and the type is added to them, so values
        // given at creation are not lost.
        Bundle bundle=fragment.getArguments();
        if(bundle==null){
            bundle=new Bundle();
        }
        bundle.putInt("tag_recent_concern_type",type);
        fragment.setArguments(bundle);
    }


    private void showContentFragment(int index){
        if(mView==null){
            return;
        }
        // All empty fragments are hidden and, of the content fragments, only the one at index is
        // shown.
        for(int j=0;j<RecentConcernContract.TAB_COUNT;j++){
            mView.hideFragment(mEmptyFragments[j]);
            if(j==index){
                mView.showFragment(mContentFragments[j]);
            }else {
                mView.hideFragment(mContentFragments[j]);
            }
        }
    }

    private void showEmptyFragment(int index){
        if(mView==null){
            return;
        }
        for(int j=0;j<RecentConcernContract.TAB_COUNT;j++){
            mView.hideFragment(mContentFragments[j]);
            if(j==index){
                mView.showFragment(mEmptyFragments[j]);
            }else {
                mView.hideFragment(mEmptyFragments[j]);
            }
        }
    }
}
