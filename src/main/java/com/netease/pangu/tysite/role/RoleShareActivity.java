/*
 * Lets a user view, share and save a picture of a game role, either as a role card or as an
 * equipment image. Two static launchers put the role, a share type and extras into an Intent; the
 * equipment launcher also writes the caller's bitmap to a cache JPEG and keeps it in a static
 * field as a fallback. onCreate reads the extras, and init fills either the card layout or the
 * equipment layout. When the window first gains focus, createBitmapAndShow renders that layout
 * into mShareBitmap. The share and save handlers use that bitmap and skip their work while it is
 * null.
 */
package com.netease.pangu.tysite.role;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.common.view.ViewShare;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.ImageUtils;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.widget.imageviewtouch.ImageViewTouch;
import com.netease.pangu.tysite.widget.imageviewtouch.ImageViewTouchBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Shows either a role card or an equipment image. Once the window has focus, the chosen layout is
 * drawn into a bitmap (a card again when its avatar arrives), shown in a zoomable view, and offered
 * for sharing or saving.
 */
public class RoleShareActivity extends BaseActivity {
    /**
     * Intent extra keys written by showRoleBasicInfo and showRoleEquipInfo and read back in
     * onCreate; writer and reader must use the same key for each value.
     */
    private static String TAG_SHARE_TYPE = "tag_share_type";
    private static String TAG_ROLE_INFO = "tag_role_info";
    private static String TAG_PART = "tag_role_uuid";
    private static String TAG_EQUIP_NAME = "tag_equip_name";
    private static String TAG_RANK_TYPE = "tag_rank_type";
    /**
     * The share type picks the layout filled in init and the view captured in createBitmapAndShow;
     * onCreate falls back to SHARE_TYPE_CARD when the extra is missing.
     */
    private static final int SHARE_TYPE_CARD = 1;
    private static final int SHARE_TYPE_EQUIP = 2;

    /**
     * Only RANK_TYPE_INDEX_GLOBAL is tested explicitly; init and hasRankInfo treat every other
     * value as the arena board.
     */
    private static final int RANK_TYPE_INDEX_GLOBAL = 0;
    private static final int RANK_TYPE_INDEX_ARENA = 1;

    /** 卡背面的个数 */
    private static final int CARD_COUNT = 3;

    /**
     * Prefix of the file name written by save, e.g. gbId 123 and part "head" give
     * equip_123_head.jpg; for a card, part is "", giving equip_123_.jpg.
     */
    private static final String IAMGE_PREFIX = "equip_";
    /**
     * Built once when the class loads, from SystemContext's internal cache path; the file here
     * carries the equipment bitmap from the launcher to onCreate.
     */
    private static final String BITMAP_TMP_PATH = SystemContext.getInstance().getInternalCachePath() + "/rolesharetmp/";
    private static final String BITMAP_TMP_FILE = "role_share_tmp.jpg";

    /**
     * Fallback for the equipment bitmap when the temp file cannot be decoded. It is static, so it
     * outlives the launching call and is cleared only in finish.
     */
    private static Bitmap mStaticBitmap;

    private ImageViewTouch mIvTouch;
    private ScrollView mSvEquipInfo;
    private ViewGroup mVgTool;
    private ViewGroup mVgback;
    private ViewGroup mVgDownload;
    private ViewGroup mVgShare;
    private ViewShare mViewShare;
    private ViewGroup mVgBasicInfo;
    private ImageView mIvCardBack;
    private ImageView mIvAvatar;
    private ImageView mIvSex;
    private TextView mTvName;
    private TextView mTvRankInfo;
    private TextView mTvBasicInfo;
    private TextView mTvRankType;
    private ViewGroup mVgRankArea;
    private ViewGroup mVgEquipInfo;// 装备信息的layout
    private TextView mTvEquipPlayerName;
    private TextView mTvEquipOtherInfo;
    private ImageView mIvEquipDetail;

