/*
 * Shows a role's costume slots in two ListViews on either side of a figure image, plus a detail
 * panel for one selected slot. init inflates the layout, builds the two fixed slot lists and their
 * adapters, then hands off to refreshView. refreshView runs on the UI thread, draws from the
 * presenter's cache, and then asks the presenter for fresh preview data. Clicking a slot shows its
 * cached detail or requests it, and clicking the selected slot again or the detail panel closes
 * the panel. mSelectPart is the shared selection state: the adapters read it to mark the selected
 * row, and -1 means nothing is selected.
 */
package com.netease.pangu.tysite.role.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.po.roles.EquipInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.model.RolePreviewItem;
import com.netease.pangu.tysite.role.presenter.RoleEquipContact;
import com.netease.pangu.tysite.role.presenter.RoleEquipPresenter;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewFashion extends RelativeLayout implements RoleEquipContact.View<RoleEquipPresenter> {

    private ImageView mIvRole;
    private ListView mLvLeft;
    private ListView mLvRight;
    private ViewFashionDetail viewFashionDetail;
    private ViewGroup viewFashionDetailArea;
    private ViewGroup mVgNoRolesArea;
    private ViewGroup mVgRoleArea;
    private TextView mTvNoRolesTips;
    private ImageView mIvDefaultRole;
    private View viewSwitch;
    private Context mCtx;

    /**
     * Set at the end of init, after which init does nothing, so new role or height data has to go
     * through refreshView instead.
     */
    private boolean isInited;

    private FashionAdapter mLeftAdapter;
    private FashionAdapter mRightAdapter;

    private List<EquipInfo> mListLeftEquips;
    private List<EquipInfo> mListRightEquips;

    private boolean mIsSelf;

    private RoleInfo mRoleInfo;
    private List<String> mListGbids;
    private NestedScrollView mParentScrollView;

    /**
     * Sizes derived from the last non-zero total height; mEquipItemPixelHeight sets the height of
     * every slot row in both lists.
     */
    private int mTotalPixelHeight;
    private int mShowAreaHeight;
    private int mEquipItemPixelHeight;

    /**
     * Part of the slot whose detail is open, or -1 when none is; the click handlers and adapters
     * all read it and reset it.
     */
    private int mSelectPart = -1;

    /**
     * Number of rows per column; the row height divides the total height by it.
     */
    private static final int EQUIP_COUNT = 8;

    private RoleEquipPresenter presenter;

    public ViewFashion(Context context) {
        super(context);
    }

    public ViewFashion(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing before init, because viewSwitch is only found once the layout has been
     * inflated.
     */
    public void setSwitchListener(OnClickListener clickListener) {
        if (viewSwitch != null) {
            viewSwitch.setOnClickListener(clickListener);
        }
    }

    public void init(Context context, int totalPixelHeight, RoleInfo roleInfo, List<String> gbids, NestedScrollView parentScrollView, boolean isSelf) {
        if (!isInited) {
            mCtx = context;
            mRoleInfo = roleInfo;
            mListGbids = gbids;
            mParentScrollView = parentScrollView;
            mIsSelf = isSelf;

            // The lists must exist before the adapters below are built, since each adapter keeps a
            // reference to its list rather than a copy.
            initEquipInfos();

            LayoutInflater.from(mCtx).inflate(R.layout.view_fashion, this, true);
            mIvRole = (ImageView) findViewById(R.id.iv_role);
            mLvLeft = (ListView) findViewById(R.id.lv_left_equips);
            mLvRight = (ListView) findViewById(R.id.lv_right_equips);
            viewFashionDetail = (ViewFashionDetail) findViewById(R.id.view_fashion_detail);
            viewFashionDetailArea = (ViewGroup) findViewById(R.id.vg_fashion_detailarea);
            mVgNoRolesArea = (ViewGroup) findViewById(R.id.vg_no_roles_area);
            mVgRoleArea = (ViewGroup) findViewById(R.id.rl_role_area);
            mIvDefaultRole = (ImageView) findViewById(R.id.iv_default_role);
            mTvNoRolesTips = (TextView) findViewById(R.id.tv_no_role_tips);
            viewSwitch = findViewById(R.id.btn_switch_equip);
            mIvRole.setOnClickListener(mOnDetailClick);
            mVgNoRolesArea.setOnClickListener(mOnDetailClick);
            viewFashionDetail.setOnClickListener(mOnDetailClick);
            viewFashionDetailArea.setOnClickListener(mOnDetailClick);

            mLvLeft.setOnItemClickListener(mOnEquipItemClick);
            mLeftAdapter = new FashionAdapter(mListLeftEquips);
            mLvLeft.setAdapter(mLeftAdapter);
            // The tag lets the one shared item-click listener read the right list for whichever
            // ListView was clicked.
            mLvLeft.setTag(mListLeftEquips);

            mLvRight.setOnItemClickListener(mOnEquipItemClick);
            mRightAdapter = new FashionAdapter(mListRightEquips);
            mLvRight.setAdapter(mRightAdapter);
            mLvRight.setTag(mListRightEquips);

            // Runs before isInited is set, but it only posts work, so the presenter must be set by
            // the time the posted code runs.
            refreshView(totalPixelHeight, mRoleInfo);

            isInited = true;
        }
    }

    public boolean isInited() {
        return isInited;
    }

    /**
     * Redraws from the presenter's cache only while the no-roles placeholder is showing; once a
     * figure is shown, it does nothing.
     */
    public void refreshView() {
        if (mVgNoRolesArea.getVisibility() == VISIBLE) {
            refreshShowViews();
        }
    }

    public void refreshView(final int totalPixelHeight, final RoleInfo roleInfo) {
        // Posting moves the work to a later pass of the UI thread instead of running it inline.
        post(new Runnable() {
            @Override
            public void run() {
                // A zero height, or one equal to the cached value, keeps the old sizes. For
                // example, a total of 900 px with a 10 px margin gives a row height of (900 - 10 *
                // 9) / 8 = 101, because integer division drops the remainder of 810 / 8.
                if (totalPixelHeight != 0 && totalPixelHeight != mTotalPixelHeight) {
                    mTotalPixelHeight = totalPixelHeight;

                    mShowAreaHeight = mTotalPixelHeight - getResources().getDimensionPixelSize(R.dimen.role_equip_margin) * 2
                            - getResources().getDimensionPixelSize(R.dimen.main_sub_head_line_width) * 2;

                    int margin = getResources().getDimensionPixelSize(R.dimen.role_equip_margin);
                    mEquipItemPixelHeight = (mTotalPixelHeight - margin * (EQUIP_COUNT + 1)) / EQUIP_COUNT;

                }

                mRoleInfo = roleInfo;
                mIvDefaultRole.setImageDrawable(Constants.getSchoolDefaultPreview(mRoleInfo.getSchool()));
                // bind status 0: role not bound
                if (mRoleInfo.getBindStatus() == RoleInfo.UNBIND) {
                    mTvNoRolesTips.setText(mCtx.getString(R.string.role_no_avatar_tips_unbind));
                } else {
                    mTvNoRolesTips.setText(mCtx.getString(R.string.role_no_avatar_tips_bind));
                }


                // The cache is drawn at once instead of waiting for the request, also when it holds
                // nothing for this role, so the last role's costume and figure do not stay.
                refreshShowViews();

                // The callback redraws again once the presenter has fetched previews for
                // mListGbids, and is skipped if the activity is finishing.
                presenter.getPreview(mListGbids, new Runnable() {
                    @Override
                    public void run() {
                        if (!ContextUtils.isFinishing(getContext())) {
                            refreshShowViews();
                        }
                    }
                });

            }
        });

    }

    /**
     * Redraws the rows, the detail panel and the figure from the presenter's cached data for the
     * current role.
     */
    private void refreshShowViews() {
        if (ContextUtils.isFinishing(getContext())) return;


        mLeftAdapter.notifyDataSetChanged();
        mRightAdapter.notifyDataSetChanged();

        // When mSelectPart is -1, or names a part the cache has no detail for, the panel closes
        // and the selection resets.
        EquipInfo info = presenter.getDetailEquipInfo(mRoleInfo.getGbId(), mSelectPart);
        if (info == null) {
            viewFashionDetail.setVisibility(GONE);
            viewSwitch.setVisibility(VISIBLE);
            mSelectPart = -1;
        } else {
            showFashionDetails(info);
        }

        // A blank URL shows the no-roles area; otherwise a flat colour fills the figure until the
        // image loads at quality 60.
        String avatarUrl = presenter.getAvatarBuffer().get(mRoleInfo.getGbId());

        if (!StringUtil.isBlank(avatarUrl)) {
            mIvRole.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.role_friends_back_color)));
            GlideImageLoader.getInstance().display(mCtx, StringUtil.getNosUrlWidthQuality(avatarUrl, 60), mIvRole, 0, true);
            mVgNoRolesArea.setVisibility(INVISIBLE);
            mVgRoleArea.setVisibility(VISIBLE);
        } else {
            mVgNoRolesArea.setVisibility(VISIBLE);
            mVgRoleArea.setVisibility(INVISIBLE);
        }

    }


    /**
     * Closes the detail panel and clears the selection without touching the figure or the cached
     * data.
     */
    public void resetView() {
        if (ContextUtils.isFinishing(getContext())) return;
        viewSwitch.setVisibility(VISIBLE);
        viewFashionDetail.setVisibility(GONE);
        mSelectPart = -1;
        mLeftAdapter.notifyDataSetChanged();
        mRightAdapter.notifyDataSetChanged();
    }

    /**
     * Records the part of info as selected, then redraws both lists so the selection marker moves
     * to its row.
     */
    private void showFashionDetails(EquipInfo info) {
        if (ContextUtils.isFinishing(getContext())) return;

        mSelectPart = info.getPart();
        viewFashionDetail.refreshView(info);
        viewSwitch.setVisibility(GONE);
        viewFashionDetail.setVisibility(VISIBLE);

        mLeftAdapter.notifyDataSetChanged();
        mRightAdapter.notifyDataSetChanged();

    }

    AdapterView.OnItemClickListener mOnEquipItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
            // Scrolls the enclosing scroll view down by one page on every slot click.
            mParentScrollView.pageScroll(FOCUS_DOWN);

            final EquipInfo ei = ((List<EquipInfo>) parent.getTag()).get(position);

            EquipInfo tempInfo;
            // There are three cases. A cached detail for an unselected part is drawn at once; a
            // click on the selected part closes the panel and returns; an uncached, unselected
            // part draws nothing yet. In the first and last cases the code then goes on to request
            // details.
            if ((tempInfo = presenter.getDetailEquipInfo(mRoleInfo.getGbId(), ei.getPart())) != null && mSelectPart != ei.getPart()) {
                showFashionDetails(tempInfo);
            } else if (mSelectPart == ei.getPart()) {
                viewFashionDetail.setVisibility(GONE);
                viewSwitch.setVisibility(VISIBLE);
                mSelectPart = -1;
                mLeftAdapter.notifyDataSetChanged();
                mRightAdapter.notifyDataSetChanged();
                return;
            }

            // The presenter receives both slot lists, and the callback draws the detail only if
            // the presenter now holds one for this part.
            presenter.getEquipDetails(mRoleInfo.getGbId(), ei.getPart(), mListLeftEquips, mListRightEquips, new Runnable() {
                @Override
                public void run() {
                    if (!ContextUtils.isFinishing(getContext())) {
                        EquipInfo info = presenter.getDetailEquipInfo(mRoleInfo.getGbId(), ei.getPart());
                        if (info != null)
                            showFashionDetails(info);
                    }
                }
            });
        }
    };


    /**
     * vg_crop is listed because ViewFashionDetail also passes its listener to that child. Clicks
     * from the role image or the no-roles area match no case and do nothing.
     */
    OnClickListener mOnDetailClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.vg_crop:
                case R.id.vg_fashion_detailarea:
                case R.id.view_fashion_detail:
                    viewSwitch.setVisibility(VISIBLE);
                    viewFashionDetail.setVisibility(GONE);
                    mSelectPart = -1;
                    mLeftAdapter.notifyDataSetChanged();
                    mRightAdapter.notifyDataSetChanged();
                    break;

            }
        }
    };

    @Override
    public void setPresenter(@NonNull RoleEquipPresenter presenter) {
        this.presenter = presenter;
    }


    /**
     * Adapter over one of the two slot lists; both item and id are just the position.
     */
    private class FashionAdapter extends BaseAdapter {
        private List<EquipInfo> mListEquips;


        FashionAdapter(List<EquipInfo> listEquips) {
            mListEquips = listEquips;
        }

        @Override
        public int getCount() {
            return mListEquips.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then recycled, so every lookup and setting below runs
            // again on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(mCtx).inflate(R.layout.view_equip_item, null);
            }

            // The height is set on every bind so that recycled rows take the current
            // mEquipItemPixelHeight.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mEquipItemPixelHeight));

            ImageView ivBack = (ImageView) convertView.findViewById(R.id.iv_back);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            ViewGroup vgNameArea = (ViewGroup) convertView.findViewById(R.id.vg_namearea);
            ImageView ivEquip = (ImageView) convertView.findViewById(R.id.iv_equip);
            ImageView ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);

            EquipInfo info = mListEquips.get(position);

            tvName.setText(info.getPartName());

            // With preview data, the quality colour fills the back and the name is hidden, and an
            // empty preview URL hides the icon. Without preview data, a default back colour and
            // the part name are shown.
            RolePreviewItem previewItem = presenter.getPreviewInfo(mRoleInfo.getGbId(), info.getPart());
            if (previewItem != null) {
                if (!StringUtil.isBlank(previewItem.getUrl())) {
                    GlideImageLoader.getInstance().display(mCtx, previewItem.getUrl(), ivEquip, R.drawable.equip_default, true);
                    ivEquip.setVisibility(VISIBLE);
                } else {
                    ivEquip.setVisibility(GONE);
                }

                ivBack.setBackgroundColor(Constants.getQualityColorBack(previewItem.getQualityColor()));
                vgNameArea.setVisibility(INVISIBLE);

            } else {
                ivBack.setBackgroundColor(getResources().getColor(R.color.role_equip_default_back_color));
                vgNameArea.setVisibility(VISIBLE);
                ivEquip.setVisibility(INVISIBLE);
            }

            // The marker needs both a visible panel and a matching part, so a stale mSelectPart
            // shows no marker while the panel is hidden.
            if (viewFashionDetail.getVisibility() == VISIBLE && mSelectPart == info.getPart()) {
                ivSelect.setVisibility(VISIBLE);
            } else {
                ivSelect.setVisibility(GONE);
            }

            return convertView;
        }
    }

    /**
     * Builds the two fixed columns with eight entries each, matching EQUIP_COUNT; each entry pairs
     * a display label with a number passed to EquipInfo.
     */
    private void initEquipInfos() {
        mListLeftEquips = new ArrayList<>();
        EquipInfo equipInfo = new EquipInfo("时装主手", 35);
        mListLeftEquips.add(equipInfo);
        equipInfo = new EquipInfo("头", 15);
        mListLeftEquips.add(equipInfo);
        equipInfo = new EquipInfo("足", 17);
        mListLeftEquips.add(equipInfo);
        equipInfo = new EquipInfo("腿", 20);
        mListLeftEquips.add(equipInfo);
        equipInfo = new EquipInfo("发饰", 26);
        mListLeftEquips.add(equipInfo);
        equipInfo = new EquipInfo("脸饰", 28);
        mListLeftEquips.add(equipInfo);
        equipInfo = new EquipInfo("腰饰", 29);
        mListLeftEquips.add(equipInfo);
        equipInfo = new EquipInfo("尾饰", 31);
        mListLeftEquips.add(equipInfo);

        // The right column is read by the same click listener, through the ListView tag.
        mListRightEquips = new ArrayList<>();
        equipInfo = new EquipInfo("时装副手", 36);
        mListRightEquips.add(equipInfo);
        equipInfo = new EquipInfo("身", 16);
        mListRightEquips.add(equipInfo);
        equipInfo = new EquipInfo("手", 18);
        mListRightEquips.add(equipInfo);
        equipInfo = new EquipInfo("头饰", 25);
        mListRightEquips.add(equipInfo);
        equipInfo = new EquipInfo("发饰", 27);
        mListRightEquips.add(equipInfo);
        equipInfo = new EquipInfo("步尘", 41);
        mListRightEquips.add(equipInfo);
        equipInfo = new EquipInfo("背饰", 30);
        mListRightEquips.add(equipInfo);
        equipInfo = new EquipInfo("悬饰", 37);
        mListRightEquips.add(equipInfo);

    }

}
