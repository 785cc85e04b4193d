/*
 * Shows a role's attributes as two grids inside a vertical scroll panel. The basic grid's rows
 * depend on whether the role is the user's own, a friend's or another player's. The fight grid has
 * a fixed set of rows and is shown only for the user's own role. refresh() sets the flags,
 * rebuilds the basic list, copies values from the attribute map into both lists by data name, and
 * then notifies both adapters, which read the same list objects. The panel takes every touch
 * itself: it scrolls, keeps the parent scroll view from intercepting, and reports taps to the
 * stored click listener.
 */
package com.netease.pangu.tysite.role.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.widget.CustomVerticalScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @description 角色的属性面板
 */

public class ViewRoleAttr extends CustomVerticalScrollView {
    /**
     * Map key whose value refresh() always replaces with the combat score from RoleInfo; it is
     * also the data name of the first basic item.
     */
    private static final String KEY_COMBAT_SCORE = "战力";

    @BindView(R.id.iv_margin)
    ImageView mIvMargin;

    @BindView(R.id.tv_fightattr)
    TextView mTvFightattr;

    @BindView(R.id.iv_margin_bottom)
    ImageView mIvMarginBottom;

    private ViewGroup mVgContent;

    private Context mCtx;

    /**
     * Whether the role is the user's own. It is set only in refresh(), so it is still false while
     * init() builds the first lists.
     */
    private boolean mIsSelf;

    /**
     * Read only when mIsSelf is false; it adds the exorcist level and rank rows to the basic list.
     */
    private boolean mIsFriend;

    /**
     * System touch slop in pixels; a release whose vertical distance from the down point is below
     * this counts as a tap.
     */
    private int mTouchSlop;

    private GridView mGvBasicAttr;

    private GridView mGvFightAttr;

    private ScrollView mParentScrollView;

    private boolean mDisallowInterceptTouchEvent;

    /**
     * Each adapter holds the list object itself, so in-place list changes appear after
     * notifyDataSetChanged().
     */
    private RoleAttrAdapter mAdapterBasicAttr;

    private RoleAttrAdapter mAdapterFightAttr;

    /**
     * Receives taps detected in touchHandler; View's own click handling never sees it.
     */
    View.OnClickListener mOnClickListener;

    private List<ViewRoleAttr.AttrItem> mListBasicAttrs = new ArrayList<>();

    /**
     * Built once in initItems and never cleared, so a fight item whose key is missing from a later
     * map keeps the value from the earlier refresh.
     */
    private List<ViewRoleAttr.AttrItem> mListFightAttrs = new ArrayList<>();

    /**
     * Y of the last touch-down in view coordinates, or -1 while no gesture is tracked.
     */
    private float mYTmp = -1;

    public ViewRoleAttr(Context context) {
        super(context);
        mCtx = context;
        init();
    }

    public ViewRoleAttr(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
        init();
    }

    private void init() {
        // Runs before the adapters are created, so they start with filled lists. Both flags are
        // still false here, so the basic list gets the 7-item layout for other players.
        initItems();

        setVerticalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setBackgroundResource(R.drawable.role_attr_back);
        mTouchSlop = ViewConfiguration.get(mCtx).getScaledTouchSlop();

        int lineWidth = getResources().getDimensionPixelSize(R.dimen.main_sub_head_line_width);
        setPadding(lineWidth, lineWidth, lineWidth, 0);

        // Inflation must come before ButterKnife.bind and the findViewById calls, because those
        // look up ids inside this layout.
        LayoutInflater.from(mCtx).inflate(R.layout.view_role_attr, this, true);
        ButterKnife.bind(this);
        mVgContent = (ViewGroup) findViewById(R.id.vg_content);
        mGvBasicAttr = (GridView) findViewById(R.id.gv_basicattr);
        mGvFightAttr = (GridView) findViewById(R.id.gv_fightattr);
        mGvBasicAttr.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mGvFightAttr.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mAdapterBasicAttr = new RoleAttrAdapter(mListBasicAttrs);
        mGvBasicAttr.setAdapter(mAdapterBasicAttr);

        mAdapterFightAttr = new RoleAttrAdapter(mListFightAttrs);
        mGvFightAttr.setAdapter(mAdapterFightAttr);
    }

