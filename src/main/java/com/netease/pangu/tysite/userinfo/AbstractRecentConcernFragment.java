/*
 * Base fragment type whose subclasses report whether their load came back empty.
 */
package com.netease.pangu.tysite.userinfo;

import com.netease.pangu.tysite.base.BaseFragment;

public abstract class AbstractRecentConcernFragment extends BaseFragment {

    public abstract boolean isLoadEmpty();

}
