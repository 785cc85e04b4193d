/*
 * Plays a panoramic video from a URI passed in the launching intent, using the panframe PFView and
 * PFAsset pair in one of two play modes chosen by an intent extra. onCreate reads the extras and a
 * per-mode "tips shown" preference, builds the toolbar and tips overlay, then loadVideo creates
 * the view and the asset with mPfListener as its observer. The asset's status callbacks drive the
 * UI: LOADED starts playback, PLAYING hides the spinner, shows the one-time tips and schedules the
 * toolbar to hide, and COMPLETE either replays or closes. Taps toggle the toolbar or dismiss the
 * tips, and both finish and late status callbacks run clean to stop and release the player.
 */
package com.netease.pangu.tysite.toolbox;

import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.panframe.android.lib.PFAsset;
import com.panframe.android.lib.PFAssetObserver;
import com.panframe.android.lib.PFAssetStatus;
import com.panframe.android.lib.PFNavigationMode;
import com.panframe.android.lib.PFObjectFactory;
import com.panframe.android.lib.PFView;

public class VRPlayerActivity extends BaseActivity {
    /**
     * Values for the TAG_PLAY_MODE extra; every check in this class tests only for
     * VR_PLAY_MODE_EYE, so any other value is handled as the glass mode.
     */
    public static final int VR_PLAY_MODE_EYE = 1;
    public static final int VR_PLAY_MODE_GLASS = 2;
    public static final String TAG_VIDEO_NAME = "tag_video_name";

    public static final String TAG_FILE_PATH = "tag_file_path";
    public static final String TAG_PLAY_MODE = "tag_play_mode";

    /**
     * One preference key per mode, so the tips overlay is shown automatically once for each mode
     * independently.
     */
    private static final String TAG_TIPS_SHOWED_EYE = "tag_vr_player_tips_showed_eye";

    private static final String TAG_TIPS_SHOWED_GLASS = "tag_vr_player_tips_showed_glass";