    /**
     * 非自己角色,则只显示基础信息
     **/
    private void showInfoAreaIfNeed() {
        // Only mIsSelf matters here: a friend's role also hides the fight title, its bottom margin
        // and the fight grid.
        if (mIsSelf) {
            mTvFightattr.setVisibility(VISIBLE);
            mIvMarginBottom.setVisibility(VISIBLE);
            mGvFightAttr.setVisibility(VISIBLE);
        } else {
            mTvFightattr.setVisibility(GONE);
            mIvMarginBottom.setVisibility(GONE);
            mGvFightAttr.setVisibility(GONE);
        }
    }

    public void setShowAreaHeight(int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        mVgContent.setLayoutParams(params);
    }

    public Bitmap getCurrentEquipImage() throws OutOfMemoryError {
        // Discarding the old cache makes getDrawingCache build a fresh bitmap from the current
        // content; an OutOfMemoryError while building it propagates to the caller.
        mVgContent.setDrawingCacheEnabled(true);
        mVgContent.destroyDrawingCache();
        return mVgContent.getDrawingCache();
    }

    /**
     * The flags must be set before initListBasicAttrs, which reads them. The caller's map is
     * modified, because its combat-score entry is overwritten. An item whose data name is absent
     * keeps its current value: empty for the freshly built basic items, the previous value for
     * fight items. For example, {社会等级=5} sets the value 5 on the cell labelled 社会. A null mapAttr
     * or bigThingInfo throws NullPointerException.
     */
    public void refresh(Map<String, String> mapAttr, RoleInfo bigThingInfo, boolean isSelf, boolean isFriend) {
        mIsSelf = isSelf;
        mIsFriend = isFriend;
        initListBasicAttrs();
        mapAttr.remove(KEY_COMBAT_SCORE);
        mapAttr.put(KEY_COMBAT_SCORE, bigThingInfo.getCombatScore() + "");
        for (ViewRoleAttr.AttrItem item : mListBasicAttrs) {
            String value = mapAttr.get(item.dataName);
            if (value != null) {
                item.value = value;
            }
        }
        for (ViewRoleAttr.AttrItem item : mListFightAttrs) {
            String value = mapAttr.get(item.dataName);
            if (value != null) {
                item.value = value;
            }
        }
        mAdapterBasicAttr.notifyDataSetChanged();
        mAdapterFightAttr.notifyDataSetChanged();
        showInfoAreaIfNeed();
    }

