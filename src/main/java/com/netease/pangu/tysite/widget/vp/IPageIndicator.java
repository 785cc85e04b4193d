/*
 * Contract for a page indicator that listens to ViewPager page changes and lets callers attach a
 * pager, set the current item and report data changes.
 */
package com.netease.pangu.tysite.widget.vp;

import android.support.v4.view.ViewPager;

public interface IPageIndicator extends ViewPager.OnPageChangeListener {

	public void setViewPager(ViewPager view);

	public void setViewPager(ViewPager view, int initialPosition);

	public void setCurrentItem(int item);

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	public void notifyDataSetChanged();

}
