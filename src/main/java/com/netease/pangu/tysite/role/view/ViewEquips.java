/*
 * Shows a role's equipment as two columns of eight slots on either side of the role's avatar, and
 * lets the user open a role attribute panel or a single equipment detail panel in place of the
 * switch button. init builds the fixed slot lists, inflates the layout, wires the click listeners
 * and adapters, and then calls refreshView, which sizes the rows and asks the presenter for
 * preview data. The presenter holds all cached data: previews, attributes, equipment details and
 * avatars. Each handler first renders from that cache, then requests fresh data with a Runnable
 * that re-renders unless the context is finishing. mSelectPart links the detail panel to the list
 * rows: it holds the part being shown in detail, or -1 when none is. setPresenter must be called
 * before init, because init already uses the presenter through refreshView.
 */
package com.netease.pangu.tysite.role.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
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
import com.netease.pangu.tysite.po.roles.Mapkey;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.model.RolePreviewItem;
import com.netease.pangu.tysite.role.presenter.RoleEquipContact;
import com.netease.pangu.tysite.role.presenter.RoleEquipPresenter;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ViewEquips extends RelativeLayout implements RoleEquipContact.View<RoleEquipPresenter> {
    /**
     * Rows in each column; the row height comes from dividing the total height among this many
     * slots plus the margins between them.
     */
    private final static int EQUIP_COUNT = 8;    // 装备数量

    private Context mCtx;
    private ImageView mIvRole;
    private ListView mLvLeft;
    private ListView mLvRight;
    private ViewGroup mVgRoleArea;
    private ViewGroup mVgNoRolesArea;
    private ViewGroup mVgEquipDetailArea;
    private ImageView mIvDefaultRole;
    private NestedScrollView mParentScrollView;
    private ViewRoleAttr mViewRoleAttr;
    private ViewEquipDetail mViewEquipDetail;
    private TextView mTvNoRolesTips;
    private View viewSwitch;    // 切换按钮

    // Data
    private RoleInfo mRoleInfo;
    /**
     * Passed to presenter.getAttrs and to the attribute panel's refresh.
     */
    private boolean mIsSelf;
    /**
     * Handed to the presenter for preview and attribute requests, while lookups in the caches use
     * only mRoleInfo's gbid.
     */
    private List<String> mListGbids;
    /**
     * Built once by initEquipInfos and also set as the tag of its ListView, so the item click
     * handler can find the list behind whichever column was tapped.
     */
    private List<EquipInfo> mListLeftEquips;
    private List<EquipInfo> mListRightEquips;
    private EquipAdapter mLeftAdapter;
    private EquipAdapter mRightAdapter;
    /**
     * Derived in refreshView and applied to every row in getView.
     */
    private int mEquipItemPixelHeight;
    /**
     * Last non-zero total height, kept so that row sizes are recomputed only when the height
     * changes.
     */
    private int mTotalPixelHeight;
    /**
     * Part code of the slot shown in the detail panel; -1 means none, and no slot uses that code.
     */
    private int mSelectPart = -1;
    /**
     * Set at the end of init; later init calls are ignored.
     */
    private boolean isInited;

    private RoleEquipPresenter presenter;

    /* 列表项单击 */
    AdapterView.OnItemClickListener mOnEquipItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
            // Scrolls the enclosing scroll view down one page on every tap, including taps that
            // close the panel.
            mParentScrollView.pageScroll(NestedScrollView.FOCUS_DOWN);
            // The tag is the list backing the tapped ListView, so position indexes the correct
            // column.
            final EquipInfo ei = ((List<EquipInfo>)adapterView.getTag()).get(position);
            EquipInfo detailInfo = presenter.getDetailEquipInfo(mRoleInfo.getGbId(),ei.getPart());
            // Three cases. A cached detail for a different part is shown at once and then
            // refreshed. A tap on the part already selected collapses the panel and returns
            // without a request. With no cached detail, the code falls through to the request.
            // Example: with mSelectPart -1 and part 7 cached, part 7 is shown at once and then
            // fetched again.
            if(detailInfo != null && mSelectPart != ei.getPart()){
                showEquipDetails(detailInfo);
            }else if(mSelectPart == ei.getPart()){
                // 再次点击已选中的装备则收起详情
                mViewEquipDetail.setVisibility(GONE);
                viewSwitch.setVisibility(VISIBLE);
                mSelectPart = -1;
                mLeftAdapter.notifyDataSetChanged();
                mRightAdapter.notifyDataSetChanged();
                return;
            }
            // The callback rereads the cache by the same gbid and part instead of receiving a
            // result, and does nothing if no entry was stored.
            presenter.getEquipDetails(mRoleInfo.getGbId(), ei.getPart(), mListLeftEquips, mListRightEquips, new Runnable() {
                @Override
                public void run() {
                    if(ContextUtils.isFinishing(getContext())){
                        return;
                    }
                    EquipInfo detailEquipInfo = presenter.getDetailEquipInfo(mRoleInfo.getGbId(),ei.getPart());
                    if(detailEquipInfo != null){
                        showEquipDetails(detailEquipInfo);
                    }
                }
            });

        }
    };

    /* 点击角色形象、角色属性或装备详情 */
    View.OnClickListener mOnDetailClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Four views share this listener, so the handler branches on the clicked view's id.
            switch (view.getId()) {
                case R.id.iv_role:
                case R.id.vg_no_roles_area:
                    // While either panel is open, taps on the avatar or the empty area are
                    // ignored; a panel closes only when the panel itself is tapped.
                    if(mViewRoleAttr.getVisibility() == VISIBLE || mViewEquipDetail.getVisibility() == VISIBLE){
                        return;
                    }
                    // 先尝试刷新一遍显示属性
                    if (presenter.getAttrBuffer().containsKey(new Mapkey(mRoleInfo.getGbId(),0))) {
                        showRoleAttr();
                    }
                    // 后更新一遍属性
                    presenter.getAttrs(mListGbids, mIsSelf, new Runnable() {
                        @Override
                        public void run() {
                            if (ContextUtils.isFinishing(getContext())) {
                                return;
                            } else {
                                showRoleAttr();
                            }
                        }

                    });
                    break;
                // Closing the attribute panel needs no selection reset, because showRoleAttr
                // already set mSelectPart to -1.
                case R.id.view_roleattr:
                    viewSwitch.setVisibility(VISIBLE);
                    mViewRoleAttr.setVisibility(GONE);
                    break;
                // Clears the selection and redraws both lists so the selection marker disappears
                // from the row.
                case R.id.view_equipdetail:
                    viewSwitch.setVisibility(VISIBLE);
                    mViewEquipDetail.setVisibility(GONE);
                    mSelectPart = -1;
                    mLeftAdapter.notifyDataSetChanged();
                    mRightAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    public ViewEquips(Context context) {
        super(context);
    }

    public ViewEquips(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Has effect only after init, because viewSwitch stays null until the layout is inflated.
     */
    public void setSwitchListener(OnClickListener switchListener){
        if(viewSwitch != null){
            viewSwitch.setOnClickListener(switchListener);
        }
    }

    /**
     * Only the first call does anything; to change the role or the height later, call
     * refreshView(int, RoleInfo).
     */
    public void init(Context ctx,int totalPx, RoleInfo ri, List<String> listGbids, NestedScrollView scrollView, boolean isSelf) {
        ViewUtils.begin("View Equip init");
        if(!isInited){
            mCtx = ctx;
            mRoleInfo = ri;
            mListGbids = listGbids;
            mParentScrollView = scrollView;
            mIsSelf = isSelf;
            // The lists must exist before the adapters are built, since each adapter keeps the
            // same list instance.
            initEquipInfos();
            LayoutInflater.from(mCtx).inflate(R.layout.view_equips, this, true);

            mIvRole = (ImageView) findViewById(R.id.iv_role);
            mLvLeft = (ListView) findViewById(R.id.lv_left_equips);
            mLvRight = (ListView) findViewById(R.id.lv_right_equips);
            mVgEquipDetailArea = (ViewGroup) findViewById(R.id.vg_equip_detailarea);
            mViewRoleAttr = (ViewRoleAttr) findViewById(R.id.view_roleattr);
            mViewEquipDetail = (ViewEquipDetail) findViewById(R.id.view_equipdetail);
            mVgNoRolesArea = (ViewGroup) findViewById(R.id.vg_no_roles_area);
            mVgRoleArea = (ViewGroup) findViewById(R.id.rl_role_area);
            mIvDefaultRole = (ImageView) findViewById(R.id.iv_default_role);
            mTvNoRolesTips = (TextView) findViewById(R.id.tv_no_role_tips);
            viewSwitch = findViewById(R.id.btn_switch_fashion);

            mViewRoleAttr.shouldAllowInterceptTouchEvent(false);
            mViewEquipDetail.shouldAllowInterceptTouchEvent(false);

            mIvRole.setOnClickListener(mOnDetailClick);
            mVgNoRolesArea.setOnClickListener(mOnDetailClick);
            mViewRoleAttr.setOnClickListener(mOnDetailClick);
            mViewEquipDetail.setOnClickListener(mOnDetailClick);

            mLvLeft.setOnItemClickListener(mOnEquipItemClick);
            mLeftAdapter = new EquipAdapter(mListLeftEquips);
            mLvLeft.setAdapter(mLeftAdapter);
            // Read back by mOnEquipItemClick to get the EquipInfo for a tapped position.
            mLvLeft.setTag(mListLeftEquips);

            mLvRight.setOnItemClickListener(mOnEquipItemClick);
            mRightAdapter = new EquipAdapter(mListRightEquips);
            mLvRight.setAdapter(mRightAdapter);
            mLvRight.setTag(mListRightEquips);

            refreshView(totalPx, mRoleInfo);
            ViewUtils.print("View Equip init");
            isInited = true;
        }
    }

    public boolean isInited(){
        return isInited;
    }

    /**
     * Captures the topmost visible content: the detail panel first, then the attribute panel, then
     * the role area's drawing cache. Returns null when none is visible. The cache is destroyed
     * before it is read, so it is rebuilt from the current content.
     */
    public Bitmap getCurrentEquipImage() throws OutOfMemoryError{
        Bitmap bitmap = null;
        //如果装备详情已显示
        if (mViewEquipDetail.getVisibility() == VISIBLE) {
            bitmap = mViewEquipDetail.getCurrentEquipImage();
        }
        else if (mViewRoleAttr.getVisibility() == VISIBLE) {
            bitmap = mViewRoleAttr.getCurrentEquipImage();
        }else if(mVgRoleArea.getVisibility() == VISIBLE){
            mVgRoleArea.setDrawingCacheEnabled(true);
            mVgRoleArea.destroyDrawingCache();
            bitmap = mVgRoleArea.getDrawingCache();
        }
        return bitmap;
    }

    public String getCurrentPart(){
        // With the detail panel open, returns the selected part code as text, so part 9 gives "9".
        // Otherwise it returns "100" when the attribute panel is visible and "101" when it is not.
        return mViewEquipDetail.getVisibility() == VISIBLE ? mSelectPart + "" : (mViewRoleAttr.getVisibility() == VISIBLE ? "100" : "101");
    }

    public String getCurrentEquipName(){
        // Returns an empty string when the detail panel is hidden or the presenter has no cached
        // detail for the selected part.
        if(mViewEquipDetail.getVisibility() == VISIBLE){
            EquipInfo ei = presenter.getDetailEquipInfo(mRoleInfo.getGbId(),mSelectPart);
            if(ei != null){
                return ei.getEquipName();
            }
        }
        return "";
    }

    public void refreshView(){
        // Re-renders only while the no-role area is showing, meaning no avatar was cached at the
        // last render; otherwise it does nothing.
        if(mVgNoRolesArea.getVisibility() == VISIBLE){
            refreshShowViews();
        }
    }

    public void refreshView(int totalPx, RoleInfo ri) {
        //总高度改变 或 第一次初始化
        ViewUtils.begin("View Equip refreshView");
        // A zero height is ignored. Example: with totalPx 800 and a margin of 8 px, each row is
        // (800 - 8 * 9) / 8 = 91 px, while the attribute area gets 800 minus two margins and two
        // line widths.
        if (totalPx != 0 && totalPx != mTotalPixelHeight) {
            mTotalPixelHeight = totalPx;
            int equipHeightPx = mTotalPixelHeight - getResources().getDimensionPixelSize(R.dimen.role_equip_margin) * 2
                    - getResources().getDimensionPixelSize(R.dimen.main_sub_head_line_width) * 2;
            int margin = getResources().getDimensionPixelSize(R.dimen.role_equip_margin);
            mEquipItemPixelHeight = (mTotalPixelHeight - margin * (EQUIP_COUNT + 1)) / EQUIP_COUNT;
            mViewRoleAttr.setShowAreaHeight(equipHeightPx);
        }

        // The role is replaced on every call, even when the height is unchanged, so all later
        // cache lookups use the new gbid.
        mRoleInfo = ri;
        //设置 mIvDefaultRole 头像
        mIvDefaultRole.setImageDrawable(Constants.getSchoolDefaultPreview(mRoleInfo.getSchool()));
        // The tip text depends on the bind status.
        if (mRoleInfo.getBindStatus() == RoleInfo.UNBIND) {
            mTvNoRolesTips.setText(mCtx.getString(R.string.role_no_avatar_tips_unbind));
            viewSwitch.setVisibility(VISIBLE);
        } else {
            mTvNoRolesTips.setText(mCtx.getString(R.string.role_no_avatar_tips_bind));
            viewSwitch.setVisibility(VISIBLE);
        }

        //取一遍预览缓存
        // 有没有数据都刷新界面，以免留着上一个角色的装备
        refreshShowViews();
        // 直接更新预览数据
        presenter.getPreview(mListGbids, new Runnable() {
            @Override
            public void run() {
                if(ContextUtils.isFinishing(getContext())){return;}
                refreshShowViews();
            }
        });
        ViewUtils.print("View Equip refreshView");
    }

    /* 刷新显示界面 */
    private void refreshShowViews() {
        if (ContextUtils.isFinishing(getContext())) {
            return;
        }
        // Rows read previews and mSelectPart only inside getView, so both adapters are notified to
        // pick up new data.
        mLeftAdapter.notifyDataSetChanged();
        mRightAdapter.notifyDataSetChanged();

        // Only one panel is refreshed, and the attribute panel takes precedence over the detail
        // panel.
        if (mViewRoleAttr.getVisibility() == VISIBLE) {
            Map<String, String> attrs = presenter.getAttrBuffer().get(new Mapkey(mRoleInfo.getGbId(),0));
            if (attrs != null) {
                mViewRoleAttr.refresh(attrs, mRoleInfo, mIsSelf, mRoleInfo.isFriend());
            }
        } else if (mViewEquipDetail.getVisibility() == VISIBLE) {
            EquipInfo detailEquipInfo = presenter.getDetailEquipInfo(mRoleInfo.getGbId(),mSelectPart);
            // If the cache no longer holds a detail for the selected part, for example after the
            // role changed, the panel closes and the selection is cleared.
            if (detailEquipInfo == null) {
                mViewEquipDetail.setVisibility(GONE);
                viewSwitch.setVisibility(VISIBLE);
                mSelectPart = -1;
            } else {
                showEquipDetails(detailEquipInfo);
            }
        }

        // Whether an avatar is cached decides which area is shown; INVISIBLE keeps the hidden
        // area's layout space.
        String avatar = presenter.getAvatarBuffer().get(mRoleInfo.getGbId());
        if (!StringUtil.isBlank(avatar)) {
            // A solid color fills the image view while Glide loads the avatar URL built with
            // quality 60.
            mIvRole.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.role_friends_back_color)));
            GlideImageLoader.getInstance().display(mCtx, StringUtil.getNosUrlWidthQuality(avatar, 60), mIvRole, 0, true);
            mVgNoRolesArea.setVisibility(INVISIBLE);
            mVgRoleArea.setVisibility(VISIBLE);
        } else {
            // 没有头像数据则显示无角色提示
            mVgNoRolesArea.setVisibility(VISIBLE);
            mVgRoleArea.setVisibility(INVISIBLE);
        }
    }


    /*显示角色属性*/
    private void showRoleAttr() {
        if (ContextUtils.isFinishing(getContext())) {
            return;
        }
        // Without cached attributes nothing changes, not even the selection.
        Map<String, String> attrMap = presenter.getAttrBuffer().get(new Mapkey(mRoleInfo.getGbId(),0));
        if (attrMap == null) return;

        // The attribute and detail panels are mutually exclusive, so opening attributes clears the
        // selection and hides the detail panel.
        mSelectPart = -1;
        mViewRoleAttr.refresh(attrMap, mRoleInfo, mIsSelf, mRoleInfo.isFriend());
        mViewRoleAttr.setVisibility(VISIBLE);
        mViewEquipDetail.setVisibility(GONE);
        viewSwitch.setVisibility(GONE);

    }

    /*显示装备详情，单击装备项时调用*/
    private void showEquipDetails(EquipInfo ei) {
        if (ContextUtils.isFinishing(getContext())) {
            return;
        }
        // The selection is set before the adapters are notified, so the rows draw the marker for
        // the new part.
        mSelectPart = ei.getPart();
        viewSwitch.setVisibility(GONE);
        mViewEquipDetail.refreshView(ei);
        mViewRoleAttr.setVisibility(GONE);
        mViewEquipDetail.setVisibility(VISIBLE);
        mLeftAdapter.notifyDataSetChanged();
        mRightAdapter.notifyDataSetChanged();
    }


    @Override
    public void setPresenter(@NotNull RoleEquipPresenter presenter) {
        this.presenter = presenter;
    }


    /* 初始化装备列表 */
    private void initEquipInfos() {
        // Fixed slot layout of eight slots per column in display order. Each slot pairs a label
        // with a part code, which is the key into the presenter caches. The codes are not
        // contiguous, so code elsewhere looks slots up by code, never by index.
        mListLeftEquips = new ArrayList<>();
        EquipInfo ei = new EquipInfo("头", 0);
        mListLeftEquips.add(ei);
        ei = new EquipInfo("身体", 1);
        mListLeftEquips.add(ei);
        ei = new EquipInfo("腿", 4);
        mListLeftEquips.add(ei);
        ei = new EquipInfo("护身符", 23);
        mListLeftEquips.add(ei);
        ei = new EquipInfo("戒指", 7);
        mListLeftEquips.add(ei);
        ei = new EquipInfo("耳环", 21);
        mListLeftEquips.add(ei);
        ei = new EquipInfo("翅膀", 14);
        mListLeftEquips.add(ei);
        ei = new EquipInfo("主手", 9);
        mListLeftEquips.add(ei);

        mListRightEquips = new ArrayList<>();
        ei = new EquipInfo("项链", 6);
        mListRightEquips.add(ei);
        ei = new EquipInfo("徽章", 5);
        mListRightEquips.add(ei);
        ei = new EquipInfo("护手", 3);
        mListRightEquips.add(ei);
        ei = new EquipInfo("足", 2);
        mListRightEquips.add(ei);
        ei = new EquipInfo("戒指", 8);
        mListRightEquips.add(ei);
        ei = new EquipInfo("耳环", 22);
        mListRightEquips.add(ei);
        ei = new EquipInfo("坐骑", 13);
        mListRightEquips.add(ei);
        ei = new EquipInfo("副手", 10);
        mListRightEquips.add(ei);

    }


    /* 装备项适配器 */
    private class EquipAdapter extends BaseAdapter {
        /**
         * The same list instance the view keeps as the ListView tag.
         */
        private List<EquipInfo> mListEquips;

        EquipAdapter(List<EquipInfo> listEquips) {
            mListEquips = listEquips;
        }

        public int getCount() {
            return mListEquips.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the EquipInfo; the click handler gets the EquipInfo
            // through the ListView tag.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Inflated without a parent, so the layout params are set explicitly below.
                view = LayoutInflater.from(mCtx).inflate(R.layout.view_equip_item, null);
            }
            // Set on every bind, so recycled rows take the new height after refreshView recomputes
            // it.
            view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, mEquipItemPixelHeight));
            ImageView ivBack = (ImageView) view.findViewById(R.id.iv_back);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            ViewGroup vgArea = (ViewGroup) view.findViewById(R.id.vg_namearea);
            ImageView ivEquip = (ImageView) view.findViewById(R.id.iv_equip);
            ImageView ivSelect = (ImageView) view.findViewById(R.id.iv_select);

            final EquipInfo ei = mListEquips.get(position);
            tvName.setText(ei.getPartName());
            final RolePreviewItem rpi = presenter.getPreviewInfo(mRoleInfo.getGbId(),ei.getPart());

            // With a preview, the icon shows only when the URL is non-blank, the background uses
            // the quality color and the name area is hidden. Without one, the row shows the
            // default background and the name, and hides the icon.
            if (rpi != null) {
                if (!StringUtil.isBlank(rpi.getUrl())) {
                    GlideImageLoader.getInstance().display(mCtx,rpi.getUrl(),ivEquip,R.drawable.equip_default,true);
                    ivEquip.setVisibility(VISIBLE);
                } else {
                    ivEquip.setVisibility(GONE);
                }
                int color = Constants.getQualityColorBack(rpi.getQualityColor());
                ivBack.setBackgroundColor(color);
                vgArea.setVisibility(View.INVISIBLE);
            } else {
                ivBack.setBackgroundColor(getResources().getColor(R.color.role_equip_default_back_color));
                vgArea.setVisibility(View.VISIBLE);
                ivEquip.setVisibility(View.INVISIBLE);
            }

            // The marker shows only while the detail panel is open and this row's part is the
            // selected one.
            if (mViewEquipDetail.getVisibility() == VISIBLE && mSelectPart == ei.getPart()) {
                ivSelect.setVisibility(VISIBLE);
            } else {
                ivSelect.setVisibility(GONE);
            }
            return view;
        }
    }
}