    /**
     * The listener is stored rather than registered with View, so clicks come only from the tap
     * check in touchHandler on ACTION_UP.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    public void setParentScrollView(ScrollView parentScrollView) {
        this.mParentScrollView = parentScrollView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A down event starts a gesture and raises the flag. Its value is sent to the parent
        // scroll view on every event, so the outer view does not take over moves meant for this
        // panel.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDisallowInterceptTouchEvent = true;
        }

        if (mParentScrollView != null) {
            mParentScrollView.requestDisallowInterceptTouchEvent(mDisallowInterceptTouchEvent);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking every event routes touches on the grids to this panel's onTouchEvent, which
        // scrolls and detects taps.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // touchHandler always returns false, so super.onTouchEvent always runs and does the
        // scrolling; touchHandler only observes.
        return touchHandler(ev) || super.onTouchEvent(ev);
    }

    private boolean shouldAllowInterceptTouchEvent = true;

    public void shouldAllowInterceptTouchEvent(boolean allow) {
        shouldAllowInterceptTouchEvent = allow;
    }

    private boolean touchHandler(MotionEvent event) {
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mYTmp = y;
                break;
            case MotionEvent.ACTION_UP:
                // Only vertical distance is checked. Example with a 16 px slop: down at y=100 and
                // up at y=110 gives 10 < 16 and fires onClick; up at y=120 gives 20 and does not.
                if (mOnClickListener != null &&
                        Math.abs(y - mYTmp) < mTouchSlop) {
                    mOnClickListener.onClick(this);
                }
                mYTmp = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (shouldAllowInterceptTouchEvent) {
                    // With no recorded down (after an up or a cancel), the first move becomes the
                    // reference Y.
                    if (mYTmp < 0) {
                        mYTmp = y;
                    }
                    if ((y - mYTmp) >= mTouchSlop) {
                        int leftHeight = getScrollY();
                        if (leftHeight == 0) {

                        }
                    } else if ((mYTmp - y) >= mTouchSlop) {

                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mYTmp = -1;
                break;
        }
        return false;
    }


    /**
     * Clears and refills the list object held by the basic adapter, so the caller must notify the
     * adapter afterwards. The result is 16 items for the user's own role, 9 for a friend's and 7
     * otherwise.
     */
    private void initListBasicAttrs() {
        mListBasicAttrs.clear();
        ViewRoleAttr.AttrItem item;
        item = new ViewRoleAttr.AttrItem("战力", "战力");
        mListBasicAttrs.add(item);
        if (mIsSelf) {
            item = new ViewRoleAttr.AttrItem("成就", "成就");
            mListBasicAttrs.add(item);
            item = new ViewRoleAttr.AttrItem("豪气", "豪气");
            mListBasicAttrs.add(item);
            item = new ViewRoleAttr.AttrItem("富贵", "富贵");
            mListBasicAttrs.add(item);
            item = new ViewRoleAttr.AttrItem("瑰宝", "瑰宝");
            mListBasicAttrs.add(item);
            item = new ViewRoleAttr.AttrItem("竞技", "竞技");
            mListBasicAttrs.add(item);
            // The label differs from the lookup key: the cell shows 社会, but its value comes from
            // key 社会等级. The exorcist row works the same way.
            item = new ViewRoleAttr.AttrItem("社会", "社会等级");
            mListBasicAttrs.add(item);
            item = new ViewRoleAttr.AttrItem("驱魔师", "驱魔师等级");
            mListBasicAttrs.add(item);
            item = new ViewRoleAttr.AttrItem("军阶", "军阶");
            mListBasicAttrs.add(item);

            // Two items with empty names add unlabelled cells before the five base stats.
            item = new ViewRoleAttr.AttrItem("", "");
            mListBasicAttrs.add(item);

            item = new ViewRoleAttr.AttrItem("", "");
            mListBasicAttrs.add(item);

            item = new ViewRoleAttr.AttrItem("力量", "力量");
            mListBasicAttrs.add(item);
            item = new ViewRoleAttr.AttrItem("精神", "精神");
            mListBasicAttrs.add(item);
            item = new ViewRoleAttr.AttrItem("智力", "智力");
            mListBasicAttrs.add(item);
            item = new ViewRoleAttr.AttrItem("敏捷", "敏捷");
            mListBasicAttrs.add(item);
            item = new ViewRoleAttr.AttrItem("体质", "体质");
            mListBasicAttrs.add(item);
        } else {
            item = new ViewRoleAttr.AttrItem("成就", "成就");
            mListBasicAttrs.add(item);
            item = new ViewRoleAttr.AttrItem("豪气", "豪气");
            mListBasicAttrs.add(item);
            item = new ViewRoleAttr.AttrItem("富贵", "富贵");
            mListBasicAttrs.add(item);
            item = new ViewRoleAttr.AttrItem("瑰宝", "瑰宝");
            mListBasicAttrs.add(item);
            item = new ViewRoleAttr.AttrItem("竞技", "竞技");
            mListBasicAttrs.add(item);
            item = new ViewRoleAttr.AttrItem("社会", "社会等级");
            mListBasicAttrs.add(item);

            if (mIsFriend) {
                item = new ViewRoleAttr.AttrItem("驱魔师", "驱魔师等级");
                mListBasicAttrs.add(item);
                item = new ViewRoleAttr.AttrItem("军阶", "军阶");
                mListBasicAttrs.add(item);
            }
        }
    }