    /**
     * Holds SHARE_TYPE_CARD or SHARE_TYPE_EQUIP as read from the Intent.
     */
    private int mShareType;
    /**
     * Null until the first successful render; onWindowFocusChanged uses the null state to render
     * once, and the avatar callback uses the non-null state to render again.
     */
    private Bitmap mShareBitmap;// 分享的图片
    /**
     * Set only for the equipment type; the card path never reads it.
     */
    private Bitmap mSelfBitmap;// 自己内部的图片

    private RoleInfo mRoleInfo;
    /**
     * Defaults to 0, the global board, when the extra is absent, as it is for equipment launches.
     */
    private int mRankType;
    private String mStrPart;
    private String mStrEquipName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtil.setStatusBarColor(this, Color.BLACK);
        setContentView(R.layout.activity_role_share);

        // init reads mRoleInfo in both branches, so every launch must supply the role extra.
        mRoleInfo = (RoleInfo) getIntent().getSerializableExtra(TAG_ROLE_INFO);
        mShareType = getIntent().getIntExtra(TAG_SHARE_TYPE, SHARE_TYPE_CARD);
        mStrPart = getIntent().getStringExtra(TAG_PART);
        mStrEquipName = getIntent().getStringExtra(TAG_EQUIP_NAME);
        mRankType = getIntent().getIntExtra(TAG_RANK_TYPE, 0);

