/*
 * Full-screen photo pager. It reads a list of image URLs from the TAG_PHOTO_LIST extra and shows
 * one zoomable ImageViewTouch per page in a NoScrollViewPager, loading each image with
 * GlideImageLoader. Each page's ViewItem is tagged on its image view, so the load callbacks can
 * find that page's loading and failure overlays and switch them. Tapping the back area finishes
 * the screen.
 */
package com.netease.pangu.tysite.view.activity.myinfo;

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
import com.netease.pangu.tysite.global.GlideImageLoader;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.view.activity.base.BaseActivity;
import com.netease.pangu.tysite.view.adapter.NoScrollViewPager;
import com.netease.pangu.tysite.view.widget.imageviewtouch.ImageViewTouch;
import com.netease.pangu.tysite.view.widget.imageviewtouch.ImageViewTouchBase;

import java.util.ArrayList;

public class MengmeiPhotoActivity extends BaseActivity {
  /**
   * Intent extra key; its value is read as a Serializable ArrayList of URL strings.
   */
  public static final String TAG_PHOTO_LIST = "tag_photo_list";
  private NoScrollViewPager mViewPager;
  private MyPagerAdapter mAdapter;
  private ArrayList<String> mListPhotos;
  private ViewGroup mVgBack;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mengmei_photo);
    UIUtil.setStatusBarColor(this, Color.BLACK);
    // Unchecked cast. A missing extra leaves the list null, and getCount then reports zero pages.
    mListPhotos = (ArrayList<String>) getIntent().getSerializableExtra(TAG_PHOTO_LIST);
    initView();
  }

  private void initView() {
    mViewPager = (NoScrollViewPager) findViewById(R.id.vp_poster);
    mVgBack = (ViewGroup) findViewById(R.id.vg_back);
    mAdapter = new MyPagerAdapter();
    mViewPager.setAdapter(mAdapter);
    // Keeps one page on each side of the current page; pages further away are removed through
    // destroyItem.
    mViewPager.setOffscreenPageLimit(1);
    mVgBack.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });
  }

  private class MyPagerAdapter extends PagerAdapter {
    public MyPagerAdapter() {
    }

    @Override
    public int getCount() {
      // A null list gives an empty pager instead of failing.
      return (mListPhotos == null) ? 0 : mListPhotos.size();
    }

    // 滑动切换的时候销毁当前的组件
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
      // instantiateItem returns the page view itself as its key, so a page matches its key only
      // when they are the same object.
      return arg0 == arg1;
    }

    // 当要显示的图片可以进行缓存的时候，会调用这个方法进行显示图片的初始化，我们将要显示的ImageView加入到ViewGroup中，然后作为返回值返回即可
    public Object instantiateItem(ViewGroup container, int position) {
      View view = LayoutInflater.from(MengmeiPhotoActivity.this).inflate(R.layout.view_role_photo_item, null);

      final ViewItem item = new ViewItem();
      item.mVgLoading = (ViewGroup) view.findViewById(R.id.ll_loading);
      item.mVgLoadFail = (ViewGroup) view.findViewById(R.id.ll_loadfail);
      item.imageView = (ImageViewTouch) view.findViewById(R.id.iv_photo);
      // The position is used directly as the list index; getCount limits it to the list size.
      item.imageUrl = mListPhotos.get(position);
      // The callbacks get ViewItem back from the ImageView they receive through this tag, not from
      // the captured local variable.
      item.imageView.setTag(R.id.tag_mengmei, item);

      view.setTag(item);
      view.setId(position);
      item.imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
      GlideImageLoader.getInstance().displayWithListener(MengmeiPhotoActivity.this, item.imageUrl, item.imageView, 0, true, new GlideImageLoader.LoadListener() {
        @Override
        public void onLoadingStarted(String imageUri, ImageView view) {
          ViewItem viewItem = (ViewItem) view.getTag(R.id.tag_mengmei);
          viewItem.mVgLoading.setVisibility(View.VISIBLE);
          viewItem.mVgLoadFail.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingFailed(String imageUri, ImageView view) {
          // A failed load is handled like a cancelled one: the spinner is hidden and the failure
          // overlay is shown.
          onLoadingCancelled(imageUri, view);
        }

        @Override
        public void onLoadingComplete(String imageUri, ImageView view, Bitmap loadedImage) {
          //view 可能为空：加载过程中外部父控件可能已经被回收
          if (view != null) {
            ViewItem viewItem = (ViewItem) view.getTag(R.id.tag_mengmei);
            viewItem.mVgLoading.setVisibility(View.GONE);
            viewItem.mVgLoadFail.setVisibility(View.GONE);
            viewItem.imageView.setImageBitmap(loadedImage, null, 1f, 5f);
          }
        }

        @Override
        public void onLoadingCancelled(String imageUri, ImageView view) {
          // A null view has no tag to read, so nothing is updated.
          if (view == null) {
            return;
          }
          ViewItem viewItem = (ViewItem) view.getTag(R.id.tag_mengmei);
          viewItem.mVgLoading.setVisibility(View.GONE);
          viewItem.mVgLoadFail.setVisibility(View.VISIBLE);
        }
      });
      ViewPager.LayoutParams params = new ViewPager.LayoutParams();
      // Each page fills the whole pager.
      params.width = ViewPager.LayoutParams.FILL_PARENT;
      params.height = ViewPager.LayoutParams.FILL_PARENT;

      view.setLayoutParams(params);
      container.addView(view);
      return view;
    }
  }

  /**
   * Per-page holder for the overlays, the image view and the URL that instantiateItem builds.
   */
  class ViewItem {
    ViewGroup mVgLoading;
    ViewGroup mVgLoadFail;
    ImageViewTouch imageView;
    String imageUrl;
  }
}
