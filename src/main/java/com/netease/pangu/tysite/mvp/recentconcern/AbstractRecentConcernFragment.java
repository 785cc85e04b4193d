/*
 * Base for recent-concern fragments, each of which must report whether its loading came back
 * empty.
 */
package com.netease.pangu.tysite.mvp.recentconcern;

import com.netease.pangu.tysite.view.fragment.BaseFragment;

public abstract class AbstractRecentConcernFragment extends BaseFragment {

    public abstract boolean isLoadEmpty();
}
