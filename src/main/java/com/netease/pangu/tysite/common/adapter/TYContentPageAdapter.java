/*
 * A PagerAdapter that hands the page count, the page views and their positions to a
 * TYContentViewGeter. Each page's key object is the View itself. It is added to the container when
 * created and removed when destroyed, so isViewFromObject only needs an identity check. With a
 * null getter the count is 0, and instantiateItem returns null without adding anything.
 */
package com.netease.pangu.tysite.common.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class TYContentPageAdapter extends PagerAdapter {

    private TYContentViewGeter mViewGeter;

    public TYContentPageAdapter(TYContentViewGeter viewGeter){
        mViewGeter = viewGeter;
    }

    @Override
    public int getCount() {
        return mViewGeter!=null?mViewGeter.getCount():0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View model = null;
        if (mViewGeter != null) {
            model = mViewGeter.getView(position);
            container.addView(model);
        }
        return model;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public int getItemPosition(Object object) {
        // On notifyDataSetChanged, views that indexOf no longer finds are removed, and all others
        // move to the index it reports. This needs a non-null getter.
        if (object instanceof View) {
            // The position comes from indexOf on the getter's current view list. For example, if a
            // view moves from index 3 to 1, the pager reorders it instead of recreating it.
            int index = mViewGeter.indexOf((View)object);
            return index == -1 ? POSITION_NONE : index;
        }
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    /**
     * getView must return a view that has no parent, because instantiateItem adds it straight to
     * the container. indexOf returns -1 for views that are no longer present.
     */
    public interface TYContentViewGeter {
        public int getCount();

        public View getView(int position);

        public int indexOf(View view);
    }

}
