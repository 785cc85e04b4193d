/*
 * Shows a swipeable full-screen gallery of yuka show images with a tool bar that mirrors the
 * current item's description, praise count, comment count and praise state. onCreate takes the
 * list from the intent extra or copies the static list, registers the share broadcast receiver and
 * builds the views. Page changes, praise task results, comment count changes and share success
 * broadcasts all update the shared list in place and then call refreshToolBarInfo. Sharing first
 * fetches the image bitmap behind a progress dialog, then builds title and description per share
 * id. mShareIndex remembers which item was shared so the later success broadcast can credit it.
 */
package com.netease.pangu.tysite.view.activity.yukashow;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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
import com.netease.pangu.tysite.global.GlideImageLoader;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.comment.Comment;
import com.netease.pangu.tysite.po.yukashow.YukaShowInfo;
import com.netease.pangu.tysite.receiver.ShareYukaReceiver;
import com.netease.pangu.tysite.service.tasks.YukaPraiseAyncTask;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.view.activity.base.BaseActivity;
import com.netease.pangu.tysite.view.activity.comment.CommentsActivity;
import com.netease.pangu.tysite.view.activity.urs.LoginActivity;
import com.netease.pangu.tysite.view.adapter.NoScrollViewPager;
import com.netease.pangu.tysite.view.views.common.ViewShare;
import com.netease.pangu.tysite.view.widget.imageviewtouch.ImageViewTouch;
import com.netease.pangu.tysite.view.widget.imageviewtouch.ImageViewTouchBase;

import java.util.ArrayList;
import java.util.List;

public class YukaShowDetailActivity extends BaseActivity implements Comment.CommentChangeListener{