        // The temp JPEG is decoded here; BitmapFactory returns null if the file is missing or
        // unreadable, which switches to the static bitmap.
        if (mShareType == SHARE_TYPE_EQUIP) {
            mSelfBitmap = BitmapFactory.decodeFile(BITMAP_TMP_PATH + BITMAP_TMP_FILE);
            if (mSelfBitmap == null)
                mSelfBitmap = mStaticBitmap;
        }
        // init must run after setContentView because it looks up every view by id.
        init();
    }

    /**
     * 跳转到角色分享页
     */
    public static void showRoleBasicInfo(Context context, RoleInfo roleInfo, int rankType) {
        // The card launch stores empty strings for part and equipment name, so onShareBtnClick
        // takes the plain-text branch (isBlank) and save builds its file name with an empty part;
        // no bitmap is written.
        Intent intent = new Intent(context, RoleShareActivity.class);
        intent.putExtra(TAG_ROLE_INFO, roleInfo);
        intent.putExtra(TAG_SHARE_TYPE, SHARE_TYPE_CARD);
        intent.putExtra(TAG_PART, "");
        intent.putExtra(TAG_EQUIP_NAME, "");
        intent.putExtra(TAG_RANK_TYPE, rankType);
        context.startActivity(intent);
    }

    /**
     * 跳转到装备分享页
     */
    public static void showRoleEquipInfo(Context context, RoleInfo roleInfo, String part, Bitmap bitmap, String strEquipName) {
        // No rank type is stored here, so onCreate reads 0, which the equipment branch never uses.
        Intent intent = new Intent(context, RoleShareActivity.class);
        intent.putExtra(TAG_ROLE_INFO, roleInfo);
        intent.putExtra(TAG_SHARE_TYPE, SHARE_TYPE_EQUIP);
        intent.putExtra(TAG_PART, part);
        intent.putExtra(TAG_EQUIP_NAME, strEquipName);
        // 将bitmap存到文件中
        File pathFile = new File(BITMAP_TMP_PATH);
        // If the folder cannot be created, opening the stream throws FileNotFoundException, which
        // is caught; the static bitmap set below still lets onCreate show the image.
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }

        try {
            // The JPEG is written at quality 50 before startActivity, so the new activity decodes
            // the recompressed image, not the caller's bitmap.
            FileOutputStream fos = new FileOutputStream(BITMAP_TMP_PATH + BITMAP_TMP_FILE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Assigned before startActivity so the fallback exists by the time onCreate runs.
        mStaticBitmap = bitmap;
        context.startActivity(intent);

    }

    @Override
    public void finish() {
        // Clearing the static reference lets the equipment bitmap be collected; this is the only
        // place it is reset.
        mStaticBitmap = null;
        super.finish();
    }

    private void init() {
        mVgback = (ViewGroup) findViewById(R.id.vg_back);
        mVgShare = (ViewGroup) findViewById(R.id.vg_share);
        mVgDownload = (ViewGroup) findViewById(R.id.vg_download);
        mViewShare = (ViewShare) findViewById(R.id.view_share);
        mVgTool = (ViewGroup) findViewById(R.id.rl_tools);
        mVgBasicInfo = (ViewGroup) findViewById(R.id.view_basicinfo);
        mIvCardBack = (ImageView) findViewById(R.id.iv_back);
        mIvAvatar = (ImageView) findViewById(R.id.iv_avatar);
        mIvSex = (ImageView) findViewById(R.id.iv_sex);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvBasicInfo = (TextView) findViewById(R.id.tv_basicinfo);
        mTvRankInfo = (TextView) findViewById(R.id.tv_rank_info);
        mVgRankArea = (ViewGroup) findViewById(R.id.vg_rankarea);
        mTvRankType = (TextView) findViewById(R.id.tv_ranktype);
        mVgEquipInfo = (ViewGroup) findViewById(R.id.view_equipinfo);
        mSvEquipInfo = (ScrollView) findViewById(R.id.sv_equipinfo);
        mTvEquipPlayerName = (TextView) findViewById(R.id.tv_equip_playname);
        mTvEquipOtherInfo = (TextView) findViewById(R.id.tv_equip_otherinfo);
        mIvEquipDetail = (ImageView) findViewById(R.id.iv_equip_detail);
        mIvTouch = (ImageViewTouch) findViewById(R.id.iv_touch);
        // Scales the captured image so that it fits the screen.
        mIvTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

        // Order matters: the share panel is raised last, so it stays above the tool bar.
        mVgTool.bringToFront();
        mViewShare.bringToFront();

        // These three targets are taken out of the panel that the share button opens.
        mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_BROWSER);
        mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_COPY_LINK);
        mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_QZONE);
        mViewShare.resetNumColumns(4, 1);

        // One listener serves all three buttons and dispatches on the view id.
        mVgback.setOnClickListener(mOnFunctionClick);
        mVgShare.setOnClickListener(mOnFunctionClick);
        mVgDownload.setOnClickListener(mOnFunctionClick);
        mViewShare.setOnShareClickListener(mOnShareClick);

        if (mShareType == SHARE_TYPE_CARD) {
            mVgBasicInfo.setVisibility(View.VISIBLE);
            mSvEquipInfo.setVisibility(View.GONE);

            // Random(…).nextInt(3) yields 0, 1 or 2, so the drawable looked up is card_bg0,
            // card_bg1 or card_bg2; getIdentifier returns 0 when no such drawable exists.
            int randomCardNum = new Random(System.currentTimeMillis()).nextInt(CARD_COUNT);
            int resBackId = getResources().getIdentifier("card_bg" + randomCardNum, "drawable", getPackageName());
            mIvCardBack.setBackgroundResource(resBackId);

            mTvName.setText(mRoleInfo.getPlayerName());
            UIUtil.setGenderImageView(mIvSex,mRoleInfo.getSex());
            String strBasicInfo = String.format(getString(R.string.role_basicinfo), mRoleInfo.getServerName(),
                    mRoleInfo.getSchoolName(), mRoleInfo.getLv());
            // A score of 0 is still shown; only negative scores are left out.
            if (mRoleInfo.getEquipScore() >= 0) {
                strBasicInfo += "\n装评  " + mRoleInfo.getEquipScore();
            }
            // Title and guild are skipped when blank or when they hold the literal text "null" in
            // any letter case.
            if (!StringUtil.isBlank(mRoleInfo.getTitle()) && !StringUtil.equalsIgnoreCase(mRoleInfo.getTitle(), "null")) {
                strBasicInfo += "\n称号  " + mRoleInfo.getTitle();
            }
            if (!StringUtil.isBlank(mRoleInfo.getGuildName()) && !StringUtil.equalsIgnoreCase(mRoleInfo.getGuildName(), "null")) {
                strBasicInfo += "\n公会  " + mRoleInfo.getGuildName();
            }
            mTvBasicInfo.setText(strBasicInfo);

            // strRank0 starts as "-1", so on the global board the whole-server entry fails the > 0
            // test below and is omitted; each rank string must parse as an int.
            String strScore = "";// 排行榜分值
            String strPower = "";// 排行榜信息
            String strRank0 = "-1";// 全服排名
            String strRank1 = "";// 本服排名
            String strRank2 = "";// 门派排名
            // Global board: combat score with server and server-school ranks. Arena board: dan
            // level with global, server and global-school ranks.
            if (mRankType == RANK_TYPE_INDEX_GLOBAL) {
                mTvRankType.setText("战神榜");
                strScore = "" + mRoleInfo.getCombatScore();
                strPower = "战斗力 " + strScore + "  ";
                strRank1 = "" + mRoleInfo.getServerRank();
                strRank2 = "" + mRoleInfo.getServerSchoolRank();
            } else {
                mTvRankType.setText("竞技榜");
                strScore = "" + mRoleInfo.getDwLevel();
                strPower = "段位等级 " + strScore + "  ";
                strRank0 = "" + mRoleInfo.getArenaGlobalRank();
                strRank1 = "" + mRoleInfo.getArenaServerRank();
                strRank2 = "" + mRoleInfo.getArenaGlobalSchoolRank();
            }

            // Each rank is appended only when positive, followed by two spaces, e.g. global board,
            // score 5000, server rank 3, school rank 0 gives "战斗力 5000  本服 3  ".
            if (Integer.parseInt(strRank0) > 0) {
                strPower += "全服 " + strRank0 + "  ";
            }
            if (Integer.parseInt(strRank1) > 0) {
                strPower += "本服 " + strRank1 + "  ";
            }
            if (Integer.parseInt(strRank2) > 0) {
                if (mRankType == RANK_TYPE_INDEX_GLOBAL) {
                    strPower += "本服门派 " + strRank2;
                } else {
                    strPower += "门派 " + strRank2;
                }
            }
            // Each number is located with indexOf, starting after the previous match, so a rank
            // with the same digits as an earlier number is not matched inside it. In the example
            // above, "5000" is found at 4, endIndex becomes 4, and "3" is searched from 8 and
            // found at 13.
            SpannableStringBuilder sp = new SpannableStringBuilder(strPower);
            int startIndex = strPower.indexOf(strScore);
            int endIndex = 0;
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_gold_color)), startIndex, startIndex
                    + strScore.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            endIndex += strScore.length();
            if (Integer.parseInt(strRank0) > 0) {
                startIndex = strPower.indexOf(strRank0, startIndex + endIndex);
                sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_gold_color)), startIndex,
                        startIndex + strRank0.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // From here endIndex holds only the length of the last match, because startIndex
                // already points at that match.
                endIndex = strRank0.length();
            }
            if (Integer.parseInt(strRank1) > 0) {
                startIndex = strPower.indexOf(strRank1, startIndex + endIndex);
                sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_gold_color)), startIndex,
                        startIndex + strRank1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                endIndex = strRank1.length();
            }
            if (Integer.parseInt(strRank2) > 0) {
                startIndex = strPower.indexOf(strRank2, startIndex + endIndex);
                sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_gold_color)), startIndex,
                        startIndex + strRank2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mTvRankInfo.setText(sp);

            // hasRankInfo checks the same ranks that were appended above, so the area is hidden
            // exactly when no rank was added.
            if (hasRankInfo(mRankType)) {
                mVgRankArea.setVisibility(View.VISIBLE);
            } else {
                mVgRankArea.setVisibility(View.GONE);
            }
            // An avatar that arrives after the snapshot is shown without the fade, and the card is
            // drawn again with it.
            Glide.with(this).load(mRoleInfo.getHeadSnapshot())
                    .placeholder(Constants.getSchoolDefaultAvatarId(mRoleInfo.getSchool()))
                    .error(Constants.getSchoolDefaultAvatarId(mRoleInfo.getSchool()))
                    .bitmapTransform(new CropCircleTransformation(this))
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new GlideDrawableImageViewTarget(mIvAvatar) {
                        @Override
                        public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable>
                                animation) {
                            // The super call puts the drawable into mIvAvatar before the capture,
                            // so the new snapshot contains the avatar; if the avatar arrives
                            // before the first render, that render already includes it.
                            super.onResourceReady(drawable, animation);
                            if (mShareBitmap != null) {
                                createBitmapAndShow();
                            }
                        }
                    });
        } else if (mShareType == SHARE_TYPE_EQUIP) {
            mVgBasicInfo.setVisibility(View.GONE);
            mSvEquipInfo.setVisibility(View.VISIBLE);
            mTvEquipPlayerName.setText(mRoleInfo.getPlayerName());
            // Locale.CHINA fixes how %d is formatted, whatever the device locale is.
            String strOther = String.format(Locale.CHINA, "%s %s lv%d", mRoleInfo.getServerName(), mRoleInfo.getSchoolName(),
                    mRoleInfo.getLv());
            mTvEquipOtherInfo.setText(strOther);

            // The image is scaled to a fixed width and keeps its aspect ratio; e.g. a width of 600
            // px and a 400×800 bitmap give rate 2.0 and a height of 1200. mSelfBitmap must be
            // non-null here, which needs either the temp file or the static bitmap.
            int showLayoutWidth = getResources().getDimensionPixelSize(R.dimen.role_share_equip_width);
            float rate = (float)mSelfBitmap.getHeight() / (float)mSelfBitmap.getWidth();
            int imageHeight = (int) (showLayoutWidth * rate);
            // The cast requires mIvEquipDetail's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIvEquipDetail.getLayoutParams();
            lp.width = showLayoutWidth;
            lp.height = imageHeight;
            mIvEquipDetail.setLayoutParams(lp);
            mIvEquipDetail.setImageBitmap(mSelfBitmap);

        }
        // A single tap on the zoomed image shows or hides the tool bar, for both share types.
        mIvTouch.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                if (mVgTool.getVisibility() == View.VISIBLE) {
                    mVgTool.setVisibility(View.GONE);
                } else {
                    mVgTool.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Returns true if any rank that init would append is positive: server and server-school on the
     * global board, all three arena ranks otherwise. The global whole-server rank is never
     * considered.
     */
    private boolean hasRankInfo(int type) {
        boolean hasRankInfo = false;
        if (type == RANK_TYPE_INDEX_GLOBAL) {
            if (mRoleInfo.getServerRank() > 0 || mRoleInfo.getServerSchoolRank() > 0) {
                hasRankInfo = true;
            }
        } else {
            if (mRoleInfo.getArenaGlobalRank() > 0 || mRoleInfo.getArenaServerRank() > 0
                    || mRoleInfo.getArenaGlobalSchoolRank() > 0) {
                hasRankInfo = true;
            }

        }
        return hasRankInfo;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // By the time the window gains focus, the views have been laid out and can be drawn. Later
        // focus gains skip the render because mShareBitmap is already set.
        if (hasFocus && mShareBitmap == null) {
            createBitmapAndShow();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    private boolean createBitmapAndShow() {
        boolean result = true;
        // Card shares capture mVgBasicInfo; equipment shares capture mVgEquipInfo.
        ViewGroup content = mShareType == SHARE_TYPE_CARD ? mVgBasicInfo : mVgEquipInfo;
        try {
            mShareBitmap = ImageUtils.getBitmapFromView(content);
        } catch (OutOfMemoryError e){
            e.printStackTrace();
            Crashlytics.logException(e);
            return false;
        }
        mIvTouch.setImageBitmap(mShareBitmap, null, 1, 5.0f);
        // Both source layouts are hidden after capture, so only the zoom view stays visible.
        mVgBasicInfo.setVisibility(View.GONE);
        mSvEquipInfo.setVisibility(View.GONE);
        return result;
    }

    ViewShare.OnShareClickListener mOnShareClick = new ViewShare.OnShareClickListener() {

        @Override
        public void onShareBtnClick(int shareType, Object obj) {
            // Four texts are possible: Weibo gets a bracketed game-name prefix, and an equipment
            // name, when present, adds a leading phrase naming the item.
            String content = "";
            if (mShareBitmap != null) {
                if (shareType == ViewShare.SHARE_BUTTON_WEIBO) {
                    if (StringUtil.isBlank(mStrEquipName)) {
                        content = String.format(Locale.CHINA, "【天谕】 我是%s，%d级的%s，来自\"%s\"！", mRoleInfo.getPlayerName(),
                                mRoleInfo.getLv(), mRoleInfo.getSchoolName(), mRoleInfo.getServerName());
                    } else {
                        content = String.format(Locale.CHINA, "【天谕】 我的游戏装备 %s！我是%s，%d级的%s，来自\"%s\"！", mStrEquipName,
                                mRoleInfo.getPlayerName(), mRoleInfo.getLv(), mRoleInfo.getSchoolName(), mRoleInfo.getServerName());
                    }
                } else {
                    if (StringUtil.isBlank(mStrEquipName)) {
                        content = String.format(Locale.CHINA, "我是%s，%d级的%s，来自\"%s\"！", mRoleInfo.getPlayerName(),
                                mRoleInfo.getLv(), mRoleInfo.getSchoolName(), mRoleInfo.getServerName());
                    } else {
                        content = String.format(Locale.CHINA, "我的游戏装备 %s！我是%s，%d级的%s，来自\"%s\"！", mStrEquipName,
                                mRoleInfo.getPlayerName(), mRoleInfo.getLv(), mRoleInfo.getSchoolName(), mRoleInfo.getServerName());
                    }
                }
                mViewShare.shareImage(RoleShareActivity.this, shareType, content, 5, "2", mShareBitmap);
            }
        }
    };

    View.OnClickListener mOnFunctionClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ids other than the three buttons fall through to default and do nothing.
            int id = v.getId();
            switch (id) {
            case R.id.vg_back:
                finish();
                break;
            case R.id.vg_download:
                // The event is tracked even when save wrote nothing because no bitmap exists yet.
                save();
                if (mShareType == SHARE_TYPE_CARD) {
                    SystemContext.getInstance().trackEvent("me_rolecard_down");
                } else {
                    SystemContext.getInstance().trackEvent("me_roleequip_down");
                }
                break;
            case R.id.vg_share:
                mViewShare.show(null);
                if (mShareType == SHARE_TYPE_CARD) {
                    SystemContext.getInstance().trackEvent("me_rolecard_share");
                } else {
                    SystemContext.getInstance().trackEvent("me_roleequip_share");
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * 下载到本地
     */
    private void save() {
        // Nothing is written and no dialog is shown until a snapshot exists.
        if (mShareBitmap != null) {
            File fileDir = new File(Config.PHOTO_DOWNLOAD_PATH);
            if (!fileDir.exists()) {//文件夹不存在，创建文件夹
                fileDir.mkdirs();
            }
            // The file name uses gbId and mStrPart, as in the IAMGE_PREFIX example; an existing
            // file with the same name is deleted first, so saving again replaces it.
            File cacheFile = new File( new File(Config.PHOTO_DOWNLOAD_PATH), IAMGE_PREFIX + mRoleInfo.getGbId() + "_"
                    + mStrPart + ".jpg");
            if(cacheFile.exists()){
                cacheFile.delete();
            }
            FileOutputStream fileOutputStream = null;
            try {
                // If the file cannot be opened, the method returns before the dialog and scan; the
                // finally block closes the stream in both cases.
                fileOutputStream = new FileOutputStream(cacheFile);
                mShareBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            } finally {
                if(fileOutputStream != null){
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The dialog and FileUtils.scanFile run only after the stream was opened and written.
            DialogUtils.showTipsDialog(this, false,"", "图片已下载到" + Config.PHOTO_DOWNLOAD_PATH, getString(R.string.iknow));
            FileUtils.scanFile(this, cacheFile);
            return;
        }
    }

}
