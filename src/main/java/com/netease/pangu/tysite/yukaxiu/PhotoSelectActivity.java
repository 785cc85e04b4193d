/*
 * Lets the user pick a photo from one of their bound roles' albums, crop it, and pass the crop on
 * to the publish screen. onCreate reads the theme and the bound-role list from the intent; if the
 * list is present, init builds a role-switch popup, shows the first role's album and schedules a
 * theme intro dialog. A photo tap starts GetSrcImgAsyncTask, which fetches the image file in the
 * background and launches CropActivity with request code 0. onActivityResult then forwards the
 * crop paths, the crop rectangle, the theme id and the selected role's gbId to
 * PublishYukaShowActivity and closes this screen. mCurrentIndex, set from the popup, links the
 * album on screen to the role that gets published.
 */
package com.netease.pangu.tysite.yukaxiu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.common.CropActivity;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.model.RolePhotoItem;
import com.netease.pangu.tysite.role.view.ViewRolePhoto;
import com.netease.pangu.tysite.utils.ACache;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.web.NewsWebActivity;
import com.netease.pangu.tysite.web.WebActivity;
import com.netease.pangu.tysite.widget.CommonPopupListView;
import com.netease.pangu.tysite.yukaxiu.model.YukaThemeInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoSelectActivity extends ActionBarActivity {

	/**
	 * Theme being posted to; its id keys the intro-dialog flag and is forwarded to the publish
	 * screen.
	 */
	private YukaThemeInfo mYukaThemeInfo;
    private List<RoleInfo> mListBindRoles;
	/**
	 * Prefix joined with the theme id to form a per-theme cache key; a stored value of "read"
	 * suppresses the intro dialog.
	 */
	public static final String CONFIG_YUKA_THEME_TIPS_NAME = "config_yuka_theme_tips_name_";
	public static final String THEME_INFO_TAG = "theme_info_tag";
	/**
	 * Callers must put a serializable role list under this key, or onCreate logs an error and
	 * finishes.
	 */
	public static final String BIND_ROLES_TAG = "bind_roles_tag";
    private ACache mConfigCache;

	/**
	 * Directory for the cropped output, created in onCreate if it is absent; every crop request is
	 * given the same target file inside it.
	 */
	private static final String CROP_SAVE_FILE_PATH = SystemContext.getInstance().getInternalCachePath() + "/TY/photoSelect/";
	private static final String CROP_SAVE_FILE_NAME = "crop_save.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_select);
		initActionBar("",new int[]{R.string.menu_switch_role},new int[]{R.drawable.yuka_show_role_switch});

        // Creates the directory before CropActivity is asked to write into it.
        File file = new File(CROP_SAVE_FILE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }

		mYukaThemeInfo = (YukaThemeInfo) getIntent().getSerializableExtra(THEME_INFO_TAG);
        mListBindRoles = (List<RoleInfo>) getIntent().getSerializableExtra(BIND_ROLES_TAG);
        mConfigCache = SystemContext.getInstance().getConfigCache();

        // Without a bound-role list there is nothing to show, so the activity closes and init,
        // which indexes the list, is skipped.
        if (null == mListBindRoles) {
            LogUtil.e("tysitedebug", "photo select activity can't get bind roles from intent");
            finish();
        } else {
            init();
        }
	}

    @Override
    protected void onActionBarBackClick() {
        PhotoSelectActivity.this.finish();
    }

	/**
	 * Popup with one row per bound role, opened from the first action-bar button.
	 */
	private CommonPopupListView mPopup;
	/**
	 * Index into mListBindRoles of the role whose album is displayed; starts at 0 to match init,
	 * and onActivityResult reads it to pick the gbId.
	 */
	private int mCurrentIndex;

	@Override
	protected void onActionBarActionFirstClick() {
		// Anchors the popup to the action bar's custom view and passes the current role index.
		mPopup.show(getSupportActionBar().getCustomView(), mCurrentIndex);
	}

    @Override
    protected boolean onFlingFinish() {
        onActionBarBackClick();
        return true;
    }

	/**
	 * Album view callbacks: the click and scroll queries return fixed true values, onSelected does
	 * nothing, and only a photo click starts work.
	 */
	ViewRolePhoto.OnEventListener mOnPhotoSelectEvent = new ViewRolePhoto.OnEventListener() {
		@Override
		public boolean canClicked() {
			return true;
		}

		@Override
		public boolean isScrollViewTop() {
			return true;
		}

		@Override
		public boolean isScrollViewBottom() {
			return true;
		}

		@Override
		public void onSelected(int r) {

		}

		@Override
		public void onPhotoClickListener(ArrayList<RolePhotoItem> arrThumbPic, int current, RoleInfo info, int r) {
            // The preview URL of the tapped thumbnail is the image that gets downloaded and
            // cropped.
            String url = arrThumbPic.get(current).getPreview();
			new GetSrcImgAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor(), url);
        }
    };

	@Override
	protected void onDestroy() {
		// Null check is needed because init, which creates mViewRolePhoto, is skipped when the
		// role list is missing; clearing the listener stops photo callbacks from reaching a
		// destroyed activity.
		if (mViewRolePhoto != null) {
			mViewRolePhoto.setOnEventListener(null);
		}
        super.onDestroy();
	}

	ViewRolePhoto mViewRolePhoto;

    private void init() {
        ViewRolePhoto.readFilesystemBuffer();
        mViewRolePhoto = (ViewRolePhoto) findViewById(R.id.view_role_photo);
        mViewRolePhoto.setOnEventListener(mOnPhotoSelectEvent);

        // One popup title per role, made of leading spaces, the server name in 【】 brackets, then
        // the player name.
        mStrTitles = new String[mListBindRoles.size()];
        for (int i = 0; i < mListBindRoles.size(); i++) {
            mStrTitles[i] = "    【" + mListBindRoles.get(i).getServerName() + "】" + mListBindRoles.get(i).getPlayerName();
        }

        // The initial title uses the first role, which matches mCurrentIndex starting at 0.
        String defaultName = mListBindRoles.get(0).getPlayerName();
        setActionBarTitle(defaultName + "的相册");

        DisplayMetrics metric = SystemContext.getInstance().getSystemMetric();

        //右上角Popup list
        int listViewHeight = (getResources().getDimensionPixelSize(R.dimen.yukashow_role_select_item_height) +
                getResources().getDimensionPixelSize(R.dimen.main_sub_head_line_width)) *
                mStrTitles.length;
        // The popup height (computed just above) is (item height + divider width) × role count, so
        // 3 roles with 48px items and 1px dividers give 147px; the width spans the screen.
        mPopup = new CommonPopupListView(this, mStrTitles, metric.widthPixels, listViewHeight,
                getResources().getDimensionPixelSize(R.dimen.yukashow_role_select_item_height),
                Color.BLACK,
                getResources().getColor(R.color.common_gold_color),
                Color.WHITE,
                getResources().getColor(R.color.role_margin_color),
                getResources().getDimensionPixelSize(R.dimen.role_popup_rank_textsize),
                Gravity.LEFT | Gravity.CENTER_VERTICAL,
                new CommonPopupListView.OnPopItemSelectListener() {
                    @Override
                    public void onPopItemSelect(int index) {
                        // Ignores any index beyond the role list; a valid pick updates the index
                        // and the title, then reloads the album for that role.
                        if (index < mListBindRoles.size()) {
                            mCurrentIndex = index;
                            setActionBarTitle(mListBindRoles.get(index).getPlayerName()+ "的相册");
                            mViewRolePhoto.refreshView(mListBindRoles.get(index), false);
                        }
                    }
                });

        // The first album shown belongs to role 0, consistent with mCurrentIndex.
        mViewRolePhoto.init(this, mListBindRoles.get(0), false);

        //游卡秀主题介绍弹窗
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 800 ms after init and shows the dialog only if the activity is still alive,
                // the theme has a non-blank description and this theme's cache flag is not "read".
                if (!isActivityFinish() && !StringUtil.isBlank(mYukaThemeInfo.getDetailDescription()) &&
                        !StringUtil.equals(mConfigCache.getAsString(CONFIG_YUKA_THEME_TIPS_NAME + mYukaThemeInfo.getThemeId()),"read")) {
                    // The flag is stored before the dialog is shown, so later visits to the same
                    // theme skip it whether or not the button is pressed.
                    mConfigCache.put(CONFIG_YUKA_THEME_TIPS_NAME + mYukaThemeInfo.getThemeId(), "read");
                    AlertDialog dialog = new AlertDialog.Builder(PhotoSelectActivity.this, R.style.Theme_Dialog)
                            .setMessage(mYukaThemeInfo.getDetailDescription())
                            .setPositiveButton(getString(R.string.yukashow_theme_go_for_detail), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                    String url = mYukaThemeInfo.getThemeDetailUrlOrId();
                                    if (!StringUtil.isBlank(url)) {
                                        // The detail value is either a URL starting with "http",
                                        // opened in WebActivity, or a numeric news id, opened in
                                        // NewsWebActivity; a value that is neither fails to parse
                                        // and nothing opens.
                                        if (url.startsWith("http")) {
                                            WebActivity.show(PhotoSelectActivity.this, url, mYukaThemeInfo.getThemeName());
                                        } else {
                                            try {
                                                long id = Long.parseLong(url);
                                                NewsWebActivity.show(PhotoSelectActivity.this, id, false);
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            })
                            .create();
                    // Touching outside does not dismiss the dialog.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        }, 800);
    }

	private String[] mStrTitles;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful crop with request code 0 is handled; a cancelled crop leaves the user
        // on this screen to choose again.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            String saveImagePath = data.getStringExtra("save_image_path");
            String srcImagePath = data.getStringExtra("src_image_path");
            Rect cropRect = data.getParcelableExtra("crop_rect");
            String imageSrcUrl = data.getStringExtra("image_url_src");

            Intent intent = new Intent(this, PublishYukaShowActivity.class);
            // The gbId comes from the role currently selected in the popup.
            intent.putExtra(PublishYukaShowActivity.TAG_GBID, mListBindRoles.get(mCurrentIndex).getGbId());
            intent.putExtra(PublishYukaShowActivity.TAG_THEME_ID, mYukaThemeInfo.getThemeId());
            intent.putExtra(PublishYukaShowActivity.TAG_IMAGE_PATH, saveImagePath);
            intent.putExtra(PublishYukaShowActivity.TAG_IMAGE_SRC_URL, imageSrcUrl);
            // Relays the main-tab flag this activity received (default false); the publish screen
            // uses it to choose between a broadcast and opening theme detail.
            intent.putExtra(PublishYukaShowActivity.TAG_IS_FROM_MAINTAB, getIntent().getBooleanExtra(PublishYukaShowActivity.TAG_IS_FROM_MAINTAB, false));
            intent.putExtra(PublishYukaShowActivity.TAG_CROP_RECT, cropRect);
            startActivity(intent);
            // Finishes so this selection screen does not stay under the publish screen.
            finish();
        }
    }

    /**
     * Shows a progress dialog, loads the tapped image into a file on the app executor, then starts
     * CropActivity for a result.
     */
    private class GetSrcImgAsyncTask extends AsyncTask<String, Void, File> {
        private ProgressDialog mProgressDialog;
        private final String PHOTO_SELECT_TMP_PATH = SystemContext.getInstance().getInternalCachePath() + "/photoselect/";
        private final String PHOTO_SELECT_TMP_FILE = "photoselectFile";
        private String mImgSrcUrl;

        @Override
        protected void onPreExecute() {
            mProgressDialog = DialogUtils.showProgressDialog(PhotoSelectActivity.this, "", getString(R.string.yukashow_geting_src_img));
        }

        @Override
        protected File doInBackground(String... params) {
            // The URL is kept so it can be passed to CropActivity, which returns it for the
            // publish screen.
            mImgSrcUrl = params[0];
            File file;
            try {
                // Any exception from the loader becomes a null result, which onPostExecute reports
                // with a toast.
                file = GlideImageLoader.getInstance().loadImageFileSync(mImgSrcUrl);
            } catch (Exception e) {
                e.printStackTrace();
                file = null;
            }
            return file;
        }

        @Override
        protected void onPostExecute(File result) {
            DialogUtils.dismissDialog(mProgressDialog);

            // The progress dialog is dismissed first; no toast or crop is started if the activity
            // is finishing.
            if (!ContextUtils.isFinishing(PhotoSelectActivity.this)) {
                if (null == result) {
                    ToastUtil.showToast(getString(R.string.yukashow_geting_img_fail), Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(PhotoSelectActivity.this, CropActivity.class);
                    intent.putExtra("src_image_path", result.getAbsolutePath());
                    intent.putExtra("save_image_path", CROP_SAVE_FILE_PATH + CROP_SAVE_FILE_NAME);
                    intent.putExtra("image_url_src", mImgSrcUrl);
                    intent.putExtra("tag_mode_argb_8888", true);
                    // Request code 0 is the value onActivityResult checks for.
                    startActivityForResult(intent, 0);
                }
            }
        }
    }
}