    public static final String TAG_YUKASHOW_LIST = "tag_yukashow_list";
    /**
     * Fallback source read by onCreate when the intent carries no list extra; it is copied into a
     * new ArrayList, so adding or removing entries in mListYukaShows does not change this static
     * list.
     */
    public static List<YukaShowInfo> sListYukaShows;
    public static final String TAG_YUKASHOW_INIT_POS = "tag_yukashow_init_pos";
    /**
     * Items shown by the pager, indexed the same as pager positions; praise and comment counts are
     * changed in place here and the tool bar always reads from this list.
     */
    private List<YukaShowInfo> mListYukaShows;
    private int mInitPos;
    private ViewGroup mVgBack;
    private NoScrollViewPager mViewPager;
    private ViewGroup mVgToolBar;
    private ViewGroup mVgPraiseArea;
    private ImageView mIvPraise;
    private ViewGroup mVgShareArea;
    private ViewGroup mVgCommentArea;
    private TextView mTvComment;
    private TextView mTvPraiseCount;
    private TextView mTvDescription;
    private ViewShare mViewShare;
    private ShareYukaReceiver mShareYukaReceiver;
    /**
     * Pager position of the item being shared, set in share() and read when the share success
     * broadcast arrives, which may be after the user has swiped to another page.
     */
    private int mShareIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuka_show_detail);
        // A list extra wins over the static list; if neither exists the activity finishes before
        // registering the receiver or the comment listener.
        if (getIntent().hasExtra(TAG_YUKASHOW_LIST)){
            mListYukaShows = (List<YukaShowInfo>) getIntent().getSerializableExtra(TAG_YUKASHOW_LIST);
        } else {
            if (sListYukaShows != null){
                mListYukaShows = new ArrayList<>(sListYukaShows);
            }
        }
        if (mListYukaShows == null){
            finish();
            return;
        }
        // Defaults to the first item; the same value fills the tool bar and selects the starting
        // page.
        mInitPos = getIntent().getIntExtra(TAG_YUKASHOW_INIT_POS,0);
        registerShareEventReceiver();
        initView();
    }

    @Override
    protected void onDestroy() {
        // The list is null only when onCreate returned early, so the listener and receiver were
        // never registered, and unregisterReceiver on an unregistered receiver would throw.
        if (mListYukaShows != null) {
            Comment.removeCommentChangeListener(this);
            unRegisterShareEventReceiver();
        }
        super.onDestroy();
    }

    private void initView(){
        mVgBack = (ViewGroup)  findViewById(R.id.vg_back);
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
        // Share clicks from this view go to mOnShareClick, which loads the image bitmap before
        // sharing.
        mViewShare.setOnShareClickListener(mOnShareClick);
        mViewShare.removeShareItem(5);
        mViewShare.removeShareItem(4);

        mVgBack.setOnClickListener(mOnFunctionClick);
        mVgPraiseArea.setOnClickListener(mOnFunctionClick);
        mVgShareArea.setOnClickListener(mOnFunctionClick);
        mVgCommentArea.setOnClickListener(mOnFunctionClick);

        // The tool bar is filled here directly because the page change listener is added only
        // after setCurrentItem, so the starting page would not refresh it.
        refreshToolBarInfo(mListYukaShows.get(mInitPos));

        mAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(mAdapter);
        // Keeps one page on each side of the current one alive, so at most three image pages exist
        // at once.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setCurrentItem(mInitPos);

        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        Comment.addCommentChangeListener(this);
    }

    private void registerShareEventReceiver(){
        mShareYukaReceiver = new ShareYukaReceiver(this,new ShareYukaReceiver.ShareYukaSuccessListener() {
            @Override
            public void onShareYukaSuccess(String appNick) {
                // The tips dialog is shown only while the activity is resumed, but the praise
                // bonus below is applied either way.
                if (getIsResumed()){
                    DialogUtils.showTipsDialog(YukaShowDetailActivity.this,false,"",appNick,getString(R.string.iknow));
                }

                // Adds 100 to the shared item's praise count, e.g. 25 becomes 125, and redraws the
                // tool bar only if that item is still the current page.
                mListYukaShows.get(mShareIndex).setPraiseCount(mListYukaShows.get(mShareIndex).getPraiseCount() + 100);
                if (mShareIndex == mViewPager.getCurrentItem()){
                    refreshToolBarInfo(mListYukaShows.get(mShareIndex));
                }
            }
        });
        IntentFilter intentFilter = new IntentFilter("action_share_event_receiver");
        registerReceiver(mShareYukaReceiver,intentFilter);
    }

    private void unRegisterShareEventReceiver(){
        unregisterReceiver(mShareYukaReceiver);
    }

    /**
     * Writes one item's values into the tool bar; a zero praise or comment count shows a fixed
     * label instead of the digit, e.g. a count of 12 shows "12" but 0 shows the label. The praise
     * icon switches between the selected and normal drawables by isPraised.
     */
    private void refreshToolBarInfo(YukaShowInfo info){
        mTvDescription.setText(info.getDescription());
        if (info.getPraiseCount() == 0) {
            mTvPraiseCount.setText("赞");
        } else {
            mTvPraiseCount.setText(info.getPraiseCount()+"");
        }
        if (info.getCommentCount() == 0){
            mTvComment.setText("评论");
        } else {
            mTvComment.setText(info.getCommentCount() + "");
        }
        if (info.isPraised()) {
            mIvPraise.setImageResource(R.drawable.yuka_praise_detail_select);
        } else {
            ArrayList list = new ArrayList();
            list.removeAll(list);
            mIvPraise.setImageResource(R.drawable.yuka_praise_detail);
        }
    }

    /**
     * Builds one page per list item on demand: each page is a freshly inflated layout with a
     * zoomable image and a progress bar, and the page view itself is the key object handed to the
     * pager.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mListYukaShows.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Holds because instantiateItem returns the same view it adds to the container.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(YukaShowDetailActivity.this).inflate(R.layout.view_yukashow_detail_image_area,null);
            view.setTag(position);
            final ImageViewTouch imageView = (ImageViewTouch) view.findViewById(R.id.iv_touch_image);
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_image_detail);
            // The progress bar is kept on the image view's tag because the load callbacks receive
            // only the image view and must find the bar from it.
            imageView.setTag(R.id.tag_progress,progressBar);
            GlideImageLoader.getInstance().displayWithListener(YukaShowDetailActivity.this, mListYukaShows.get(position).getImgUrl(), imageView, R.drawable.default_yuka_show, true, new GlideImageLoader.LoadListener() {
                @Override
                public void onLoadingStarted(String itemTag, ImageView imageView) {

                }

                @Override
                public void onLoadingFailed(String itemTag, ImageView imageView) {
                    // A failed load hides the progress bar the same way a cancelled one does.
                    onLoadingCancelled(itemTag, imageView);
                }

                @Override
                public void onLoadingComplete(String itemTag, ImageView imageView, Bitmap bitmap) {
                    ((ProgressBar)imageView.getTag(R.id.tag_progress)).setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String itemTag, ImageView imageView) {
                    if (imageView != null) {
                        ((ProgressBar) imageView.getTag(R.id.tag_progress)).setVisibility(View.GONE);
                    }
                }
            });

            // The page fills the whole pager in both directions.
            ViewPager.LayoutParams ll = new ViewPager.LayoutParams();
            ll.width = ViewGroup.LayoutParams.MATCH_PARENT;
            ll.height = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(ll);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are dropped, not reused, so swiping back to a page inflates it again and
            // reloads its image.
            container.removeView((View)object);
        }
    }
    private MyPagerAdapter mAdapter;

    /**
     * Handles all four tool bar areas and acts on the item at the current pager position, which is
     * looked up before the click is told apart.
     */
    private View.OnClickListener mOnFunctionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            YukaShowInfo info = mListYukaShows.get(mViewPager.getCurrentItem());
            if (v.getId() == R.id.vg_back){
                finish();
            } else if (v.getId() == R.id.vg_praise_area) {
                // Praise and comment both need a logged-in user; otherwise only the login screen
                // is opened.
                if (!LoginInfo.getInstance().isLoginSuccess()){
                    Intent intent = new Intent(YukaShowDetailActivity.this,LoginActivity.class);
                    startActivity(intent);
                } else {
                    // The task runs on the shared executor and reports the new praise state
                    // through syncPraiseInfo, which updates the list entry and the tool bar.
                    new YukaPraiseAyncTask(YukaShowDetailActivity.this, info, new YukaPraiseAyncTask.OnPraiseChangeListener() {
                        @Override
                        public void onPraiseChange(YukaShowInfo info) {
                            YukaShowDetailActivity.this.syncPraiseInfo(info);
                        }
                    }).executeOnExecutor(SystemContext.getInstance().getExecutor());
                }
            } else if (v.getId() == R.id.vg_share_area){
                SystemContext.getInstance().trackEvent("ykshow_share_c");
                mViewShare.show(info);
            } else if (v.getId() == R.id.vg_comment_area) {
                if (!LoginInfo.getInstance().isLoginSuccess()){
                    Intent intent = new Intent(YukaShowDetailActivity.this,LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(YukaShowDetailActivity.this, CommentsActivity.class);
                    // The item is identified by its yuka show id and owner, with type 1, the same
                    // type onCommentCountChange filters on.
                    intent.putExtra("tag_article_id", info.getYukaShowId());
                    intent.putExtra("tag_article_urs", info.getUrs());
                    intent.putExtra("tag_article_type", 1);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Progress dialog shown while the share bitmap is fetched; replaced on each share click.
     */
    ProgressDialog mGetImageDialog;

    /**
     * Fetches the item's image first, then shares with the bitmap on success or with null on
     * failure, dismissing the dialog after the share call in both cases.
     */
    ViewShare.OnShareClickListener mOnShareClick = new ViewShare.OnShareClickListener() {
        @Override
        public void onShareBtnClick(final int shareId, final Object showContext) {
            final YukaShowInfo info = (YukaShowInfo)showContext;
            mGetImageDialog = DialogUtils.showProgressDialog(YukaShowDetailActivity.this,"","正在加载...");
            GlideImageLoader.getInstance().getBitmap(info.getImgUrl(), new GlideImageLoader.BitmapGetListener() {
                @Override
                public void onGetFail() {
                    share(shareId,showContext,null);
                    DialogUtils.dismissDialog(mGetImageDialog);
                }

                @Override
                public void onGetOK(Bitmap bitmap) {
                    share(shareId,showContext,bitmap);
                    DialogUtils.dismissDialog(mGetImageDialog);
                }
            });
        }
    };

    @Override
    public void onCommentChange(Comment newComment, boolean isFromMyComment) {

    }

    /**
     * Only type 1 events, the type this screen passes to the comments screen, are applied here.
     */
    @Override
    public void onCommentCountChange(int articleType, long articleId, long count) {
        if (articleType == 1){
            // Looks the item up with a YukaShowInfo built from the id alone, so the match relies
            // on YukaShowInfo equality comparing that id.
            int index = mListYukaShows.indexOf(new YukaShowInfo(articleId));
            if (index >=0){
                // The long count is narrowed to int to fit the setter.
                mListYukaShows.get(index).setCommentCount((int)count);
                // Redraws from the current item, not the changed one, so the visible tool bar only
                // changes when they are the same.
                refreshToolBarInfo(mListYukaShows.get(mViewPager.getCurrentItem()));
            }
        }
    }

    /**
     * Builds the share text: by default the title is the theme name and the description names the
     * nickname and image description. Share id 1 puts all text in the title and empties the
     * description, id 3 replaces the title, id 7 replaces the description, and other ids keep the
     * defaults.
     */
    void share(int shareId, Object showContext, Bitmap bitmap){
        mShareIndex = mViewPager.getCurrentItem();

        YukaShowInfo info = (YukaShowInfo)showContext;
        String title = info.getThemeName();
        String desc = String.format("%s 在“谕咖秀”分享图片 %s 喜欢就赞一个吧！", info.getAppNickName(), info.getDescription());
        switch (shareId){
            case 1:
                title = String.format("#天谕# %s 在#谕咖秀#主题“%s”" +
                        "分享图片 %s 喜欢就赞一个吧！@网易天谕",info.getAppNickName(),info.getThemeName(), info.getDescription());
                desc = "";
                break;
            case 3:
                title = String.format("%s 在谕咖秀分享图片：%s",info.getAppNickName(),info.getThemeName());
                break;
            case 7:
                desc = String.format("%s 在谕咖秀分享图片",info.getAppNickName());
                break;
        }
        String url = "https://hd.yuka.example/yukaShow/yukaShowShare?yuKashowId=" + info.getYukaShowId();
        // The image argument is the item's id as text, not its image URL.
        String img = info.getYukaShowId()+"";
        mViewShare.shareWebpage(this, shareId, title, desc, url, img, 8, bitmap);
    }

    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener(){

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the tool bar in step with the page the user lands on.
            refreshToolBarInfo(mListYukaShows.get(position));
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Copies praise count and state from the task result into the list entry that equals it, then
     * redraws the tool bar for the current page; if no entry matches, nothing changes.
     */
    private void syncPraiseInfo(YukaShowInfo info){
        int index = mListYukaShows.indexOf(info);
        if (index >= 0){
            YukaShowInfo toModify = mListYukaShows.get(index);
            toModify.setPraiseCount(info.getPraiseCount());
            toModify.setIsPraised(info.isPraised());
            refreshToolBarInfo(mListYukaShows.get(mViewPager.getCurrentItem()));
        }
    }

}
