/*
 * Drives a location search feature with several screens and implements YechaContract.View, so the
 * YechaPresenter created in onCreate can switch screens through the show methods, and user clicks
 * are forwarded to that presenter. Each screen lives in its own ViewStub, which is inflated on
 * first use. Every show method makes its own group visible and hides whichever of the other groups
 * already exist. On the search screen a rotating compass lights up seven icons placed in a ring
 * and reports each full turn to the presenter. On the update screen a destination marker and a
 * rotatable own-position marker are placed on a map by turning distance and bearing into pixel
 * offsets. The scale for this is set by initPosition, so it must run before updateMyLocation.
 */
package com.netease.pangu.tysite.yecha;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.LocationUtils;
import com.netease.pangu.tysite.utils.UIUtil;

public class YechaActivity extends ActionBarActivity implements YechaContract.View {

    /**
     * Number of icons in the search ring. It sizes mIvSearchSchools and mAnimatorIcons and sets
     * the ring spacing of 360/7 degrees, and the last index is the icon that showYechaIcon and
     * dimissYechaIcon toggle.
     */
    public static final int                 SCHOOL_COUNT          = 7;

    /**
     * Intent extra key for the starting state that onCreate reads and passes to the presenter.
     */
    public static final String              TAG_CURRENT_DISCOVER_STATE = "tag_current_discover_state";
    /**
     * Preference key set to true once the pre-search dialog has been accepted, so later taps on
     * the start button skip the dialog.
     */
    public static final String              TAG_YECHA_READ_NOTE   = "tag_yecha_read_note";
    @BindView(R.id.vs_none)
    ViewStub                                mVsNone;
    View                                    mBtnStartSearch;
    @BindView(R.id.vs_search)
    ViewStub                                mVsSearch;
    View                                    mVgSearching;
    View                                    mVgNone;
    @BindView(R.id.vs_search_error)
    ViewStub                                mVsSearchError;
    View                                    mVgSearchError;
    View                                    mBtnSearchErrorReturn;
    TextView                                mTvSearchErrorTips;
    @BindView(R.id.vs_update)
    ViewStub                                mVsUpdate;
    View                                    mVgUpdating;
    ImageView                               mIvUpdateDest;
    ImageView                               mIvUpdateMy;
    ViewGroup                               mVgUpdateMap;
    TextView                                mTvUpdateDesp;
    View                                    mBtnUpdateChangeTarget;
    TextView                                mTvUpdateTips;
    @BindView(R.id.vs_find)
    ViewStub                                mVsFind;
    View                                    mVgFind;
    View                                    mBtnFindGo;
    /**
     * Own location given to showUpdateLocation; initPosition reads it to place the destination and
     * report the position.
     */
    private SimpleLocation                  mInitMyLocation;
    /**
     * Reference point for every later updateMyLocation call.
     */
    private SimpleLocation                  mDestLocation;
    ImageView                               mIvSearchCompass;
    ImageView[]                             mIvSearchSchools;
    /**
     * One fade in-and-out animator per ring icon, rebuilt on each startSearchAnimation.
     */
    ObjectAnimator[]                        mAnimatorIcons        = new ObjectAnimator[SCHOOL_COUNT];
    ObjectAnimator                          mAnimatorCompass;
    /**
     * Set by stopSearchAnimation; the compass listeners check it so that no icon starts and no
     * presenter callback is made once searching is stopped.
     */
    boolean                                 mIsAnimatorStop;
    ProgressDialog                          mProgressDialog;
    /**
     * Distance units per pixel, set in initPosition from mMaxDistance and the map's shorter side.
     */
    private double                          mPixelDistance;
    /**
     * Distance spanned by the shorter side of the map.
     */
    private final double                    mMaxDistance          = 1000.0f;
    /**
     * Pixel centre of the destination marker before clamping; updateMyLocation places the own
     * marker relative to it.
     */
    private int                             mDestX;
    private int                             mDestY;
    private int                             mMapWidthPixel;
    private int                             mMapHeightPixel;
    private int                             mMyIconWidth;
    private int                             mMyIconHeight;
    private int                             mDestIconWidth;
    private int                             mDestIconHeight;
    private int                             mInitState;
    private YechaContract.Presenter         mPresenter;
    /**
     * Shared listener for buttons inside the lazily inflated stubs; each inflate method attaches
     * it after finding its button.
     */
    View.OnClickListener                    mOnClickListener      = new View.OnClickListener() {

                                                                      @Override
                                                                      public void onClick(View v) {
                                                                          switch (v.getId()) {
                                                                              case R.id.btn_go:
                                                                                  mPresenter.startLookVideo();
                                                                                  break;
                                                                              case R.id.btn_start_search:
                                                                                  // The first start tap shows an explanatory dialog,
                                                                                  // and the stored flag lets later taps go straight to
                                                                                  // searching.
                                                                                  if (SystemContext.getInstance().getSettingPreferences()
                                                                                      .getBoolean(TAG_YECHA_READ_NOTE, false)) {
                                                                                      mPresenter.startSearching();
                                                                                  } else {

                                                                                      // In this branch searching starts only from the
                                                                                      // listener passed here, which also records the flag.
                                                                                      DialogUtils.showChoiceDialog(YechaActivity.this, false, "",
                                                                                          getString(R.string.yecha_before_search_tips), "等会再玩",
                                                                                          getString(R.string.iknow), null,
                                                                                          new DialogInterface.OnClickListener() {

                                                                                              @Override
                                                                                              public void onClick(DialogInterface dialog, int which) {
                                                                                                  mPresenter.startSearching();
                                                                                                  // commit writes synchronously, so the flag is stored
                                                                                                  // before any next tap.
                                                                                                  SystemContext.getInstance().getSettingPreferences()
                                                                                                      .edit().putBoolean(TAG_YECHA_READ_NOTE, true).commit();
                                                                                              }
                                                                                          });
                                                                                  }

                                                                                  break;
                                                                              case R.id.btn_error_return:
                                                                                  mPresenter.backFromSearchError();
                                                                                  break;
                                                                              case R.id.btn_change_target:
                                                                                  mPresenter.changeTarget();
                                                                                  break;
                                                                            default:
                                                                              break;
                                                                          }
                                                                      }
                                                                  };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yecha);
        // Views must be bound before initPresenter, because the show methods work on the stubs
        // bound here.
        ButterKnife.bind(this);

        // Icon sizes are cached for centring and clamping markers in initPosition and
        // updateMyLocation.
        mMyIconWidth = UIUtil.getDimenPixel(R.dimen.yecha_my_width);
        mMyIconHeight = UIUtil.getDimenPixel(R.dimen.yecha_my_height);
        mDestIconWidth = UIUtil.getDimenPixel(R.dimen.yecha_dest_width);
        mDestIconHeight = UIUtil.getDimenPixel(R.dimen.yecha_dest_height);
        // With no extra, the initial state is YechaContract.STATE_NONE.
        mInitState = getIntent().getIntExtra(TAG_CURRENT_DISCOVER_STATE, YechaContract.STATE_NONE);
        initPresenter();
    }

    private void initPresenter() {
        // start is called before initDiscoverState, which receives the state read from the Intent.
        mPresenter = new YechaPresenter(this, this);
        mPresenter.start();
        mPresenter.initDiscoverState(mInitState);
    }

    @Override
    protected void onDestroy() {
        // The presenter is stopped before the activity's own teardown.
        mPresenter.stop();
        super.onDestroy();
    }


    /**
     * One back icon per screen: the none and find screens close the activity, and the other three
     * pass the step back to the presenter.
     */
    @OnClick({ R.id.iv_back_none, R.id.iv_back_searching, R.id.iv_back_search_error,
                R.id.iv_back_updating, R.id.iv_back_find })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_none:
                finish();
                break;
            case R.id.iv_back_searching:
                mPresenter.backFromSearching();
                break;
            case R.id.iv_back_search_error:
                mPresenter.backFromSearchError();
                break;
            case R.id.iv_back_updating:
                mPresenter.backFromUpdating();
                break;
            case R.id.iv_back_find:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Each inflateView method inflates its stub only once, because a ViewStub removes itself from
     * the hierarchy when inflated; the null check on the resulting group guards against a second
     * inflate.
     */
    void inflateViewFind() {
        if (mVgFind == null) {
            mVgFind = mVsFind.inflate();
            mBtnFindGo = mVgFind.findViewById(R.id.btn_go);
            mBtnFindGo.setOnClickListener(mOnClickListener);
        }
    }

    void inflateViewSearchError() {
        if (mVgSearchError == null) {
            mVgSearchError = mVsSearchError.inflate();
            mBtnSearchErrorReturn = mVgSearchError.findViewById(R.id.btn_error_return);
            mTvSearchErrorTips = (TextView) mVgSearchError.findViewById(R.id.tv_error_tips);
            mBtnSearchErrorReturn.setOnClickListener(mOnClickListener);
        }
    }

    void inflateViewUpdate() {
        if (mVgUpdating == null) {
            mVgUpdating = mVsUpdate.inflate();
            mIvUpdateDest = (ImageView) mVgUpdating.findViewById(R.id.iv_dest);
            mIvUpdateMy = (ImageView) mVgUpdating.findViewById(R.id.iv_my);
            mVgUpdateMap = (ViewGroup) mVgUpdating.findViewById(R.id.vg_map);
            mTvUpdateDesp = (TextView) mVgUpdating.findViewById(R.id.tv_distance_tips);
            mTvUpdateTips = (TextView) mVgUpdating.findViewById(R.id.tv_update_tips);
            mBtnUpdateChangeTarget = mVgUpdating.findViewById(R.id.btn_change_target);
            mBtnUpdateChangeTarget.setOnClickListener(mOnClickListener);
            // The small tips string must occur inside the full tips string; otherwise indexOf
            // returns -1 and setSpan would get a negative start.
            String allString =  getString(R.string.yecha_update_tips);
            String smalltring = getString(R.string.yecha_update_small_tips);
            SpannableStringBuilder style = new SpannableStringBuilder(allString);
            int smallStart = allString.indexOf(smalltring);
            // Only that substring gets the YechaUpdateText style; INCLUSIVE_EXCLUSIVE lets text
            // inserted at its start join the span.
            style.setSpan(new TextAppearanceSpan(this, R.style.YechaUpdateText), smallStart, smallStart + smalltring.length(), Spannable
                .SPAN_INCLUSIVE_EXCLUSIVE);
            mTvUpdateTips.setText(style);
        }
    }

    void inflateViewSearching() {
        if (mVgSearching == null) {
            mVgSearching = mVsSearch.inflate();
            mIvSearchCompass = (ImageView) mVgSearching.findViewById(R.id.iv_compass);
            mIvSearchSchools = new ImageView[SCHOOL_COUNT];
            // compassW2 is half the compass size. schoolIconSize is the full icon size.
            int compassW2 = UIUtil.getDimenPixel(R.dimen.yecha_compass_size) / 2;
            int schoolIconSize = UIUtil.getDimenPixel(R.dimen.yecha_search_icon_size);
            // Ring radius from the compass centre: for example, a 200 px compass and a 40 px icon
            // give compassW2 100 and distance 50 + 20 = 70.
            int distance = compassW2 / 2 + schoolIconSize / 2;
            for (int i = 0; i < SCHOOL_COUNT; i++) {
                // Icons are looked up by the id names yecha_school_0 to yecha_school_6, so the
                // layout must define all seven.
                mIvSearchSchools[i] = (ImageView) mVgSearching.findViewById(UIUtil.getResourceIdByName(this,
                    "yecha_school_" + i, "id"));
                // The angle 90 + i*360/7 runs clockwise from up, since y subtracts cos on a
                // downward axis. With the numbers above, i = 0 gives 90 degrees, so x = 170 and y
                // = 100, right of centre; i = 1 gives about 141.4 degrees, so x is about 143 and y
                // about 154.
                int x = (int) (compassW2 + distance * Math.sin(Math.toRadians(90 + 360 / 7.0 * i)));
                int y = (int) (compassW2 - distance * Math.cos(Math.toRadians(90 + 360 / 7.0 * i)));
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIvSearchSchools[i].getLayoutParams();
                // The margins put the icon's centre on (x, y).
                lp.leftMargin = x - schoolIconSize / 2;
                lp.topMargin = y - schoolIconSize / 2;
                mIvSearchSchools[i].setLayoutParams(lp);
                // Icons start transparent, and the search animation fades them in and out.
                mIvSearchSchools[i].setAlpha(0.0f);
            }
        }
    }

    void inflateViewNone() {
        if (mVgNone == null) {
            mVgNone = mVsNone.inflate();
            mBtnStartSearch = mVgNone.findViewById(R.id.btn_start_search);
            mBtnStartSearch.setOnClickListener(mOnClickListener);
        }
    }

    @Override
    public void showNone() {
        inflateViewNone();
        mVgNone.setVisibility(View.VISIBLE);
        // Other groups are touched only if already inflated; INVISIBLE, unlike GONE, keeps them in
        // layout.
        if (mVgSearching != null) {
            mVgSearching.setVisibility(View.INVISIBLE);
        }
        if (mVgSearchError != null) {
            mVgSearchError.setVisibility(View.INVISIBLE);
        }
        if (mVgFind != null) {
            mVgFind.setVisibility(View.INVISIBLE);
        }
        if (mVgUpdating != null) {
            mVgUpdating.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showSearching() {
        inflateViewSearching();
        // The update stub is inflated here too and is left INVISIBLE, so its map takes part in
        // layout while searching runs; initPosition later reads the map's width and height.
        inflateViewUpdate();
        if (mVgNone != null) {
            mVgNone.setVisibility(View.INVISIBLE);
        }
        mVgSearching.setVisibility(View.VISIBLE);
        if (mVgSearchError != null) {
            mVgSearchError.setVisibility(View.INVISIBLE);
        }
        if (mVgFind != null) {
            mVgFind.setVisibility(View.INVISIBLE);
        }
        if (mVgUpdating != null) {
            mVgUpdating.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showSearchError(String desc) {
        inflateViewSearchError();
        if (mVgNone != null) {
            mVgNone.setVisibility(View.INVISIBLE);
        }
        if (mVgSearching != null) {
            mVgSearching.setVisibility(View.INVISIBLE);
        }
        mVgSearchError.setVisibility(View.VISIBLE);
        // desc is shown as-is in the error tips view.
        mTvSearchErrorTips.setText(desc);
        if (mVgFind != null) {
            mVgFind.setVisibility(View.INVISIBLE);
        }
        if (mVgUpdating != null) {
            mVgUpdating.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showYechaIcon() {
        // The null checks let this run before the searching views exist.
        if (mIvSearchSchools != null && mIvSearchSchools[SCHOOL_COUNT - 1] != null) {
            mIvSearchSchools[SCHOOL_COUNT - 1].setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dimissYechaIcon() {
        if (mIvSearchSchools != null && mIvSearchSchools[SCHOOL_COUNT - 1] != null) {
            mIvSearchSchools[SCHOOL_COUNT - 1].setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showFind() {
        inflateViewFind();
        if (mVgNone != null) {
            mVgNone.setVisibility(View.INVISIBLE);
        }
        if (mVgSearching != null) {
            mVgSearching.setVisibility(View.INVISIBLE);
        }
        if (mVgSearchError != null) {
            mVgSearchError.setVisibility(View.INVISIBLE);
        }
        mVgFind.setVisibility(View.VISIBLE);
        if (mVgUpdating != null) {
            mVgUpdating.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showUpdateLocation(SimpleLocation myLocation, SimpleLocation destLocation) {
        // The locations are stored first because initPosition reads them.
        mInitMyLocation = myLocation;
        mDestLocation = destLocation;
        inflateViewUpdate();
        if (mVgNone != null) {
            mVgNone.setVisibility(View.INVISIBLE);
        }
        if (mVgSearching != null) {
            mVgSearching.setVisibility(View.INVISIBLE);
        }
        if (mVgSearchError != null) {
            mVgSearchError.setVisibility(View.INVISIBLE);
        }
        if (mVgFind != null) {
            mVgFind.setVisibility(View.INVISIBLE);
        }
        mVgUpdating.setVisibility(View.VISIBLE);
        // initPosition must come before updateMyLocation, which uses the scale and destination
        // pixel set there; the own marker starts with rotation 0.
        initPosition();
        updateMyLocation(myLocation, 0);
    }


    private void initPosition() {
        // The size comes from the laid-out view, so the map must already have been measured.
        mMapWidthPixel = mVgUpdateMap.getWidth();
        mMapHeightPixel = mVgUpdateMap.getHeight();
        // The scale uses the shorter side: a 600 x 800 map gives 1000 / 600, about 1.67 units per
        // pixel.
        if (mMapWidthPixel > mMapHeightPixel) {
            mPixelDistance = mMaxDistance / mMapHeightPixel;
        } else {
            mPixelDistance = mMaxDistance / mMapWidthPixel;
        }

        // Distance and bearing are taken from the own position to the destination.
        double distance = LocationUtils.getDistance(mInitMyLocation.getLongitude(), mInitMyLocation.getLatitude(),
            mDestLocation.getLongitude(), mDestLocation.getLatitude());
        double angle = LocationUtils.getBearing(mInitMyLocation.getLongitude(), mInitMyLocation.getLatitude(),
            mDestLocation.getLongitude(), mDestLocation.getLatitude());
        // Bearing 0 points up and grows clockwise. On that map, distance 300 at bearing 90 gives
        // mDestX = 300 + 300 / 1.67, about 480, and mDestY = 400.
        mDestX = (int) (mMapWidthPixel / 2 + Math.sin(Math.toRadians(angle)) * distance / mPixelDistance);
        mDestY = (int) (mMapHeightPixel / 2 - Math.cos(Math.toRadians(angle)) * distance / mPixelDistance);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIvUpdateDest.getLayoutParams();
        lp.leftMargin = mDestX - mDestIconWidth / 2;
        lp.topMargin = mDestY - mDestIconHeight / 2;
        // Clamp so the whole marker stays inside the map, even when the destination lies beyond
        // the scale's reach.
        if (lp.leftMargin <= 0) {
            lp.leftMargin = 0;
        }
        if (lp.leftMargin >= mMapWidthPixel - mDestIconWidth) {
            lp.leftMargin = mMapWidthPixel - mDestIconWidth;
        }
        if (lp.topMargin <= 0) {
            lp.topMargin = 0;
        }
        if (lp.topMargin >= mMapHeightPixel - mDestIconHeight) {
            lp.topMargin = mMapHeightPixel - mDestIconHeight;
        }
        mIvUpdateDest.setLayoutParams(lp);
        // The tip shows the distance truncated to an int, in the normal (non-error) style.
        updateLocationTips(String.format("距你%dm", (int) distance), false);
        // upLbs takes latitude first, then longitude.
        SystemContext.getInstance().upLbs(mInitMyLocation.getLatitude(), mInitMyLocation.getLongitude());
    }

    @Override
    public void updateMyLocation(SimpleLocation location, int angle) {
        // Distance and bearing here run from the destination to the new location, so the own
        // marker is offset from mDestX/mDestY. For example, 150 units at bearing 180 with 1.67
        // units per pixel puts it 90 px below mDestY.
        double distance = LocationUtils.getDistance(mDestLocation.getLongitude(), mDestLocation.getLatitude(),
            location.getLongitude(), location.getLatitude());
        double destAngle = LocationUtils.getBearing(mDestLocation.getLongitude(), mDestLocation.getLatitude(),
            location.getLongitude(), location.getLatitude());

        int cx = (int) (mDestX + Math.sin(Math.toRadians(destAngle)) * distance / mPixelDistance);
        int cy = (int) (mDestY - Math.cos(Math.toRadians(destAngle)) * distance / mPixelDistance);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIvUpdateMy.getLayoutParams();
        lp.leftMargin = cx - mMyIconWidth / 2;
        lp.topMargin = cy - mMyIconHeight / 2;
        // Same clamping as the destination marker, using the own icon's size.
        if (lp.leftMargin <= 0) {
            lp.leftMargin = 0;
        }
        if (lp.leftMargin >= mMapWidthPixel - mMyIconWidth) {
            lp.leftMargin = mMapWidthPixel - mMyIconWidth;
        }
        if (lp.topMargin <= 0) {
            lp.topMargin = 0;
        }
        if (lp.topMargin >= mMapHeightPixel - mMyIconHeight) {
            lp.topMargin = mMapHeightPixel - mMyIconHeight;
        }
        mIvUpdateMy.setLayoutParams(lp);
        // The pivot is at the bottom centre, so rotating by angle turns the marker about its base
        // point.
        mIvUpdateMy.setPivotX(mMyIconWidth / 2);
        mIvUpdateMy.setPivotY(mMyIconHeight);
        mIvUpdateMy.setRotation(angle);
    }

    @Override
    public void updateLocationTips(String desc, boolean isError) {
        // The error style changes colour, text size and top margin; the margin is changed on the
        // view's existing LayoutParams object.
        if (isError) {
            mTvUpdateDesp.setTextColor(UIUtil.getColor(R.color.yecha_update_error_color));
            mTvUpdateDesp.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtil.getDimenPixel(R.dimen.yecha_distance_error_size));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTvUpdateDesp.getLayoutParams();
            lp.topMargin = UIUtil.getDimenPixel(R.dimen.yecha_distance_error_margin_top);
        } else {
            mTvUpdateDesp.setTextColor(UIUtil.getColor(R.color.common_gold_color));
            mTvUpdateDesp.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtil.getDimenPixel(R.dimen.yecha_distance_size));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTvUpdateDesp.getLayoutParams();
            lp.topMargin = UIUtil.getDimenPixel(R.dimen.yecha_distance_tips_margin_top);
        }
        mTvUpdateDesp.setText(desc);
    }

    @Override
    public void startSearchAnimation() {
        // Reset so the listeners below act again after an earlier stop.
        mIsAnimatorStop = false;
        for (int i = 0; i < SCHOOL_COUNT; i++) {
            // Requires the searching views to be inflated first. Each icon fades 0 to 1 to 0 over
            // 2*1000/3 = 666 ms (integer division).
            mAnimatorIcons[i] = ObjectAnimator.ofFloat(mIvSearchSchools[i], "alpha", 0f, 1f, 0f);
            mAnimatorIcons[i].setDuration(2 * 1000 / 3);
            mAnimatorIcons[i].setInterpolator(new AccelerateDecelerateInterpolator());
        }
        // The compass turns from 0 to 359 degrees every 2000 ms and repeats until cancelled.
        mAnimatorCompass = ObjectAnimator.ofFloat(mIvSearchCompass, "rotation", 0, 359);
        mAnimatorCompass.setDuration(2000);
        mAnimatorCompass.setInterpolator(new LinearInterpolator());
        mAnimatorCompass.setRepeatCount(ValueAnimator.INFINITE);
        mAnimatorCompass.setRepeatMode(ValueAnimator.RESTART);
        mAnimatorCompass.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationRepeat(Animator animator) {
                super.onAnimationRepeat(animator);
                if (!mIsAnimatorStop) {
                    mPresenter.onSearchAnimationOnceOver();
                }
            }
        });
        mAnimatorCompass.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!mIsAnimatorStop) {
                    float mul = (float) animation.getAnimatedValue();
                    // light up the school icon the compass needle is currently pointing at
                    for (int i = 0; i < SCHOOL_COUNT; i++) {
                        // Icon i lights when the rotation is within 10 degrees of i*360/7. For
                        // example, 55 falls in 41.4 to 61.4, so icon 1 starts. The isRunning check
                        // keeps a fade from restarting on every frame, and break stops at the
                        // first match.
                        if (mul >= i * 360.0f / SCHOOL_COUNT - 10 && mul <= i * 360.0f / SCHOOL_COUNT + 10) {
                            if (!mAnimatorIcons[i].isRunning()) {
                                mAnimatorIcons[i].start();
                            }
                            break;
                        }
                    }
                }
            }
        });
        mAnimatorCompass.start();
    }

    @Override
    public void stopSearchAnimation() {
        // The flag is set before cancel so that listener callbacks stop acting; the null check
        // allows a stop before any start.
        mIsAnimatorStop = true;
        if (mAnimatorCompass != null) {
            mAnimatorCompass.cancel();
        }
    }

    @Override
    public void showLoadingDialog() {
        // The returned dialog is kept so dismissLoadingDialog can close it.
        mProgressDialog = DialogUtils.showProgressDialog(this, "", "正在加载中...");
    }

    @Override
    public void dismissLoadingDialog() {
        DialogUtils.dismissDialog(mProgressDialog);
    }

    @Override
    public void showYechaVideoAndClose() {
        // finish takes this screen off the back stack, so the video screen is not stacked on top
        // of it.
        finish();
        startActivity(new Intent(this, YechaVideoActivity.class));
    }
}
