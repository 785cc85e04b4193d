/*
 * Shows a full-screen swipeable pager of zoomable photos whose URLs arrive as a serializable
 * ArrayList extra under TAG_PHOTO_LIST. onCreate reads that list before initView attaches the
 * adapter, and a missing extra gives zero pages. Each page inflates an item layout and builds a
 * ViewItem holding its URL, image view and loading and failure panels. The ViewItem is tagged onto
 * the image view, and GlideImageLoader loads the photo. The load callbacks read the tag back to
 * switch the panels and to set the bitmap. Tapping the back area finishes the activity.
 */
package com.netease.pangu.tysite.userinfo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.common.adapter.NoScrollViewPager;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.widget.imageviewtouch.ImageViewTouch;
import com.netease.pangu.tysite.widget.imageviewtouch.ImageViewTouchBase;

import java.util.ArrayList;

public class MengmeiPhotoActivity extends BaseActivity {

    public static final String TAG_PHOTO_LIST = "tag_photo_list";

    private ArrayList<String> mListPhotos;
    private NoScrollViewPager mViewPager;
    private MyPagerAdapter mAdapter;
    private ViewGroup mVgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mengmei_photo);
        UIUtil.setStatusBarColor(this, Color.BLACK);
        // This is an unchecked cast. An absent extra leaves the list null, which getCount turns
        // into zero pages.
        mListPhotos = (ArrayList<String>) getIntent().getSerializableExtra(TAG_PHOTO_LIST);
        initView();
    }

    private void initView()
    {
        mViewPager = (NoScrollViewPager) findViewById(R.id.vp_poster);
        mVgBack = (ViewGroup) findViewById(R.id.vg_back);
        mAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(mAdapter);
        // Keeps one page on each side of the current one alive. Pages further away go through
        // destroyItem and are inflated and loaded again when the user returns to them.
        mViewPager.setOffscreenPageLimit(1);
        mVgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Each page object is the inflated root view itself, which is why isViewFromObject compares by
     * identity and destroyItem casts the object to View.
     */
    private class MyPagerAdapter extends PagerAdapter
    {

        @Override
        public int getCount() {
            return mListPhotos == null ? 0 : mListPhotos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The item layout is inflated with no parent, so it gets no layout params from a
            // container; they are set explicitly before addView.
            final View view = LayoutInflater.from(MengmeiPhotoActivity.this).inflate(R.layout.view_role_photo_item, null);
            final ViewItem viewItem =new ViewItem();
            viewItem.mVgLoading = (ViewGroup) view.findViewById(R.id.ll_loading);
            viewItem.mVgLoadFail = (ViewGroup) view.findViewById(R.id.ll_loadfail);
            viewItem.imageView = (ImageViewTouch) view.findViewById(R.id.iv_photo);
            viewItem.imageUrl = mListPhotos.get(position);
            // The callback receives only an ImageView, so this tag is how it finds the page's
            // loading and failure panels.
            viewItem.imageView.setTag(R.id.tag_mengmei, viewItem);
            view.setTag(viewItem);
            view.setId(position);
            viewItem.imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            GlideImageLoader.getInstance().displayWithListener(MengmeiPhotoActivity.this, viewItem.imageUrl, viewItem.imageView, 0, true, new GlideImageLoader.LoadListener() {
                @Override
                public void onLoadingStarted(String imageUri, ImageView view) {
                    // At the start of each load the spinner is shown and any earlier failure panel
                    // is hidden.
                    ViewItem taggedItem = (ViewItem) view.getTag(R.id.tag_mengmei);
                    taggedItem.mVgLoading.setVisibility(View.VISIBLE);
                    taggedItem.mVgLoadFail.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, ImageView view) {
                    // A failure is handled exactly like a cancel: the spinner is hidden and the
                    // failure panel is shown.
                    onLoadingCancelled(imageUri, view);
                }

                @Override
                public void onLoadingComplete(String imageUri, ImageView view, Bitmap loadedImage) {
                    if(view != null){
                        ViewItem taggedItem = (ViewItem) view.getTag(R.id.tag_mengmei);
                        taggedItem.mVgLoading.setVisibility(View.GONE);
                        taggedItem.mVgLoadFail.setVisibility(View.GONE);
                        // Sets the bitmap with a null matrix and a zoom range of 1f to 5f, so the
                        // user can zoom to five times the fit-to-screen size but not below it.
                        taggedItem.imageView.setImageBitmap(loadedImage, null, 1f, 5f);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, ImageView view) {
                    if(view != null){
                        ViewItem taggedItem = (ViewItem) view.getTag(R.id.tag_mengmei);
                        taggedItem.mVgLoading.setVisibility(View.GONE);
                        taggedItem.mVgLoadFail.setVisibility(View.VISIBLE);
                    }
                }
            });
            // MATCH_PARENT in both directions makes each page fill the pager.
            ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
            layoutParams.width = ViewPager.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewPager.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(layoutParams);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view leaves the container. A Glide load still in flight may complete later
            // against the detached view.
            container.removeView((View)object);
        }
    }


    /**
     * Per-page holder that links a URL to its image view and its two status panels.
     */
    class ViewItem{
        String imageUrl;
        ImageViewTouch imageView;
        ViewGroup mVgLoading;
        ViewGroup mVgLoadFail;
    }
}
