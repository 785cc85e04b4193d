/*
 * Shows a swipeable, full-screen pager of yuka show images with a toolbar for the current page's
 * description, praise and comment counts, and actions to praise, share or comment. The list comes
 * from the launching intent or from a static list that is copied. Each page change refreshes the
 * toolbar and may start a background fetch of more items through the static request listener.
 * Praise results, comment-count broadcasts and share-success broadcasts all write into the same
 * list entries, then redraw the toolbar from the entry on the current page. Clean-up in onDestroy
 * undoes only the registrations that onCreate actually made.
 */
package com.netease.pangu.tysite.yukaxiu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.comment.CommentsActivity;
import com.netease.pangu.tysite.comment.model.Comment;
import com.netease.pangu.tysite.common.adapter.NoScrollViewPager;
import com.netease.pangu.tysite.common.model.ShareTypeInfo;
import com.netease.pangu.tysite.common.view.ViewShare;
import com.netease.pangu.tysite.constant.CommentType;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.widget.imageviewtouch.ImageViewTouch;
import com.netease.pangu.tysite.widget.imageviewtouch.ImageViewTouchBase;
import com.netease.pangu.tysite.yukaxiu.model.YukaShowInfo;
import com.netease.pangu.tysite.yukaxiu.receiver.ShareYukaReceiver;
import com.netease.pangu.tysite.yukaxiu.tasks.YukaPraiseAyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YukaShowDetailActivity extends BaseActivity implements Comment.CommentChangeListener {

    public static final String TAG_YUKASHOW_LIST = "tag_yukashow_list";
    public static final String TAG_YUKASHOW_INIT_POS = "tag_yukashow_init_pos";

    /**
     * Fallback source read in onCreate only when the intent has no serialized list; the activity
     * copies it, so appending pages later does not touch this list.
     */
    public static List<YukaShowInfo> sListYukaShows;

    private ViewGroup mVgBack;
    private NoScrollViewPager mViewPager;
    private ViewGroup mVgToolBar;
    private ViewGroup mVgPraiseArea;
    private ViewGroup mVgShareArea;
    private ViewGroup mVgCommentArea;
    private TextView mTvDescription;
    private TextView mTvComment;
    private TextView mTvPraiseCount;
    private ImageView mIvPraise;

    private MyPagerAdapter mAdapter;

    private List<YukaShowInfo> mListYukaShows;

    private ViewShare mViewShare;

    private int mInitPos;

    private ShareYukaReceiver mShareYukaReceiver;
    private int mShareIndex;

    /**
     * A single thread, so at most one page fetch runs at a time; it is shut down in onDestroy.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Set in onPreExecute and cleared in onPostExecute; it stops checkAndGetMoreYuKaList from
     * queuing a second fetch while one is pending.
     */
    private boolean isTaskRunning = false;
    public static YuKaDetailRequestListener requestListener;
    /**
     * Captures the static listener as it stood when this instance was built, so onDestroy clears
     * the static only if no newer screen has replaced it.
     */
    private YuKaDetailRequestListener mRequestListener = requestListener;

    private View.OnClickListener mOnFunctionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The target item is always the page now shown, read before branching, so every action
            // applies to that entry.
            final YukaShowInfo showInfo = mListYukaShows.get(mViewPager.getCurrentItem());
            if (v.getId() == R.id.vg_back) {
                finish();
            } else if (v.getId() == R.id.vg_praise_area) {
                // Praising needs a logged-in user; otherwise the login screen opens and nothing is
                // sent.
                if (!LoginInfo.getInstance().isLoginSuccess()) {
                    Intent intent = new Intent(YukaShowDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                // The task's result may be another instance, so syncPraiseInfo copies its count
                // and praised flag into the matching list entry.
                new YukaPraiseAyncTask(YukaShowDetailActivity.this, showInfo, new YukaPraiseAyncTask.OnPraiseChangeListener() {
                    @Override
                    public void onPraiseChange(YukaShowInfo yukaShowInfo) {
                        syncPraiseInfo(yukaShowInfo);
                    }
                }).executeOnExecutor(SystemContext.getInstance().getExecutor());
            } else if (v.getId() == R.id.vg_share_area) {
                SystemContext.getInstance().trackEvent("ykshow_share_c");
                mViewShare.show(showInfo);
            } else if (v.getId() == R.id.vg_comment_area) {
                // Commenting has the same login gate as praising.
                if (!LoginInfo.getInstance().isLoginSuccess()) {
                    Intent intent = new Intent(YukaShowDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(YukaShowDetailActivity.this, CommentsActivity.class);
                intent.putExtra("tag_article_id", showInfo.getYukaShowId());
                intent.putExtra("tag_article_urs", showInfo.getUrs());
                intent.putExtra("tag_article_type", CommentType.SOURCE_YUKAXIU);  // 1 谕咖秀
                startActivity(intent);
            }
        }
    };

    /**
     * Kept as a field so both bitmap callbacks can dismiss the dialog that onShareBtnClick opened.
     */
    ProgressDialog mGetImageDialog;

    ViewShare.OnShareClickListener mOnShareClick = new ViewShare.OnShareClickListener() {
        @Override
        public void onShareBtnClick(final int shareId, final Object showContext) {
            mGetImageDialog = DialogUtils.showProgressDialog(YukaShowDetailActivity.this, "", "正在加载...");
            YukaShowInfo showInfo = (YukaShowInfo) showContext;
            // The share goes ahead even if the image fails to load; in that case it is sent with a
            // null bitmap. The dialog closes only after share has been called.
            GlideImageLoader.getInstance().getBitmap(showInfo.getImgUrl(), new GlideImageLoader.BitmapGetListener() {
                @Override
                public void onGetFail() {
                    share(shareId, showContext, null);
                    DialogUtils.dismissDialog(mGetImageDialog);
                }

                @Override
                public void onGetOK(Bitmap bitmap) {
                    share(shareId, showContext, bitmap);
                    DialogUtils.dismissDialog(mGetImageDialog);
                }
            });
        }
    };

    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Redraws the toolbar for the newly shown item, then checks whether the user is close
            // enough to the end to fetch more.
            refreshToolBarInfo(mListYukaShows.get(position));
            checkAndGetMoreYuKaList(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuka_show_detail);
        // An intent extra wins over the static list. A null or empty result ends the activity
        // before the receiver or comment listener is registered.
        if (getIntent().hasExtra(TAG_YUKASHOW_LIST)) {
            mListYukaShows = (List<YukaShowInfo>) getIntent().getSerializableExtra(TAG_YUKASHOW_LIST);
        } else if (sListYukaShows != null) {
            mListYukaShows = new ArrayList<>(sListYukaShows);
        }
        if (mListYukaShows == null || mListYukaShows.size() == 0) {
            finish();
            return;
        }
        // Defaults to 0 and must be a valid index, because initView calls get on it directly.
        mInitPos = getIntent().getIntExtra(TAG_YUKASHOW_INIT_POS, 0);
        registerShareEventReceiver();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Both checks are true only when onCreate got past its early finish, so this never
        // unregisters something that was never registered.
        if (mListYukaShows != null && mShareYukaReceiver != null) {
            Comment.removeCommentChangeListener(this);
            unRegisterShareEventReceiver();
        }
        // Once the activity is destroyed, GetMoreYuKaAsyncTask gets null from doInBackground, so no
        // further pages load. A listener set since for a newer detail screen stays.
        if (requestListener == mRequestListener) requestListener = null;
        ((ExecutorService) executor).shutdown();
        super.onDestroy();
    }

    private void initView() {
        mVgBack = (ViewGroup) findViewById(R.id.vg_back);
        mViewPager = (NoScrollViewPager) findViewById(R.id.vp_yuka_shows);
        mVgToolBar = (ViewGroup) findViewById(R.id.vg_tool_bar);
        mVgPraiseArea = (ViewGroup) findViewById(R.id.vg_praise_area);
        mIvPraise = (ImageView) findViewById(R.id.iv_praise);
        mVgShareArea = (ViewGroup) findViewById(R.id.vg_share_area);
        mVgCommentArea = (ViewGroup) findViewById(R.id.vg_comment_area);
        mTvComment = (TextView) findViewById(R.id.tv_comment_count);
        mTvPraiseCount = (TextView) findViewById(R.id.tv_praise_count);
        mTvDescription = (TextView) findViewById(R.id.tv_description);
        mViewShare = (ViewShare) findViewById(R.id.view_share);

        mViewShare.setOnShareClickListener(mOnShareClick);
        mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_COPY_LINK);
        mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_BROWSER);

        mVgBack.setOnClickListener(mOnFunctionClick);
        mVgPraiseArea.setOnClickListener(mOnFunctionClick);
        mVgShareArea.setOnClickListener(mOnFunctionClick);
        mVgCommentArea.setOnClickListener(mOnFunctionClick);

        // Filled in by hand because the page listener is only added after setCurrentItem, so the
        // first page fires no onPageSelected. That also means the first page starts no fetch.
        refreshToolBarInfo(mListYukaShows.get(mInitPos));

        mAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(mAdapter);
        // Keeps one page on each side of the current one built, so a neighbour's image is loaded
        // before it is swiped in.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setCurrentItem(mInitPos);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        Comment.addCommentChangeListener(this);
    }

    private void registerShareEventReceiver() {
        // On a share-success broadcast, a tips dialog is shown only while resumed, and the entry
        // that was shared gets 100 added to its praise count. For example, 250 becomes 350. The
        // toolbar redraws only if that entry is still on screen.
        mShareYukaReceiver = new ShareYukaReceiver(this, new ShareYukaReceiver.ShareYukaSuccessListener() {
            @Override
            public void onShareYukaSuccess(String tips) {
                if (getIsResumed()) {
                    DialogUtils.showTipsDialog(YukaShowDetailActivity.this, false, "", tips, getString(R.string.iknow));
                }
                mListYukaShows.get(mShareIndex).setPraiseCount(mListYukaShows.get(mShareIndex).getPraiseCount() + 100);
                if (mShareIndex == mViewPager.getCurrentItem()) {
                    refreshToolBarInfo(mListYukaShows.get(mShareIndex));
                }
            }
        });
        IntentFilter filter = new IntentFilter("action_share_event_receiver");
        registerReceiver(mShareYukaReceiver, filter);
    }

    private void unRegisterShareEventReceiver() {
        unregisterReceiver(mShareYukaReceiver);
    }

    /**
     * A null item is ignored. A zero count shows the label text instead of the number.
     */
    private void refreshToolBarInfo(YukaShowInfo yukaShowInfo) {
        if (yukaShowInfo != null) {
            mTvDescription.setText(yukaShowInfo.getDescription());
            if (yukaShowInfo.getPraiseCount() == 0) {
                mTvPraiseCount.setText("赞");
            } else {
                mTvPraiseCount.setText(yukaShowInfo.getPraiseCount() + "");
            }

            if (yukaShowInfo.getCommentCount() == 0) {
                mTvComment.setText("评论");
            } else {
                mTvComment.setText(yukaShowInfo.getCommentCount() + "");
            }

            if (yukaShowInfo.isPraised()) {
                mIvPraise.setImageResource(R.drawable.yuka_praise_detail_select);
            } else {
                mIvPraise.setImageResource(R.drawable.yuka_praise_detail);
            }
        }
    }

    void share(int id, Object showContext, Bitmap bitmap) {
        // Records which page was shared so the success broadcast, which may arrive after the user
        // has swiped, credits the right entry.
        mShareIndex = mViewPager.getCurrentItem();
        YukaShowInfo yukaShowInfo = (YukaShowInfo) showContext;
        String content = yukaShowInfo.getThemeName();
        String title = String.format("%s 在“谕咖秀”分享图片 %s 喜欢就赞一个吧！", yukaShowInfo.getAppNickName(), yukaShowInfo.getDescription());
        // Weibo puts everything into the content and clears the title. WeChat Moments replaces
        // only the content, and QQ replaces only the title. Any other id keeps the defaults set
        // above.
        switch (id) {
            case ViewShare.SHARE_BUTTON_WEIBO:
                content = String.format("【天谕】 %s 在“谕咖秀”主题“%s”分享图片 %s 喜欢就赞一个吧！@网易天谕", yukaShowInfo.getAppNickName(), yukaShowInfo.getThemeName(), yukaShowInfo.getDescription());
                title = "";
                break;
            case ViewShare.SHARE_BUTTON_WEIXIN_CIRCLE:
                content = String.format("%s 在谕咖秀分享图片：%s", yukaShowInfo.getAppNickName(), yukaShowInfo.getThemeName());
                break;
            case ViewShare.SHARE_BUTTON_QQ:
                title = String.format("%s 在谕咖秀分享图片", yukaShowInfo.getAppNickName());
                break;
        }
        // Every platform gets the same link, built from the show id, and the id is also passed as
        // a string for the share record.
        String defaultUrl = "https://hd.game.example/yukaShow/yukaShowShare?yuKashowId=" + yukaShowInfo.getYukaShowId();
        mViewShare.shareWebpage(YukaShowDetailActivity.this, id, content, title, defaultUrl, "" + yukaShowInfo.getYukaShowId(), ShareTypeInfo.TYPE_YUKASHOW, bitmap);
    }

    @Override
    public void onCommentChange(Comment comment, boolean isAdd) {
    }

    @Override
    public void onCommentCountChange(int type, long articleId, long commentCount) {
        // Only yuka show comment counts matter here. The probe object holds just the id, so
        // indexOf finds the entry only if YukaShowInfo.equals matches it on the id. After an
        // update the current page is redrawn, whichever entry changed.
        if (type == CommentType.SOURCE_YUKAXIU) {
            YukaShowInfo yukaShowInfo = new YukaShowInfo(articleId);
            int index = mListYukaShows.indexOf(yukaShowInfo);
            if (index >= 0) {
                // Narrows the long count to int to fit the model's setter.
                mListYukaShows.get(index).setCommentCount((int) commentCount);
                refreshToolBarInfo(mListYukaShows.get(mViewPager.getCurrentItem()));
            }
        }
    }

    /**
     * Fetches the next batch, using the current list size as the offset, and appends it to the
     * pager.
     */
    private class GetMoreYuKaAsyncTask extends AsyncTask<Void, Void, List<YukaShowInfo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isTaskRunning = true;
        }

        @Override
        protected List<YukaShowInfo> doInBackground(Void... voids) {
            // The static field is read once into a local so one value is both checked for null and
            // called.
            YuKaDetailRequestListener listener = requestListener;
            return listener == null ? null : listener.request(mListYukaShows.size());
        }

        @Override
        protected void onPostExecute(List<YukaShowInfo> yukaShowInfos) {
            super.onPostExecute(yukaShowInfos);
            // Cleared before the null check, so a failed or empty fetch still lets the next page
            // change try again.
            isTaskRunning = false;
            if (yukaShowInfos == null || ContextUtils.isFinishing(YukaShowDetailActivity.this)) return;
            // The listener is told about the new items before they are appended here.
            if (requestListener != null) {
                requestListener.onDataChanged(yukaShowInfos);
            }
            mListYukaShows.addAll(yukaShowInfos);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void checkAndGetMoreYuKaList(int nextPos) {
        // nextPos is always below the size, so this starts a fetch once the page is within the
        // last three items. For example, with 10 items, pages 8 and 9 trigger it and page 7 does
        // not.
        if (!isTaskRunning && Math.abs(mListYukaShows.size() - nextPos) < 3)
            new GetMoreYuKaAsyncTask().executeOnExecutor(executor);
    }

    private void syncPraiseInfo(YukaShowInfo yukaShowInfo) {
        int index = mListYukaShows.indexOf(yukaShowInfo);
        if (index >= 0) {
            YukaShowInfo one = mListYukaShows.get(index);
            one.setPraiseCount(yukaShowInfo.getPraiseCount());
            one.setIsPraised(yukaShowInfo.isPraised());
            refreshToolBarInfo(mListYukaShows.get(mViewPager.getCurrentItem()));
        }
    }

    /**
     * Each list entry gets its own page view, which also serves as the key object ViewPager passes
     * back.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mListYukaShows.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page's progress bar is stored as a tag on the image view so the load callbacks,
            // which receive only the ImageView, can hide it.
            final View container_view = LayoutInflater.from(YukaShowDetailActivity.this).inflate(R.layout.view_yukashow_detail_image_area, null);
            container_view.setTag(position);
            final ImageViewTouch touch_view = (ImageViewTouch) container_view.findViewById(R.id.iv_touch_image);
            touch_view.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            final ProgressBar progress = (ProgressBar) container_view.findViewById(R.id.progress);
            touch_view.setTag(R.id.tag_progress, progress);
            GlideImageLoader.getInstance().displayWithListener(YukaShowDetailActivity.this, mListYukaShows.get(position).getImgUrl(),
                    touch_view, R.drawable.default_yuka_show, true, new GlideImageLoader.LoadListener() {
                        @Override
                        public void onLoadingStarted(String s, ImageView imageView) {

                        }

                        @Override
                        public void onLoadingFailed(String s, ImageView imageView) {
                            // A failed load is handled like a cancel, so the spinner is hidden in
                            // both cases.
                            this.onLoadingCancelled(s, imageView);
                        }

                        @Override
                        public void onLoadingComplete(String s, ImageView imageView, Bitmap bitmap) {
                            ((ProgressBar) imageView.getTag(R.id.tag_progress)).setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String s, ImageView imageView) {
                            if (imageView != null) {
                                ((ProgressBar) imageView.getTag(R.id.tag_progress)).setVisibility(View.GONE);
                            }
                        }
                    });

            ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
            lp.width = ViewPager.LayoutParams.MATCH_PARENT;
            lp.height = ViewPager.LayoutParams.MATCH_PARENT;

            container_view.setLayoutParams(lp);
            container.addView(container_view);
            return container_view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages more than one step from the current one are removed here and built again by
            // instantiateItem when they come back.
            container.removeView((View) object);
        }
    }
}
