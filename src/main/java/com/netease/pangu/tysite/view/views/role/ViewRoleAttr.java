/*
 * Shows a role's attributes in two non-clickable grids, a basic grid and a fight grid, inside a
 * vertical scroller, and mediates touch between this scroller and an outer ScrollView. refresh()
 * rebuilds the basic list for the given self/friend flags, copies matching values from the
 * attribute map into both lists, notifies both adapters and shows the fight section only for the
 * viewer's own role. Each adapter holds the same list instance the view refills, so refills reach
 * the grids through notifyDataSetChanged. Touch events are always intercepted here, so taps are
 * detected by hand and passed to the stored click listener. Drags past the touch slop decide
 * whether the parent ScrollView may take the gesture, based on this view's scroll position and the
 * activity's scroll state.
 */
package com.netease.pangu.tysite.view.views.role;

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
import com.netease.pangu.tysite.view.activity.role.RoleActivity;
import com.netease.pangu.tysite.view.widget.CustomVerticalScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ViewRoleAttr extends CustomVerticalScrollView {
    private boolean mIsSelf;
    private boolean mIsFriend;
    private List<AttrItem> mListBasicAttrs = new ArrayList<>();
    /**
     * Built once in initItems and never rebuilt; refresh only overwrites values, so a key missing
     * from a later map keeps the value from an earlier refresh.
     */
    private List<AttrItem> mListFightAttrs = new ArrayList<>();;
    private GridView mGvBasicAttr;
    private GridView mGvFightAttr;
    private ViewGroup mVgContent;
    private RoleAttrAdapter mAdapterBasicAttr;
    private RoleAttrAdapter mAdapterFightAttr;
    /**
     * Filled by ButterKnife.bind in init, which must run after the layout is inflated, because
     * showInfoAreaIfNeed uses these fields.
     */
    @BindView(R.id.tv_fightattr) TextView mTvFightattr;
    @BindView(R.id.iv_margin) ImageView mIvMargin;
    @BindView(R.id.iv_margin_bottom) ImageView mIvMarginBottom;
    private Context mCtx;
    /**
     * Kept here instead of being passed to super, so taps are raised only by touchHandler's own
     * slop check.
     */
    View.OnClickListener mOnClickListener;
    private int mTouchSlop;
    /**
     * Y of the current gesture's starting point; -1 means no start is recorded, and ACTION_MOVE
     * then takes its first y as the start.
     */
    private float mYTmp = -1;
    /**
     * Passed to the parent ScrollView on every dispatched event; reset to true on each ACTION_DOWN
     * and changed by drags in touchHandler.
     */
    private boolean mDisallowInterceptTouchEvent;
    /**
     * When false, ACTION_MOVE is ignored, so the parent stays blocked for the whole gesture.
     */
    private boolean shouldAllowInterceptTouchEvent = true;

    /**
     * Map key that refresh overwrites with the role's combat score; it matches the data name of
     * the first basic item.
     */
    private static final String KEY_COMBAT_SCORE = "战力";

    /**
     * Optional; when null, dispatchTouchEvent asks no parent to stop intercepting.
     */
    private ScrollView mParentScrollView;

    public ViewRoleAttr(Context ctx) {
        super(ctx);
        mCtx = ctx;
        init();
    }

    public ViewRoleAttr(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        mCtx = ctx;
        init();
    }

    /**
     * Items are built first, while mIsSelf is still false, so the basic grid starts with the
     * 8-entry non-friend set. The adapters are created last and hold references to those same
     * lists.
     */
    private void init() {
        initItems();
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setBackgroundResource(R.drawable.role_attr_back);
        mTouchSlop = ViewConfiguration.get(mCtx).getScaledTouchSlop();
        int padding = getResources().getDimensionPixelSize(R.dimen.main_sub_head_line_width);
        setPadding(padding,padding,padding,0);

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

    private void showInfoAreaIfNeed() {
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

    /**
     * Replaces the content's layout params with full width and the given pixel height, assuming a
     * FrameLayout parent.
     */
    public void setShowAreaHeight(int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        mVgContent.setLayoutParams(params);
    }

    /**
     * Destroying the cache before getDrawingCache forces a fresh bitmap of the current content,
     * not an older snapshot; a large content area can raise OutOfMemoryError, which callers must
     * handle.
     */
    public Bitmap getCurrentEquipImage() throws OutOfMemoryError {
        mVgContent.setDrawingCacheEnabled(true);
        mVgContent.destroyDrawingCache();
        return mVgContent.getDrawingCache();
    }

    /**
     * The flags are stored first because initListBasicAttrs reads them. The caller's map is
     * changed in place: its combat-score entry is replaced by the combat score as a string, e.g.
     * 12345 becomes "12345". Items with no key in the map keep their current value.
     */
    public void refresh(Map<String, String> roleAttrMap, RoleInfo roleInfo, boolean isSelf, boolean isFriend) {
        mIsSelf = isSelf;
        mIsFriend = isFriend;
        initListBasicAttrs();
        roleAttrMap.remove(KEY_COMBAT_SCORE);
        roleAttrMap.put(KEY_COMBAT_SCORE, roleInfo.getCombatScore()+"");
        for (AttrItem attrItem : mListBasicAttrs) {
            String value = roleAttrMap.get(attrItem.dataName);
            if (value != null) {
                attrItem.value = value;
            }
        }
        for (AttrItem attrItem : mListFightAttrs) {
            String value = roleAttrMap.get(attrItem.dataName);
            if (value != null) {
                attrItem.value = value;
            }
        }
        mAdapterBasicAttr.notifyDataSetChanged();
        mAdapterFightAttr.notifyDataSetChanged();
        showInfoAreaIfNeed();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    public void setParentScrollView(ScrollView scrollView) {
        this.mParentScrollView = scrollView;
    }

    /**
     * On ACTION_DOWN the parent is blocked from intercepting. On later events it receives whatever
     * touchHandler decided on the previous move, because the request is made before super
     * dispatches the current event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDisallowInterceptTouchEvent = true;
        }
        if(mParentScrollView != null) {
            mParentScrollView.requestDisallowInterceptTouchEvent(mDisallowInterceptTouchEvent);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Always claiming events keeps child grids from consuming touches, so every gesture reaches
     * onTouchEvent and touchHandler.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When touchHandler consumes a move that is handed to the parent, this scroller's own
        // scrolling in super is skipped for that event.
        return touchHandler(ev) || super.onTouchEvent(ev);
    }

    public void shouldAllowInterceptTouchEvent(boolean value) {
        shouldAllowInterceptTouchEvent = value;
    }

    /**
     * Distances are measured from the gesture start, not from the previous move. With a slop of 16
     * px and a DOWN at y=100, an UP at y=110 (moved 10) fires the click, while a MOVE to y=120
     * (moved 20) takes the downward-drag branch. Returns true only when the parent is allowed to
     * take over.
     */
    private  boolean touchHandler(MotionEvent ev) {
        final float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mYTmp = y;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A release farther than the slop from the start counts as a drag, not a tap.
                if (mOnClickListener != null && Math.abs(y - mYTmp) < mTouchSlop) {
                    mOnClickListener.onClick(this);
                }
                mYTmp = -1;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                mYTmp = -1;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (shouldAllowInterceptTouchEvent) {
                    if (mYTmp < 0) {
                        mYTmp = y;
                    }
                    // Finger moved down: this only matters when this view is already at its top.
                    // The parent is released unless the activity reports its scroll view at the
                    // bottom. mCtx must be a RoleActivity, or the cast throws.
                    if ((y - mYTmp) >= mTouchSlop) {
                        if (getScrollY() == 0) {
                            if (((RoleActivity) mCtx).isScrollViewBottom()) {
                                mDisallowInterceptTouchEvent = true;
                            } else {
                                mDisallowInterceptTouchEvent = false;
                                return true;
                            }
                        }
                    } else if ((mYTmp - y) >= mTouchSlop) {
                        if (!((RoleActivity) mCtx).isScrollViewTop()) {
                            mDisallowInterceptTouchEvent = false;
                            return true;
                        } else {
                            mDisallowInterceptTouchEvent = true;
                        }
                    }
                }
                break;
            }
        }
        return false;
    }

    /**
     * Self gets 17 entries: the 10 shared ones, two blank-named fillers, then 5 more. Others get 8
     * entries, or 10 when mIsFriend is true. Two entries use data names that differ from their
     * labels, so lookups use the longer keys.
     */
    private void initListBasicAttrs() {
        mListBasicAttrs.clear();
        AttrItem item;
        item = new AttrItem("战力", "战力");
        mListBasicAttrs.add(item);
        if (mIsSelf) {
            item = new AttrItem("成就", "成就");
            mListBasicAttrs.add(item);
            item = new AttrItem("人品", "人品");
            mListBasicAttrs.add(item);
            item = new AttrItem("豪气", "豪气");
            mListBasicAttrs.add(item);
            item = new AttrItem("富贵", "富贵");
            mListBasicAttrs.add(item);
            item = new AttrItem("瑰宝", "瑰宝");
            mListBasicAttrs.add(item);
            item = new AttrItem("竞技", "竞技");
            mListBasicAttrs.add(item);
            item = new AttrItem("社会", "社会等级");
            mListBasicAttrs.add(item);
            item = new AttrItem("驱魔师", "驱魔师等级");
            mListBasicAttrs.add(item);
            item = new AttrItem("军阶", "军阶");
            mListBasicAttrs.add(item);
            item = new AttrItem("", "");
            mListBasicAttrs.add(item);
            item = new AttrItem("", "");
            mListBasicAttrs.add(item);
            item = new AttrItem("力量", "力量");
            mListBasicAttrs.add(item);
            item = new AttrItem("精神", "精神");
            mListBasicAttrs.add(item);
            item = new AttrItem("智力", "智力");
            mListBasicAttrs.add(item);
            item = new AttrItem("敏捷", "敏捷");
            mListBasicAttrs.add(item);
            item = new AttrItem("体质", "体质");
            mListBasicAttrs.add(item);
        } else {
            item = new AttrItem("成就", "成就");
            mListBasicAttrs.add(item);
            item = new AttrItem("人品", "人品");
            mListBasicAttrs.add(item);
            item = new AttrItem("豪气", "豪气");
            mListBasicAttrs.add(item);
            item = new AttrItem("富贵", "富贵");
            mListBasicAttrs.add(item);
            item = new AttrItem("瑰宝", "瑰宝");
            mListBasicAttrs.add(item);
            item = new AttrItem("竞技", "竞技");
            mListBasicAttrs.add(item);
            item = new AttrItem("社会", "社会等级");
            mListBasicAttrs.add(item);
            if (mIsFriend) {
                item = new AttrItem("驱魔师", "驱魔师等级");
                mListBasicAttrs.add(item);
                item = new AttrItem("军阶", "军阶");
                mListBasicAttrs.add(item);
            }
        }
    }

    /**
     * Adds 30 fight items, in grid order, after the basic list; display name and data name are
     * equal for all of them.
     */
    private void initItems() {
        initListBasicAttrs();
        AttrItem item;
        item = new AttrItem("物理伤害", "物理伤害");
        mListFightAttrs.add(item);
        item = new AttrItem("力道", "力道");
        mListFightAttrs.add(item);
        item = new AttrItem("法术伤害", "法术伤害");
        mListFightAttrs.add(item);
        item = new AttrItem("气劲", "气劲");
        mListFightAttrs.add(item);
        item = new AttrItem("移动速度", "移动速度");
        mListFightAttrs.add(item);
        item = new AttrItem("命中", "命中");
        mListFightAttrs.add(item);
        item = new AttrItem("暴击", "暴击");
        mListFightAttrs.add(item);
        item = new AttrItem("暴击加成", "暴击加成");
        mListFightAttrs.add(item);
        item = new AttrItem("物理破防", "物理破防");
        mListFightAttrs.add(item);
        item = new AttrItem("法术破防", "法术破防");
        mListFightAttrs.add(item);
        item = new AttrItem("物理防御", "物理防御");
        mListFightAttrs.add(item);
        item = new AttrItem("坚毅", "坚毅");
        mListFightAttrs.add(item);
        item = new AttrItem("法术防御", "法术防御");
        mListFightAttrs.add(item);
        item = new AttrItem("隐忍", "隐忍");
        mListFightAttrs.add(item);
        item = new AttrItem("治疗能力", "治疗能力");
        mListFightAttrs.add(item);
        item = new AttrItem("躲闪", "躲闪");
        mListFightAttrs.add(item);
        item = new AttrItem("暴击防御", "暴击防御");
        mListFightAttrs.add(item);
        item = new AttrItem("暴击减免", "暴击减免");
        mListFightAttrs.add(item);
        item = new AttrItem("格挡", "格挡");
        mListFightAttrs.add(item);
        item = new AttrItem("格挡加成", "格挡加成");
        mListFightAttrs.add(item);
        item = new AttrItem("无双", "无双");
        mListFightAttrs.add(item);
        item = new AttrItem("无双减免", "无双减免");
        mListFightAttrs.add(item);
        item = new AttrItem("破魔", "破魔");
        mListFightAttrs.add(item);
        item = new AttrItem("御魔", "御魔");
        mListFightAttrs.add(item);
        item = new AttrItem("破灵", "破灵");
        mListFightAttrs.add(item);
        item = new AttrItem("御灵", "御灵");
        mListFightAttrs.add(item);
        item = new AttrItem("物伤加深", "物伤加深");
        mListFightAttrs.add(item);
        item = new AttrItem("物伤减免", "物伤减免");
        mListFightAttrs.add(item);
        item = new AttrItem("法伤加深", "法伤加深");
        mListFightAttrs.add(item);
        item = new AttrItem("法伤减免", "法伤减免");
        mListFightAttrs.add(item);
    }

    /**
     * Grid adapter that reads from the list it was given at construction. Because it keeps that
     * list, changes made by clearing and refilling appear after notifyDataSetChanged.
     */
    class RoleAttrAdapter extends BaseAdapter {

        private List<AttrItem> mListAttrs;

        RoleAttrAdapter(List<AttrItem> list) {
            mListAttrs = list;
        }

        @Override
        public int getCount() {
            return mListAttrs.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Every cell reports itself disabled, so the grids treat no cell as selectable or
         * clickable.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled cell views are reused; new ones are inflated without a parent, so the grid
            // supplies their layout params.
            if (view == null) {
                view = LayoutInflater.from(mCtx).inflate(R.layout.view_role_attritem, null);
            }
            AttrItem item = mListAttrs.get(i);
            TextView tv = (TextView) view.findViewById(R.id.tv_name);
            TextView tv1 = (TextView) view.findViewById(R.id.tv_value);
            tv.setText(item.displayName);
            tv1.setText(item.value);
            return view;
        }


    }

    /**
     * Pairs the grid label with the map key used to look up its value; value starts as an empty
     * string so empty cells show blank text.
     */
    class AttrItem {
        String displayName;
        String dataName;
        String value = "";

        public AttrItem(String displayName, String dataName) {
            this.displayName = displayName;
            this.dataName = dataName;
        }
    }
}
