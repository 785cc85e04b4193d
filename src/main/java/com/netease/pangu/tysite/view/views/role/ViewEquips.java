/*
 * Shows a game character's sixteen equipment slots in two eight-row lists on either side of a role
 * image, with overlays for the role's attributes or one item's details. init builds the slot lists
 * and views once, then refreshView redraws from four static caches shared by every instance and
 * starts a background preview fetch. Each AsyncTask stores its results in those caches, saves them
 * to files under the internal cache path and then refreshes what is shown. Clicking the image
 * opens the attribute overlay and fetches attributes; clicking a slot opens or closes that slot's
 * details and fetches the details that are missing. readFilesystemBuffer loads the saved caches,
 * and cached attributes and details count as fresh for one hour.
 */
package com.netease.pangu.tysite.view.views.role;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.Gravity;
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
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.global.GlideImageLoader;
import com.netease.pangu.tysite.po.roles.EquipInfo;
import com.netease.pangu.tysite.po.roles.Mapkey;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.po.roles.RolePreviewItem;
import com.netease.pangu.tysite.service.http.RoleService;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructors only call the superclass, so init must run before refreshView or any click
 * handler; until then the views, adapters and role are unset.
 */
public class ViewEquips extends RelativeLayout {

    /**
     * Rows in each side list, and the divisor used in init to work out the height of one row.
     */
    private static final int EQUIP_COUNT = 8;

    private static final String FILE_NAME_PREVIEWS = "rolepreviews";
    private static final String FILE_NAME_AVATARS = "avatars";
    private static final String FILE_NAME_ATTRS = "roleattrs";
    private static final String FILE_NAME_EQUIPDETAILS = "equipdetails";
    /**
     * Subfolder appended to the internal cache path; each of the four buffers is serialized to its
     * own file in it, named by the constants above.
     */
    private static final String CACHE_PATH = "/equipcache";

    private RoleInfo mRoleInfo;
    private boolean mIsSelf;
    private int mSelectPart = -1;    //当前查看细节的装备部位，-1表示没有查看装备细节
    private ListView mLvLeft;
    private ListView mLvRight;
    private EquipAdapter mLeftAdapter;
    private EquipAdapter mRightAdapter;
    private Context mCtx;
    private ImageView mIvRole;
    private ImageView mIvDefaultRole;
    private TextView mTvNoRolesTips;
    private ViewGroup mVgEquipDetailArea;
    private ViewGroup mVgNoRolesArea;
    private ViewGroup mVgRoleArea;
    private NestedScrollView mParentScrollView;
    private ViewRoleAttr mViewRoleAttr;
    private ViewEquipDetail mViewEquipDetail;
    private int mEquipItemPixelHeight;
    private int mShowAreaHeight;
    private List<EquipInfo> mListLeftEquips;
    private List<EquipInfo> mListRightEquips;
    /**
     * Role ids passed to the preview and attribute fetches, so one request can fill the caches for
     * several roles at once.
     */
    private List<String> mListGbids;

    /**
     * Set in onPreExecute and cleared in onPostExecute, so refreshView starts no second preview
     * fetch while one is in flight.
     */
    private boolean mPreviewTaskIsRunning;
    /**
     * Same guard for the attribute fetch started from the role-image click.
     */
    private boolean mAttrTaskIsRunning;
    /**
     * Makes init a one-time call; later calls are ignored even if they pass different arguments.
     */
    private boolean isInited;

    /**
     * Height in pixels given to init; it drives both the row height and the attribute overlay
     * height.
     */
    private int mTotalPixelHeight;

    /**
     * Static, so every ViewEquips shares these caches and they outlive any one view. Maps a role
     * id key to its list of equipped-item previews; lookups build the key with time 0.
     */
    private static Map<Mapkey, List<RolePreviewItem>> mPreviewBuffer = new HashMap<>();
    /**
     * Role id to avatar image url. Keys are plain strings with no time, so the freshness check
     * never applies to avatars.
     */
    private static Map<String, String> mAvatarBuffer = new HashMap<>();
    /**
     * Role id key to that role's attribute name/value map.
     */
    private static Map<Mapkey, Map<String, String>> mAttrBuffer = new HashMap<>();
    /**
     * Keyed by equipment uuid, not by role id, and holds the full detail object shown in the
     * detail overlay.
     */
    private static Map<Mapkey, EquipInfo> mEquipdetailBuffer = new HashMap<>();