    /**
     * Shared by the tips overlay and the video container. Returning true on ACTION_DOWN claims the
     * gesture so the matching ACTION_UP reaches this listener; a tap then closes visible tips and
     * records a manual dismissal, or otherwise toggles the toolbar.
     */
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mVgTips.getVisibility() == View.VISIBLE) {
                    mVgTips.setVisibility(View.GONE);
                    mHasManualCancelTips = true;
                } else {
                    // While the loading spinner shows, taps leave the toolbar as it is.
                    if (mProgressLoading.getVisibility() == View.VISIBLE) {
                        return false;
                    }
                    if (mToolBar.getVisibility() == View.VISIBLE) {
                        showActionBar(false);
                    } else {
                        showActionBar(true);
                    }
                }
            }
            return false;
        }
    };
    /**
     * Receives every asset status change; playback progress reaches the UI only through this
     * callback.
     */
    PFAssetObserver mPfListener = new PFAssetObserver() {
        @Override
        public void onStatusMessage(PFAsset pfAsset, PFAssetStatus status) {
            LogUtil.d("tysitedebug", "onStatusMessage:" + status);
            // Set before the finishing check so that clean, called just below, sees a loaded asset
            // to stop and release.
            if (status == PFAssetStatus.LOADED) {
                mHasLoaded = true;
            }

            // A callback can arrive after the activity started finishing; then the player is torn
            // down instead of updating views.
            if (isActivityFinish()) {
                clean();
            } else {
                switch (status) {
                    // Playback starts as soon as the asset is loaded; the spinner stays visible
                    // until PLAYING arrives.
                    case LOADED:
                        showProgressLoading(true);
                        playOrPause();
                        break;
                    case PLAYING:
                        mHasPlayed = true;
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        refreshPlayIcon();
                        showProgressLoading(false);

                        // First play in this mode: show the tips, persist the flag for this mode,
                        // then after 5000 ms hide the tips unless the user already closed them,
                        // and hide the toolbar 1000 ms after that. On later plays only the toolbar
                        // hide runs, after 1000 ms.
                        if (!mTipsShowed) {
                            showTipsView(true);
                            mTipsShowed = true;
                            if (mPlayMode == VR_PLAY_MODE_EYE) {
                                SystemContext.getInstance().getSettingPreferences().edit()
                                        .putBoolean(TAG_TIPS_SHOWED_EYE, mTipsShowed).commit();
                            } else {
                                SystemContext.getInstance().getSettingPreferences().edit()
                                        .putBoolean(TAG_TIPS_SHOWED_GLASS, mTipsShowed).commit();
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!mHasManualCancelTips && mVgTips.getVisibility() == View.VISIBLE) {
                                        mVgTips.setVisibility(View.GONE);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                showActionBar(false);
                                            }
                                        }, 1000);
                                    }
                                }
                            }, 5000);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showActionBar(false);
                                }
                            }, 1000);
                        }
                        break;
                    case PAUSED:
                        refreshPlayIcon();
                        break;
                    case STOPPED:
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        break;
                    // Completion with no PLAYING seen before means the file never played, so a
                    // toast is shown and the activity finishes; otherwise playOrPause calls play
                    // again, so the video loops.
                    case COMPLETE:
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        if (!mHasPlayed) {
                            ToastUtil.showToast("无法播放该VR视频！", Gravity.CENTER, Toast.LENGTH_SHORT);
                            finish();
                            break;
                        }
                        playOrPause();
                        break;
                    default:
                }
            }
        }
    };
    private int mPlayMode;
    private String mFilePath;
    private String mVideoName;
    private MenuItem mMenuItemPlay;
    private PFAsset mPfAsset;
    private PFView mPfView;
    private ViewGroup mVgVideoContainer;
    /**
     * Loaded from the preference for the current mode; true means the tips were already shown
     * once.
     */
    private boolean mTipsShowed;
    private ProgressBar mProgressLoading;
    /**
     * Set on LOADED and cleared by clean, so stop and release run once per loaded asset even
     * though finish and late callbacks both call clean.
     */
    boolean mHasLoaded;
    /**
     * Set on the first PLAYING; COMPLETE uses it to tell an unplayable file from one that ended.
     */
    boolean mHasPlayed;
    private TextView mTvTips;
    private ImageView mIvTips;
    private ViewGroup mVgTips;
    private Toolbar mToolBar;
    /**
     * Set when the user closes the tips, which stops the delayed auto-hide from also hiding the
     * toolbar.
     */
    boolean mHasManualCancelTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vr_player);
        // A missing play-mode extra defaults to eye mode.
        mPlayMode = getIntent().getIntExtra(TAG_PLAY_MODE, VR_PLAY_MODE_EYE);
        mFilePath = getIntent().getStringExtra(TAG_FILE_PATH);
        mVideoName = getIntent().getStringExtra(TAG_VIDEO_NAME);

        if (mPlayMode == VR_PLAY_MODE_EYE) {
            mTipsShowed = SystemContext.getInstance().getSettingPreferences()
                    .getBoolean(TAG_TIPS_SHOWED_EYE, false);
        } else {
            mTipsShowed = SystemContext.getInstance().getSettingPreferences()
                    .getBoolean(TAG_TIPS_SHOWED_GLASS, false);
        }

        // On API 19 and later the window goes sticky-immersive fullscreen, hiding the status and
        // navigation bars while keeping the layout stable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
        // initView must run first because loadVideo adds the player view to the container looked
        // up there.
        initView();
        loadVideo();
    }

    /**
     * Sets up the toolbar as action bar, attaches the shared touch listener to both the tips and
     * the video container, and picks the title suffix, tip text and tip icon for the play mode.
     */
    private void initView() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setElevation(4.0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setTitle("");
        mVgTips = (ViewGroup) findViewById(R.id.vg_tips);
        mTvTips = (TextView) findViewById(R.id.tv_tips);
        mIvTips = (ImageView) findViewById(R.id.iv_tips);
        mVgVideoContainer = (ViewGroup) findViewById(R.id.vg_video_container);
        mProgressLoading = (ProgressBar) findViewById(R.id.progress_loading);
        mVgTips.setOnTouchListener(mOnTouchListener);
        mVgVideoContainer.setOnTouchListener(mOnTouchListener);
        // Tips start hidden; they appear only from the PLAYING callback or the tips menu item.
        showTipsView(false);
        String title = "";
        if (mPlayMode == VR_PLAY_MODE_EYE) {
            title = mVideoName + "-" + getString(R.string.vr_mode_eye);
            mTvTips.setText(getString(R.string.vr_tips_move_device));
            mIvTips.setImageResource(R.drawable.vr_tips_phone_icon);
        } else {
            title = mVideoName + "-" + getString(R.string.vr_mode_glass);
            mTvTips.setText(getString(R.string.vr_tips_use_glass));
            mIvTips.setImageResource(R.drawable.vr_tips_glass_icon);
        }

        setActionBarTitle(title);
    }

    /**
     * Creates the player view and the asset for mFilePath; loading then continues through
     * mPfListener, whose LOADED case starts playback.
     */
    private void loadVideo() {
        mPfView = PFObjectFactory.view(this);
        mPfAsset = PFObjectFactory.assetFromUri(this, Uri.parse(mFilePath), mPfListener);
        mPfView.displayAsset(mPfAsset);
        mPfView.setNavigationMode(PFNavigationMode.MOTION);
        // Only the first setMode argument differs between the two play modes; the remaining view
        // setup is shared.
        if (mPlayMode == VR_PLAY_MODE_EYE) {
            mPfView.setMode(0, 2);
        } else {
            mPfView.setMode(2, 2);
        }
        mPfView.setFormat(0);
        mPfView.setViewRotationOffsetX(90);
        // The extra rotation applies only on the one device model matched against Build.MODEL.
        if (StringUtil.equals("E6883", Build.MODEL)) {
            mPfView.setViewRotation(180);
        }
        mPfView.setFieldOfView(100);
        // The player view fills the container, which carries the shared touch listener.
        mVgVideoContainer.addView(mPfView.getView(), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Toggles by asset status: PLAYING pauses, and any other status clears the injected image and
     * plays; a missing asset is loaded first.
     */
    private void playOrPause() {
        if (mPfAsset == null) {
            loadVideo();
        }
        if (mPfAsset.getStatus() == PFAssetStatus.PLAYING) {
            mPfAsset.pause();
        } else {
            mPfView.injectImage(null);
            mPfAsset.play();
        }
    }

    /**
     * Forwards orientation changes to the player view when it exists.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mPfView != null) {
            mPfView.handleOrientationChange();
        }
    }


    /**
     * Stops and releases the asset and view, clears keep-screen-on and removes the player view;
     * resetting mHasLoaded first makes repeat calls do nothing, as does a call before LOADED.
     */
    private void clean() {
        if (mHasLoaded) {
            mHasLoaded = false;
            mPfAsset.stop();
            mPfView.release();
            mPfAsset.release();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mVgVideoContainer.removeAllViews();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_vr_player, menu);
        // The play/pause item is the first menu item; refreshPlayIcon does nothing until this has
        // run.
        mMenuItemPlay = menu.getItem(0);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Releases the player before finishing, whether finishing comes from the back arrow, an
     * unplayable file or elsewhere.
     */
    @Override
    public void finish() {
        clean();
        super.finish();
    }

    private void showTipsView(boolean show) {
        if (show) {
            mVgTips.setVisibility(View.VISIBLE);
        } else {
            mVgTips.setVisibility(View.GONE);
        }
    }

    private void showProgressLoading(boolean show) {
        if (show) {
            mProgressLoading.setVisibility(View.VISIBLE);
        } else {
            mProgressLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Clears any attached animation before switching visibility; hiding uses INVISIBLE, so the
     * toolbar keeps its layout space, and bringToFront keeps it drawn above its siblings in both
     * cases.
     */
    private void showActionBar(boolean show) {
        mToolBar.setAnimation(null);
        if (show) {
            mToolBar.setVisibility(View.VISIBLE);
            mToolBar.bringToFront();
        } else {
            mToolBar.setVisibility(View.INVISIBLE);
            mToolBar.bringToFront();
        }
    }

    /**
     * Shows the pause icon only while PLAYING and the play icon otherwise, including when no asset
     * exists.
     */
    private void refreshPlayIcon() {
        if (mMenuItemPlay != null) {
            if (mPfAsset == null) {
                mMenuItemPlay.setIcon(R.drawable.vr_actionbar_icon_play);
                return;
            }
            if (mPfAsset.getStatus() == PFAssetStatus.PLAYING) {
                mMenuItemPlay.setIcon(R.drawable.vr_actionbar_icon_pause);
            } else {
                mMenuItemPlay.setIcon(R.drawable.vr_actionbar_icon_play);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_play:
                playOrPause();
                break;
            // The tips toggle works only once the asset is playing or paused; closing here counts
            // as a manual dismissal, just like a tap.
            case R.id.action_tips:
                if (mPfAsset != null && (mPfAsset.getStatus() == PFAssetStatus.PLAYING ||
                        mPfAsset.getStatus() == PFAssetStatus.PAUSED)) {
                    if (mVgTips.getVisibility() == View.VISIBLE) {
                        mVgTips.setVisibility(View.GONE);
                        mHasManualCancelTips = true;
                    } else {
                        showTipsView(true);
                    }
                }
                break;
            default:
                break;
        }
        // Every item, handled or not, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the title with a white custom TextView and pads its left edge to centre the text on
     * the screen: with width 1920, item size 144 and text width 400, padding is 1920/2 - 144 -
     * 400/2 = 616.
     */
    protected void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        TextView textView = new TextView(this);
        textView.setText(title);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        actionBar
                .setCustomView(textView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayShowCustomEnabled(true);
        // The player runs in landscape, so the screen height is the visible width
        int width = SystemContext.getInstance().getSystemMetric().heightPixels;
        // measure(0, 0) passes unspecified size specs, so the measured width is the text's natural
        // width.
        textView.measure(0, 0);
        int textWidth = textView.getMeasuredWidth();
        int actionBarItemSize =
                getResources().getDimensionPixelOffset(R.dimen.actionbar_left_icon_width);
        int padding = width / 2 - actionBarItemSize - textWidth / 2;
        textView.setPadding(padding, 0, 0, 0);
    }
}
