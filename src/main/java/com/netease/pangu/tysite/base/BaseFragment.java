/*
 * Keeps every attached fragment in one static list, so a menu selection can be sent to all of them
 * at once. Selection state is kept per instance, and subclasses react through the protected
 * selected and unselected hooks. Attach adds the fragment and detach removes it, so only attached
 * fragments get selection calls. Activity results are also passed to a shared QQ share result
 * handler.
 */
package com.netease.pangu.tysite.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.netease.pangu.tysite.constant.MenuType;
import com.netease.pangu.tysite.utils.ShareUtil;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {
    /**
     * Static registry shared by all instances; add does not check for duplicates, and remove drops
     * only the first match.
     */
    private static List<BaseFragment> mListFragments = new ArrayList<BaseFragment>();
    protected boolean mIsFragmentSelected;
    /**
     * Subclasses set their own type here; UNKNOWN never matches in selected, so such fragments
     * only get unselected calls.
     */
    protected MenuType mMenuType = MenuType.UNKNOWN;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListFragments.add(this);
    }

    @Override
    public void onDetach() {
        // Removed before super.onDetach, so selection callbacks stop once detaching begins.
        mListFragments.remove(this);
        super.onDetach();
    }

    public void checkUnreadFlag() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every fragment forwards its results to the QQ share handler, whatever the request code.
        ShareUtil.commonQQShareResultHandler(requestCode, resultCode, data);
    }

    /**
     * 根据类型改变当前激活的fragment(如果传入类型为未定义类型,生命周期回调会被调用,但是不会有selected)
     */
    public static void selected(MenuType selectType) {
        // Each registered fragment gets exactly one callback: selected if its type equals
        // a defined selectType, unselected otherwise.
        for (BaseFragment fragment : mListFragments) {
            if (selectType != MenuType.UNKNOWN && fragment.mMenuType == selectType) {
                fragment.onFragmentSelected();
            } else {
                fragment.onFragmentUnSelected();
            }
        }
    }

    /**
     * Finds a child fragment by id, takes the parent of its root view out of that parent's own
     * parent, and returns that parent so the caller can add it elsewhere; returns null if the
     * fragment, its view or the view's parent is missing.
     */
    protected View findFragmentView(int id) {
        Fragment descriptionFragment = getFragmentManager()
                .findFragmentById(id);

        View descriptionView = null;
        if (descriptionFragment != null
                && descriptionFragment.getView() != null) {
            if (descriptionFragment.getView().getParent() != null) {
                // Grandparent of the fragment view; null when the parent is not itself attached,
                // in which case nothing is removed but the parent is still returned.
                ViewGroup discription_group = (ViewGroup) descriptionFragment.getView().getParent().getParent();
                
                if(discription_group!=null){
                   discription_group.removeView((View)descriptionFragment.getView().getParent());
                }
                descriptionView = (View) descriptionFragment.getView().getParent();
            }
        }

        return descriptionView;
    }

    protected void onFragmentSelected() {
        mIsFragmentSelected = true;
    }

    protected void onFragmentUnSelected() {
        mIsFragmentSelected = false;
    }

    protected boolean isFragmentSelected() {
        return mIsFragmentSelected;
    }

    protected boolean onBackPressed() {
        return false;
    }
}