    /**
     * Role ids whose detail fetch is still running; the slot click checks this list so the same
     * role is never requested twice at once.
     */
    private List<String> mEquipDetailTasks = new ArrayList<>();

    public ViewEquips(Context context) {
        super(context);
    }

    public ViewEquips(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs the whole setup once: it stores the arguments, builds the two slot lists, inflates the
     * layout, wires the listeners and adapters, sizes the rows, and then draws the given role.
     */
    public void init(Context ctx, int totalPixelHeight, RoleInfo bindInfo, List<String> gbids,
                     NestedScrollView parentScrollView, boolean isSelf) {
        if(!isInited) {
            mCtx = ctx;
            mTotalPixelHeight = totalPixelHeight;
            mRoleInfo = bindInfo;
            mListGbids = gbids;
            mParentScrollView = parentScrollView;
            //内容区高度
            mShowAreaHeight = mTotalPixelHeight - getResources().getDimensionPixelSize(
                    R.dimen.role_equip_margin) * 2 -
                    getResources().getDimensionPixelSize(R.dimen.main_sub_head_line_width) * 2;

            mIsSelf = isSelf;
            // Must come before the adapters and tags are created below, because both take these
            // two lists.
            initEquipInfos();
            //布局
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

            // The overlay height worked out above is the total height minus two equip margins and
            // two head-line widths, e.g. 1000 − 2×10 − 2×2 = 976 px.
            mViewRoleAttr.setShowAreaHeight(mShowAreaHeight);
            mViewRoleAttr.shouldAllowInterceptTouchEvent(false);
            mViewEquipDetail.shouldAllowInterceptTouchEvent(false);

            // A single listener handles all four targets and tells them apart by view id.
            mIvRole.setOnClickListener(mOnDetailClick);
            mVgNoRolesArea.setOnClickListener(mOnDetailClick);
            mViewRoleAttr.setOnClickListener(mOnDetailClick);
            mViewEquipDetail.setOnClickListener(mOnDetailClick);

            mLvLeft.setOnItemClickListener(mOnEquipItemClick);
            mLeftAdapter = new EquipAdapter(mListLeftEquips);
            mLvLeft.setAdapter(mLeftAdapter);
            // The tag holds the list behind this ListView, so the shared item listener can map a
            // clicked position back to its EquipInfo.
            mLvLeft.setTag(mListLeftEquips);

            mLvRight.setOnItemClickListener(mOnEquipItemClick);
            mRightAdapter = new EquipAdapter(mListRightEquips);
            mLvRight.setAdapter(mRightAdapter);
            mLvRight.setTag(mListRightEquips);

            int equipMargin = getResources().getDimensionPixelSize(R.dimen.role_equip_margin);
            // Nine margins fit around eight rows: one above, one below and seven between. For
            // example, (1000 − 9×10) / 8 = 910 / 8 = 113 px, because integer division drops the
            // .75.
            mEquipItemPixelHeight = (mTotalPixelHeight - equipMargin * 9) / EQUIP_COUNT;

            // Draws with whatever is already cached and may start the first preview fetch.
            refreshView(mRoleInfo);

            isInited = true;
        }
    }

    public boolean isInited() {
        return isInited;
    }

    /**
     * Static, so it can fill the shared caches before any view exists. Each buffer is replaced
     * only when its file gives back a non-null object, so a missing file leaves the current map as
     * it is.
     */
    public static void readFilesystemBuffer() {
        Object temp;
        temp = FileUtils.readObject(SystemContext.getInstance().getInternalCachePath() + CACHE_PATH, FILE_NAME_PREVIEWS);
        if(temp != null) {
            // The cast is unchecked; the file is trusted to hold the map type that writeObject
            // stored under this name.
            Map<Mapkey, List<RolePreviewItem>> temp2 = (Map<Mapkey, List<RolePreviewItem>>)temp;
            if(temp2 != null) {
                mPreviewBuffer = temp2;
            }
        }
        temp = FileUtils.readObject(SystemContext.getInstance().getInternalCachePath() + CACHE_PATH, FILE_NAME_AVATARS);
        if(temp != null) {
            Map<String, String> temp2 = (Map<String, String>)temp;
            if(temp2 != null) {
                mAvatarBuffer = temp2;
            }
        }
        temp = FileUtils.readObject(SystemContext.getInstance().getInternalCachePath() + CACHE_PATH, FILE_NAME_ATTRS);
        if(temp != null) {
            Map<Mapkey, Map<String, String>> temp2 = (Map<Mapkey, Map<String, String>>)temp;
            if(temp2 != null) {
                mAttrBuffer = temp2;
            }
        }
        temp = FileUtils.readObject(SystemContext.getInstance().getInternalCachePath() + CACHE_PATH, FILE_NAME_EQUIPDETAILS);
        if(temp != null) {
            Map<Mapkey, EquipInfo> temp2 = (Map<Mapkey, EquipInfo>)temp;
            if(temp2 != null) {
                mEquipdetailBuffer = temp2;
            }
        }
        // The avatar map is left out here because its keys are plain strings, not Mapkey.
        Mapkey.clearMapKeyTime(mPreviewBuffer);
        Mapkey.clearMapKeyTime(mAttrBuffer);
        Mapkey.clearMapKeyTime(mEquipdetailBuffer);
    }

    //返回当前查看的装备（外观）/人物属性截图
    public Bitmap getCurrentEquipImage() throws OutOfMemoryError {
        // Checked in priority order: the detail overlay first, then the attribute overlay, then
        // the bare role area. Null means that nothing capturable is visible.
        if(mViewEquipDetail.getVisibility() == VISIBLE)
            return mViewEquipDetail.getCurrentEquipImage();
        else if(mViewRoleAttr.getVisibility() == VISIBLE)
            return mViewRoleAttr.getCurrentEquipImage();
        else if(mVgRoleArea.getVisibility() == VISIBLE) {
            // Destroying the old cache right after enabling it makes getDrawingCache build a fresh
            // bitmap of the current content, not a stale one.
            mVgRoleArea.setDrawingCacheEnabled(true);
            mVgRoleArea.destroyDrawingCache();
            return mVgRoleArea.getDrawingCache();
        } else
            return null;
    }

    //返回当前查看的部位，装备-返回装备对应的part字符串，属性-返回100，角色图片-返回101
    public String getCurrentPart() {
        // Distinct from 100 and 101, mSelectPart is whichever slot part number is shown; 101 is
        // also returned when no overlay is open, even if the role area is hidden.
        if(mViewEquipDetail.getVisibility() == VISIBLE)
            return mSelectPart + "";
        else if(mViewRoleAttr.getVisibility() == VISIBLE)
            return "100";
        else
            return "101";
    }

    //返回当前查看的装备名称
    public String getCurrentEquipName() {
        if(mViewEquipDetail.getVisibility() == VISIBLE) {
            // Looks up the details again from the caches, so the result is empty text if the
            // detail entry has gone since it was shown.
            EquipInfo curInfo = getDetailEquipInfo(mSelectPart);
            if(curInfo != null) {
                return curInfo.getEquipName();
            }
        }
        return "";
    }

    /**
     * Can be called again with another role after init; it re-binds the role, updates the
     * placeholder texts and redraws from the caches.
     */
    public void refreshView(RoleInfo bindInfo) {
        mRoleInfo = bindInfo;

        // The default preview picture depends on the role's school, and the tip text depends on
        // whether bindstatus is 0.
        mIvDefaultRole.setImageDrawable(Constants.getSchoolDefaultPreview(mRoleInfo.getSchool()));
        if (mRoleInfo.getBindstatus() == 0) {
            mTvNoRolesTips.setText(mCtx.getString(R.string.role_no_avatar_tips_unbind));
        } else {
            mTvNoRolesTips.setText(mCtx.getString(R.string.role_no_avatar_tips_bind));
        }

        // The views are redrawn from the cache for this gbid, whether or not a preview entry
        // exists, so nothing from the previous role stays on screen.
        refreshShowViews();

        // The guard drops the request when a fetch is already running, and that fetch's own result
        // redraws the views when it arrives.
        if(!mPreviewTaskIsRunning) {
            List<String> curUninitedGbids = getUninitedPreviewsGbids();
            // getUninitedPreviewsGbids returns every id from mListGbids, so a fetch starts
            // whenever that list is non-empty and no fetch is running.
            if (curUninitedGbids.size() > 0) {
                new AsyncTaskGetPreviews(curUninitedGbids).executeOnExecutor(
                        SystemContext.getInstance().getExecutor());
            }
        }
    }

    private void refreshShowViews() {
        // Skipped while the hosting context is finishing, because a late AsyncTask result can call
        // this after the screen is gone.
        if(!ContextUtils.isFinishing(getContext())) {
            mLeftAdapter.notifyDataSetChanged();
            mRightAdapter.notifyDataSetChanged();

            // Only an overlay that is already open gets refreshed; a closed one stays closed.
            if(mViewRoleAttr.getVisibility() == View.VISIBLE) {
                Map<String, String> curAttrMap =
                        mAttrBuffer.get(new Mapkey(mRoleInfo.getGbId(), 0));
                if (curAttrMap != null) {
                    mViewRoleAttr.refresh(curAttrMap, mRoleInfo, mIsSelf, mRoleInfo.isFriend());
                }
            } else if(mViewEquipDetail.getVisibility() == View.VISIBLE) {
                // If the new role has no cached detail for the selected part, the overlay closes
                // and the selection is cleared, rather than showing the previous role's item.
                EquipInfo curInfo = getDetailEquipInfo(mSelectPart);
                if(curInfo == null) {
                    mViewEquipDetail.setVisibility(GONE);
                    mSelectPart = -1;
                } else {
                    showEquipDetails(curInfo);
                }
            }

            // The role area is shown only when an avatar url is cached for this role; otherwise
            // the no-role placeholder area takes its place.
            String avatar = mAvatarBuffer.get(mRoleInfo.getGbId());
            if(!StringUtil.isBlank(avatar)) {
                if(!ContextUtils.isFinishing(getContext())) {
                    // A plain colour fills the image first, so the previous role's picture is not
                    // left visible while Glide loads the new one.
                    mIvRole.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.role_friends_back_color)));
                    avatar = StringUtil.getNosUrlWidthQuality(avatar, 60);
                    GlideImageLoader.getInstance().display(mCtx, avatar, mIvRole, 0, true);
                    mVgNoRolesArea.setVisibility(View.INVISIBLE);
                    mVgRoleArea.setVisibility(View.VISIBLE);
                }
            } else {
                // INVISIBLE rather than GONE, so both areas keep their space in the layout.
                mVgNoRolesArea.setVisibility(View.VISIBLE);
                mVgRoleArea.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Handles the role image, the placeholder area and both overlays.
     */
    OnClickListener mOnDetailClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the image and placeholder clicks can start a fetch; a click on an overlay just
            // closes it.
            switch (v.getId()) {
                case R.id.iv_role:  //fall through
                case R.id.vg_no_roles_area:
                    // While either overlay is open, clicking the image does nothing; the overlay
                    // itself must be clicked to close it first.
                    if (mViewRoleAttr.getVisibility() != VISIBLE &&
                            mViewEquipDetail.getVisibility() != VISIBLE) {
                        //展示人物属性
                        if (mAttrBuffer.containsKey(new Mapkey(mRoleInfo.getGbId(), 0))) {
                            showRoleAttr();
                        }
                        //获取人物属性无论如何都至少触发一次
                        if (!mAttrTaskIsRunning) {
                            // Only roles whose cached attributes are missing or older than an hour
                            // are requested; if all are fresh, no fetch starts.
                            List<String> curUninitedGbids = getUninitedAttrGbids();
                            if (curUninitedGbids.size() > 0) {
                                new AsyncTaskGetAttrs(curUninitedGbids).executeOnExecutor(
                                        SystemContext.getInstance().getExecutor());
                            }
                        }
                    } else {
                        return;
                    }
                    break;
                case R.id.view_roleattr:
                    mViewRoleAttr.setVisibility(View.GONE);
                    break;
                case R.id.view_equipdetail:
                    // Clearing mSelectPart and notifying both adapters removes the selection
                    // marker from the slot rows.
                    mViewEquipDetail.setVisibility(View.GONE);
                    mSelectPart = -1;   //收起时去掉标记
                    mLeftAdapter.notifyDataSetChanged();
                    mRightAdapter.notifyDataSetChanged();
                    break;
                default:
            }
        }
    };

    /**
     * Does nothing when no attributes are cached for the current role, so callers can call it
     * without checking first.
     */
    private void showRoleAttr() {
        Map<String, String> curAttrMap = mAttrBuffer.get(new Mapkey(mRoleInfo.getGbId(), 0));
        if(curAttrMap != null) {
            // Opening attributes clears the slot selection, since the two overlays are never shown
            // together.
            mSelectPart = -1;
            mViewRoleAttr.refresh(curAttrMap, mRoleInfo, mIsSelf, mRoleInfo.isFriend());
            mViewRoleAttr.setVisibility(VISIBLE);
            mViewEquipDetail.setVisibility(GONE);
        }
    }

    private void showEquipDetails(EquipInfo info) {
        // The part is set before the adapters are notified, so getView sees the new selection and
        // marks that row.
        mSelectPart = info.getPart();
        mViewEquipDetail.refreshView(info);
        mViewRoleAttr.setVisibility(GONE);
        mViewEquipDetail.setVisibility(VISIBLE);
        mLeftAdapter.notifyDataSetChanged();
        mRightAdapter.notifyDataSetChanged();
    }

    AdapterView.OnItemClickListener mOnEquipItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
            // Scrolls the parent down one page, presumably to bring the detail area into view.
            mParentScrollView.pageScroll(NestedScrollView.FOCUS_DOWN);
            // The clicked list's tag was set in init, so pos indexes the left or right slot list
            // directly.
            EquipInfo curInfo = ((List<EquipInfo>)adapter.getTag()).get(pos);
            EquipInfo detailInfo = getDetailEquipInfo(curInfo.getPart());
            // Three cases: cached details for a slot that is not selected open it; a second click
            // on the selected slot closes it and returns; otherwise, such as with no cached
            // details, the code falls through to the fetch.
            if(detailInfo != null && mSelectPart != curInfo.getPart()) {
                showEquipDetails(detailInfo);
            } else if (mSelectPart == curInfo.getPart()) {
                //再点一次同一部位时收起装备详情并去掉选中标记
                mViewEquipDetail.setVisibility(GONE);
                mSelectPart = -1;
                mLeftAdapter.notifyDataSetChanged();
                mRightAdapter.notifyDataSetChanged();
                return;
            }
            //正在getEquipDetail的不再执行，避免重复请求
            if(!mEquipDetailTasks.contains(mRoleInfo.getGbId())) {
                //无论如何都尝试更新一次
                List<RolePreviewItem> uninitedDetailPreviewItems =
                        getNotDetailinfoPreviewItems(curInfo.getPart());
                // Null means no previews are cached for this role, and empty means this part
                // already has fresh details or nothing is equipped there; in both cases there is
                // nothing to request.
                if(uninitedDetailPreviewItems != null && uninitedDetailPreviewItems.size() != 0) {
                    new AsyncTaskGetEquipDetails().setInitInfo(mRoleInfo.getGbId(),
                            uninitedDetailPreviewItems, curInfo.getPart()).executeOnExecutor(
                            SystemContext.getInstance().getExecutor());
                }
            }
        }
    };

    /**
     * Finds the preview entry for one part of a role, or null if the role has no cached previews
     * or nothing in that part.
     */
    RolePreviewItem getPreviewInfo(String gbid, int type) {
        List<RolePreviewItem> infos = mPreviewBuffer.get(new Mapkey(gbid, 0));
        if(infos != null) {
            for (RolePreviewItem item : infos) {
                if (item.getPart() == type)
                    return item;
            }
        }
        return null;
    }

    /**
     * Left and right lists of eight slots each; some names appear on both sides with different
     * part numbers, such as part 7 and part 8, or part 21 and part 22.
     */
    private void initEquipInfos() {
        mListLeftEquips = new ArrayList<>();
        EquipInfo info;
        info = new EquipInfo("头", 0); mListLeftEquips.add(info);
        info = new EquipInfo("身体", 1); mListLeftEquips.add(info);
        info = new EquipInfo("腿", 4); mListLeftEquips.add(info);
        info = new EquipInfo("护身符", 23); mListLeftEquips.add(info);
        info = new EquipInfo("戒指", 7); mListLeftEquips.add(info);
        info = new EquipInfo("耳环", 21); mListLeftEquips.add(info);
        info = new EquipInfo("翅膀", 14); mListLeftEquips.add(info);
        info = new EquipInfo("主手", 9); mListLeftEquips.add(info);

        mListRightEquips = new ArrayList<>();
        info = new EquipInfo("项链", 6); mListRightEquips.add(info);
        info = new EquipInfo("徽章", 5); mListRightEquips.add(info);
        info = new EquipInfo("护手", 3); mListRightEquips.add(info);
        info = new EquipInfo("足", 2); mListRightEquips.add(info);
        info = new EquipInfo("戒指", 8); mListRightEquips.add(info);
        info = new EquipInfo("耳环", 22); mListRightEquips.add(info);
        info = new EquipInfo("坐骑", 13); mListRightEquips.add(info);
        info = new EquipInfo("副手", 10); mListRightEquips.add(info);
    }

    //获取已经有图片无Detail信息的装备列表
    private List<RolePreviewItem> getNotDetailinfoPreviewItems(int curSelectPart) {
        // Returns null when the role has no cached previews. A negative part means every part;
        // otherwise only that part is kept. A preview is kept only if its part is one of the
        // sixteen slots and its uuid has no detail entry newer than an hour.
        List<RolePreviewItem> previews = mPreviewBuffer.get(new Mapkey(mRoleInfo.getGbId(), 0));
        if(previews == null)
            return null;
        List<RolePreviewItem> result = new ArrayList<>();
        List<EquipInfo> curEquips = new ArrayList<>();
        curEquips.addAll(mListLeftEquips);
        curEquips.addAll(mListRightEquips);
        for(RolePreviewItem preview : previews) {
            if(curSelectPart >= 0 && preview.getPart() != curSelectPart) {
                continue;
            }
            for(EquipInfo equipInfo : curEquips) {
                // getMapkey finds the stored key, which carries the time it was saved; a key
                // rebuilt with time 0 would always look stale.
                if(equipInfo.getPart() == preview.getPart() && !isValidMapKey(
                        getMapkey(preview.getUuid(), mEquipdetailBuffer))) {
                    result.add(preview);
                    break;
                }
            }
        }
        return result;
    }

    //获取部位对应的装备信息，没有的话返回null
    private EquipInfo getDetailEquipInfo(int part) {
        // Two steps: the current role's preview list maps the part to an item uuid, then that uuid
        // is looked up in the detail cache. Null if either step finds nothing.
        String uuid = null;
        List<RolePreviewItem> previews = mPreviewBuffer.get(new Mapkey(mRoleInfo.getGbId(), 0));
        if(previews != null) {
            for (RolePreviewItem preview : previews) {
                if (preview.getPart() == part) {
                    uuid = preview.getUuid();
                    break;
                }
            }
        }
        return uuid == null ? null : mEquipdetailBuffer.get(new Mapkey(uuid, 0));
    }

    /**
     * Binds one side's slot list to rows sized to mEquipItemPixelHeight, drawing each row's
     * preview, quality colour and selection marker from the shared caches.
     */
    private class EquipAdapter extends BaseAdapter {

        private List<EquipInfo> mListEquips;

        EquipAdapter(List<EquipInfo> listEquips) {
            mListEquips = listEquips;
        }

        @Override
        public int getCount() {
            return mListEquips.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; the click listener reads slots through the ListView
            // tag, not through getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Layout params are set only when a row is first inflated; a reused row keeps the
            // height it was given then.
            if(convertView == null) {
                convertView = LayoutInflater.from(mCtx).inflate(R.layout.view_equip_item, null);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, mEquipItemPixelHeight);
                convertView.setLayoutParams(lp);
            }

            ImageView ivBack = (ImageView) convertView.findViewById(R.id.iv_back);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            ViewGroup vgNameArea = (ViewGroup) convertView.findViewById(R.id.vg_namearea);
            ImageView ivEquip = (ImageView) convertView.findViewById(R.id.iv_equip);
            ImageView ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);

            EquipInfo info = mListEquips.get(position);
            tvName.setText(info.getPartName());
            // A row with a preview shows the item picture and hides the part name; a row without
            // one shows the name on the default background.
            RolePreviewItem previewInfo = getPreviewInfo(mRoleInfo.getGbId(), info.getPart());
            if(previewInfo != null) {
                if(!StringUtil.isBlank(previewInfo.getUrl())) {
                    GlideImageLoader.getInstance().display(mCtx, previewInfo.getUrl(),
                            ivEquip, R.drawable.equip_default, true);
                    ivEquip.setVisibility(View.VISIBLE);
                }
                else {
                    ivEquip.setVisibility(View.GONE);
                }
                // The background colour comes from the preview's quality colour even when there is
                // no image url.
                ivBack.setBackgroundColor(Constants.getQualityColorBack(previewInfo.getQualityColor()));
                vgNameArea.setVisibility(INVISIBLE);
            } else {
                ivBack.setBackgroundColor(getResources().getColor(
                        R.color.role_equip_default_back_color));
                vgNameArea.setVisibility(VISIBLE);
                ivEquip.setVisibility(INVISIBLE);
            }

            // The marker is tied to the overlay being visible, so hiding the overlay alone removes
            // the marker on the next redraw.
            if(mViewEquipDetail.getVisibility() == VISIBLE
                    && mSelectPart == info.getPart())
                ivSelect.setVisibility(VISIBLE);
            else
                ivSelect.setVisibility(GONE);

            return convertView;
        }
    }

    /**
     * Copies every id; no freshness filter is applied, so each call asks the service for previews
     * of all roles in the list.
     */
    private List<String> getUninitedPreviewsGbids() {
        List<String> result = new ArrayList<>();
        for(String str : mListGbids) {
            result.add(str);
        }
        return result;
    }

    /**
     * Keeps only roles whose attribute cache entry is missing or older than an hour.
     */
    private List<String> getUninitedAttrGbids() {
        List<String> result = new ArrayList<>();
        for(String str : mListGbids) {
            if(!isValidMapKey(getMapkey(str, mAttrBuffer))) {
                result.add(str);
            }
        }
        return result;
    }

    //缓存有效期一小时
    private boolean isValidMapKey(Mapkey key) {
        // For example, a key saved 30 minutes ago gives 1,800,000 ms, which is below 3,600,000 ms,
        // so it is valid; after 61 minutes it is not.
        return key != null &&
                System.currentTimeMillis() - key.getTime() < 3600000L;
    }

    /**
     * A linear scan comparing only the ids, so the returned key keeps its stored time; null if no
     * entry has that id.
     */
    private Mapkey getMapkey(String key, Map<Mapkey, ?> map) {
        for(Map.Entry<Mapkey, ?> entry : map.entrySet()) {
            if(StringUtil.equals(entry.getKey().getId(), key)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Fetches previews and avatars for a list of role ids, then stores both in the caches and on
     * disk and redraws.
     */
    private class AsyncTaskGetPreviews extends AsyncTask<Void, Void, Map<String, Object>> {

        private List<String> mCurGbids;

        AsyncTaskGetPreviews(List<String> curGbids) {
            mCurGbids = curGbids;
        }

        @Override
        protected void onPreExecute() {
            mPreviewTaskIsRunning = true;
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            return RoleService.getInstance().getPreviews(mCurGbids);
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            // The running flag is cleared before the finishing check, so a later refreshView can
            // start a new fetch even if this result is dropped.
            mPreviewTaskIsRunning = false;
            if(!ContextUtils.isFinishing(getContext())) {
                if (result == null) {
                    HttpUpDownUtil.checkAndTipsNetworkError();
                } else {
                    for (Map.Entry<String, Object> temp1 : result.entrySet()) {
                        // The result mixes two kinds of entry: the one named avatars (in any
                        // letter case) maps role id to avatar url, and every other key is a role
                        // id mapped to its preview list.
                        if (temp1.getKey().equalsIgnoreCase("avatars")) {
                            for (Map.Entry<String, String> temp2 :
                                    ((Map<String, String>) temp1.getValue()).entrySet()) {
                                mAvatarBuffer.put(temp2.getKey(), temp2.getValue());
                            }
                        } else {
                            Mapkey curMapKey = new Mapkey(temp1.getKey(),
                                    System.currentTimeMillis());
                            // HashMap.put keeps the existing key object when an equal key is
                            // present, so removing first makes the map hold this new key with the
                            // current time.
                            mPreviewBuffer.remove(curMapKey);
                            mPreviewBuffer.put(curMapKey, (List<RolePreviewItem>) temp1.getValue());
                        }
                    }
                    FileUtils.writeObject(SystemContext.getInstance().getInternalCachePath() +
                                    CACHE_PATH,
                            FILE_NAME_PREVIEWS, mPreviewBuffer);
                    FileUtils.writeObject(SystemContext.getInstance().getInternalCachePath() +
                            CACHE_PATH, FILE_NAME_AVATARS, mAvatarBuffer);
                    // Redraws only after both files are written, from the updated caches.
                    refreshShowViews();
                }
            }
        }
    }

    /**
     * Fetches attributes for the given roles, caches and saves them, then opens the attribute
     * overlay for the current role if its attributes arrived.
     */
    private class AsyncTaskGetAttrs extends AsyncTask<Void, Void, Map<String, Map<String, String>>> {

        private List<String> mCurGbids;

        AsyncTaskGetAttrs(List<String> curGbids) {
            mCurGbids = curGbids;
        }

        @Override
        protected void onPreExecute() {
            mAttrTaskIsRunning = true;
        }

        @Override
        protected Map<String, Map<String, String>> doInBackground(Void... params) {
            // The second argument is true when the roles are not the user's own.
            return RoleService.getInstance().getAttrs(mCurGbids, !mIsSelf);
        }

        @Override
        protected void onPostExecute(Map<String, Map<String, String>> result) {
            if(!ContextUtils.isFinishing(getContext())) {
                mAttrTaskIsRunning = false;
                if (result == null) {
                    HttpUpDownUtil.checkAndTipsNetworkError();
                } else {
                    for (Map.Entry<String, Map<String, String>> temp : result.entrySet()) {
                        Mapkey curMapkey = new Mapkey(temp.getKey(), System.currentTimeMillis());
                        mAttrBuffer.remove(curMapkey);
                        mAttrBuffer.put(curMapkey, temp.getValue());
                    }
                    FileUtils.writeObject(SystemContext.getInstance().getInternalCachePath() +
                                    CACHE_PATH,
                            FILE_NAME_ATTRS, mAttrBuffer);
                    // Opens the overlay whenever the current role's attributes are cached, even if
                    // the user did nothing more after the click that started the fetch.
                    showRoleAttr();
                }
            }
        }
    }

    /**
     * Fetches details for a set of item uuids of one role, then caches them by uuid and shows the
     * part that was clicked.
     */
    private class AsyncTaskGetEquipDetails extends AsyncTask<Void, Void, Map<String, EquipInfo>> {

        private String mCurGbid;
        private List<RolePreviewItem> mLocalPreviews;
        private List<String> mListUuids;
        private int mCurSelectPart;

        /**
         * Must be called before executeOnExecutor, because onPreExecute and doInBackground rely on
         * the fields it sets; it returns this so the calls can be chained.
         */
        AsyncTaskGetEquipDetails setInitInfo(String gbid, List<RolePreviewItem> previews,
                                             int curSelectPart) {
            mCurGbid = gbid;
            mLocalPreviews = previews;
            mListUuids = new ArrayList<>();
            for(RolePreviewItem item : mLocalPreviews) {
                mListUuids.add(item.getUuid());
            }
            mCurSelectPart = curSelectPart;
            return this;
        }

        @Override
        protected void onPreExecute() {
            // Registered on the UI thread before the request starts, so a quick second click on
            // the same role sees that a fetch is running.
            mEquipDetailTasks.add(mCurGbid);
        }

        @Override
        protected Map<String, EquipInfo> doInBackground(Void... params) {
            return RoleService.getInstance().getEquipDetails(mCurGbid, mListUuids);
        }

        @Override
        protected void onPostExecute(Map<String, EquipInfo> result) {
            if(!ContextUtils.isFinishing(getContext())) {
                // Removes one occurrence of the id, matching the single add in onPreExecute.
                mEquipDetailTasks.remove(mCurGbid);
                if (result == null) {
                    // On failure, the toast text depends on whether the network is available: a
                    // network error message, or a general fetch error.
                    if(!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().
                            getContext())) {
                        ToastUtil.showToast(SystemContext.getInstance().getContext().getString(
                                R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                    }
                    else {
                        ToastUtil.showToast(SystemContext.getInstance().getContext().getString(
                                R.string.role_getinfo_error), Gravity.CENTER, Toast.LENGTH_SHORT);
                    }
                } else {
                    //result为uuid->装备具体信息
                    for(RolePreviewItem item : mLocalPreviews) {
                        // The service result keys details by uuid; the picture url, part and
                        // quality colour are copied from the local preview, so getDetailEquipInfo
                        // and the overlay have them.
                        EquipInfo tempInfo = result.get(item.getUuid());
                        if(tempInfo != null) {
                            tempInfo.setEquipImgUrl(item.getUrl());
                            tempInfo.setPart(item.getPart());
                            tempInfo.setPreviewColor(item.getQualityColor());
                        }
                    }
                    //网络返回的装备信息写入buffer
                    for(Map.Entry<String, EquipInfo> entry : result.entrySet()) {
                        // Each detail is stored under its uuid with the current time, which starts
                        // its one-hour freshness window.
                        Mapkey curMapKey = new Mapkey(entry.getKey(), System.currentTimeMillis());
                        mEquipdetailBuffer.remove(curMapKey);
                        mEquipdetailBuffer.put(curMapKey, entry.getValue());
                    }
                    FileUtils.writeObject(SystemContext.getInstance().getInternalCachePath() +
                                    CACHE_PATH,
                            FILE_NAME_EQUIPDETAILS, mEquipdetailBuffer);
                    //尝试展示拿下来的装备信息
                    if(!ContextUtils.isFinishing(getContext())) {
                        // Shows the part from the original click, looked up in the current role's
                        // previews, even if the user has since clicked elsewhere.
                        EquipInfo detailInfo = getDetailEquipInfo(mCurSelectPart);
                        if (detailInfo != null) {
                            showEquipDetails(detailInfo);
                        }
                    }
                }
            }
        }
    }
}