    /**
     * Called only from init(); it builds the basic list for the default flags and appends the 30
     * fight items in display order.
     */
    private void initItems() {
        initListBasicAttrs();
        ViewRoleAttr.AttrItem item;
        item = new ViewRoleAttr.AttrItem("物理伤害", "物理伤害");
        mListFightAttrs.add(item);
        item = new ViewRoleAttr.AttrItem("力道", "力道");
        mListFightAttrs.add(item);
        item = new ViewRoleAttr.AttrItem("法术伤害", "法术伤害");
        mListFightAttrs.add(item);
        item = new ViewRoleAttr.AttrItem("气劲", "气劲");
        mListFightAttrs.add(item);
        item = new ViewRoleAttr.AttrItem("移动速度", "移动速度");
        mListFightAttrs.add(item);
        item = new ViewRoleAttr.AttrItem("命中", "命中");
        mListFightAttrs.add(item);

        item = new ViewRoleAttr.AttrItem("暴击", "暴击");
        mListFightAttrs.add(item);
        item = new ViewRoleAttr.AttrItem("暴击加成", "暴击加成");
        mListFightAttrs.add(item);

        item = new ViewRoleAttr.AttrItem("物理破防", "物理破防");
        mListFightAttrs.add(item);
        item = new ViewRoleAttr.AttrItem("法术破防", "法术破防");
        mListFightAttrs.add(item);

        item = new ViewRoleAttr.AttrItem("物理防御", "物理防御");
        mListFightAttrs.add(item);
        item = new ViewRoleAttr.AttrItem("坚毅", "坚毅");
        mListFightAttrs.add(item);

        item = new ViewRoleAttr.AttrItem("法术防御", "法术防御");
        mListFightAttrs.add(item);
        item = new ViewRoleAttr.AttrItem("隐忍", "隐忍");
        mListFightAttrs.add(item);
        item = new ViewRoleAttr.AttrItem("治疗能力", "治疗能力");
        mListFightAttrs.add(item);
        item = new ViewRoleAttr.AttrItem("躲闪", "躲闪");
        mListFightAttrs.add(item);
        item = new ViewRoleAttr.AttrItem("暴击防御", "暴击防御");
        mListFightAttrs.add(item);
        item = new ViewRoleAttr.AttrItem("暴击减免", "暴击减免");
        mListFightAttrs.add(item);
        item = new ViewRoleAttr.AttrItem("格挡", "格挡");
        mListFightAttrs.add(item);
        item = new ViewRoleAttr.AttrItem("格挡加成", "格挡加成");
        mListFightAttrs.add(item);
        item = new ViewRoleAttr.AttrItem("无双", "无双");
        mListFightAttrs.add(item);
        item = new ViewRoleAttr.AttrItem("无双减免", "无双减免");
        mListFightAttrs.add(item);
        item = new ViewRoleAttr.AttrItem("破魔", "破魔");
        mListFightAttrs.add(item);
        item = new ViewRoleAttr.AttrItem("御魔", "御魔");
        mListFightAttrs.add(item);
        item = new ViewRoleAttr.AttrItem("破灵", "破灵");
        mListFightAttrs.add(item);
        item = new ViewRoleAttr.AttrItem("御灵", "御灵");
        mListFightAttrs.add(item);
        item = new ViewRoleAttr.AttrItem("物伤加深", "物伤加深");
        mListFightAttrs.add(item);
        item = new ViewRoleAttr.AttrItem("物伤减免", "物伤减免");
        mListFightAttrs.add(item);
        item = new ViewRoleAttr.AttrItem("法伤加深", "法伤加深");

        mListFightAttrs.add(item);
        item = new ViewRoleAttr.AttrItem("法伤减免", "法伤减免");
        mListFightAttrs.add(item);
    }

    /**
     * One grid cell: the label to show, the key to look up in the attribute map, and the shown
     * value. The value defaults to an empty string until refresh finds its key.
     */
    private class AttrItem {
        String value = "";
        String displayName;
        String dataName;

        AttrItem(String displayName, String dataName) {
            this.displayName = displayName;
            this.dataName = dataName;
        }
    }

    /**
     * Renders one AttrItem per cell. Every position reports disabled, so cells take no clicks or
     * selection.
     */
    private class RoleAttrAdapter extends BaseAdapter {
        private List<ViewRoleAttr.AttrItem> mListAttrs;

        RoleAttrAdapter(List<ViewRoleAttr.AttrItem> listAttrs) {
            mListAttrs = listAttrs;
        }

        @Override
        public int getCount() {
            return mListAttrs.size();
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
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A convertView is reused when the grid offers one. Both texts are rewritten every
            // time, so a reused cell never shows another item's values.
            View view = convertView;
            if (view == null) {
                // Inflated without a parent, so the layout params on the XML root are not applied.
                view = LayoutInflater.from(mCtx).inflate(R.layout.view_role_attritem, null);
            }
            ViewRoleAttr.AttrItem item = mListAttrs.get(position);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            TextView tvValue = (TextView) view.findViewById(R.id.tv_value);
            tvName.setText(item.displayName);
            tvValue.setText(item.value);
            return view;
        }
    }
}
