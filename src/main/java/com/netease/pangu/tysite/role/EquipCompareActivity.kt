/*
 * Shows the equipment of two game roles side by side in a two-column list, with one row per slot,
 * and opens a detail panel for a tapped slot. Launching goes through callMe, then onCreate wires
 * the views and initData starts GetCompareEquipmentsAsyncTask, whose onPostExecute copies roles
 * and slots into leftRoleInfo, rightRoleInfo and the two slot arrays before redrawing. A slot tap
 * sets selectItem and posts MSG_WHAT_GET_EQUIPMENT_DETAIL to handler. The handler answers from
 * equipsCache at once or runs GetEquipmentDetailAsyncTask, and the detail panel appears through
 * MSG_WHAT_POP_ATTR. The handler, both tasks and the click listeners share selectItem, the slot
 * arrays, the role infos and equipsCache, all of which are read and written on the main thread.
 */
package com.netease.pangu.tysite.role

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.base.BaseActivity
import com.netease.pangu.tysite.base.tuple.Tuple
import com.netease.pangu.tysite.base.tuple.TwoTuple
import com.netease.pangu.tysite.common.model.HttpResult
import com.netease.pangu.tysite.common.model.ShareTypeInfo
import com.netease.pangu.tysite.common.view.ViewShare
import com.netease.pangu.tysite.constant.Constants
import com.netease.pangu.tysite.manager.GlideImageLoader
import com.netease.pangu.tysite.po.roles.EquipInfo
import com.netease.pangu.tysite.po.roles.RoleInfo
import com.netease.pangu.tysite.role.model.RolePreviewItem
import com.netease.pangu.tysite.role.service.RoleService
import com.netease.pangu.tysite.utils.ContextUtils
import com.netease.pangu.tysite.utils.DialogUtils
import com.netease.pangu.tysite.utils.HttpUpDownUtil
import com.netease.pangu.tysite.utils.StringUtil
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.widget.CommonPopupListView

import java.io.Serializable
import java.util.concurrent.Executors

import kotlinx.android.synthetic.main.activity_equip.*
import kotlinx.android.synthetic.main.activity_equip.view.*
import kotlinx.android.synthetic.main.list_item_equipment.view.*

class EquipCompareActivity : BaseActivity() {

    // Key under which equipsCache is read from and written to the shared configCache, so cached
    // details outlive this activity instance.
    private val TAG_EQUIPMENT_EQUIP_ACTIVITY = "tag_equipment_equip_activity"
    // Row count of the list. It must match the cases 0..13 in getInitializationEquipment, because
    // any other index yields a slot with default part and name.
    private val EQUIPMENT_COUNT = 14
    // Message ids for handler: 1 asks for an equipment's details and 2 shows the detail panel.
    // They must stay distinct because onPause removes each one by id.
    val MSG_WHAT_GET_EQUIPMENT_DETAIL = 1
    val MSG_WHAT_POP_ATTR = MSG_WHAT_GET_EQUIPMENT_DETAIL + 1
    private val PART_INVALID = -1

    // Single-thread executor for detail requests, so they run one after another in tap order. It
    // is shut down in onDestroy, while the compare task runs on SystemContext's executor instead.
    val executor = Executors.newSingleThreadExecutor()

    // These two objects are kept for the activity's lifetime and refilled in place: the gbId is
    // set by fillData or initData, and the rest is filled by processRoleInfo through cloneFrom.
    val leftRoleInfo = RoleInfo()
    val rightRoleInfo = RoleInfo()
    private var  mPopupRoles: CommonPopupListView? = null
    // Holds the caller's roles from the intent. The switch popup's labels and its selected index
    // both refer to positions in this list.
    private val roles = mutableListOf<RoleInfo>()

    // Which slot is highlighted: part is a slot code from getInitializationEquipment, or
    // PART_INVALID for none, and isLeft says which column.
    data class SelectEquip(var part: Int, var isLeft: Boolean)

    // Starts with no selection. PART_INVALID (-1) matches no slot's part, so no highlight is
    // drawn.
    val selectItem = SelectEquip(PART_INVALID, true)

    // Row i of each array holds the slot built by getInitializationEquipment(i). processEquips
    // later swaps fresh objects into these same arrays, so the adapter, which keeps the array
    // references, sees them.
    private val leftEquipments = Array(EQUIPMENT_COUNT, { index -> getInitializationEquipment(index) })
    private val rightEquipments = Array(EQUIPMENT_COUNT, { index -> getInitializationEquipment(index) })


    // Binds row i to left[i] and right[i] and takes its row count from the left array. Both arrays
    // must therefore have the same length.
    inner class EquipmentAdapter(val left: Array<EquipInfo>, val right: Array<EquipInfo>) : RecyclerView.Adapter<EquipmentHolder>() {

        override fun onBindViewHolder(holder: EquipmentHolder?, position: Int) {
            holder?.fillView(left[position], right[position])
        }

        override fun getItemCount(): Int {
            return left.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EquipmentHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_equipment, parent, false)
            return EquipmentHolder(itemView)
        }

    }

    inner class EquipmentHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Draws one row: its dividers, the score bar and both cells. It also attaches the click
         * listeners that select a cell and request its details.
         */
        fun fillView(left: EquipInfo, right: EquipInfo) {

            // Only the first row shows the top divider, and only the last row shows the bottom
            // divider and its placeholder, so the list is framed once.
            if (adapterPosition != 0) {
                itemView.divideTop.visibility = View.GONE
            } else {
                itemView.divideTop.visibility = View.VISIBLE
            }

            if (adapter.getItemCount() - 1 == adapterPosition) {
                itemView.divideBottom.visibility = View.VISIBLE
                itemView.divideBottomPlaceHolder.visibility = View.VISIBLE
            } else {
                itemView.divideBottom.visibility = View.GONE
                itemView.divideBottomPlaceHolder.visibility = View.GONE
            }
            // The bar gets the left slot's part name and both scores. The part name is the same on
            // both sides because row i of each array comes from the same initializer.
            itemView.comparBar.setDescription(left.partName, getEquipScore(left.score), getEquipScore(right.score))

            displayEquipment(left, itemView.rlLeft, true)
            displayEquipment(right, itemView.rlRight, false)

            // A tap does nothing when this cell is already selected or the slot is empty (no
            // uuId). Otherwise it selects the cell, requests the details and redraws every row so
            // the old highlight is cleared.
            itemView.rlLeft.setOnClickListener {
                if (!selectItem.isLeft || selectItem.part != left.part) {
                    if (!TextUtils.isEmpty(left.uuId)) {
                        selectItem.isLeft = true
                        selectItem.part = left.part
                        showEquipDetails(left, true)
                        adapter.notifyDataSetChanged()
                    }
                }
            }

            itemView.rlRight.setOnClickListener {
                // This mirrors the left cell's check: the tap goes through if the current
                // selection is on the left side or is a different part.
                if (selectItem.isLeft || selectItem.part != right.part) {
                    if (!TextUtils.isEmpty(right.uuId)) {
                        selectItem.isLeft = false
                        selectItem.part = right.part
                        showEquipDetails(right, false)
                        adapter.notifyDataSetChanged()
                    }
                }
            }

        }


        /**
         * A filled slot (non-empty uuId) shows its image, when it has a URL, over a background
         * tinted by quality. An empty slot shows the default background and the part name.
         * INVISIBLE keeps the view's space in the layout, while GONE removes it.
         */
        private fun displayEquipment(equipInfo: EquipInfo?, viewArea: View, isLeft: Boolean) {
            viewArea.tvName.setText(equipInfo?.partName)
            if (!TextUtils.isEmpty(equipInfo?.uuId)) {
                if (!StringUtil.isBlank(equipInfo?.equipImgUrl)) {
                    GlideImageLoader.getInstance().display(itemView.context, equipInfo?.equipImgUrl, viewArea.ivEquip, R.drawable.equip_default, true)
                    viewArea.ivEquip.visibility = View.VISIBLE
                } else {
                    viewArea.ivEquip.visibility = View.GONE
                }
                viewArea.ivNormal.setBackgroundColor(Constants.getQualityColorBack(equipInfo?.qualityColor))
                viewArea.vgNameArea.visibility = View.INVISIBLE

            } else {
                viewArea.ivNormal.setBackgroundColor(this@EquipCompareActivity.resources.getColor(R.color.role_equip_default_back_color))
                viewArea.vgNameArea.visibility = View.VISIBLE
                viewArea.ivEquip.visibility = View.INVISIBLE
            }
            // The highlight shows only when both the side and the part match selectItem. After
            // clearSelected the part is -1, so no cell matches.
            if (selectItem.isLeft != isLeft || !(equipInfo != null && selectItem.part == equipInfo.part)) {
                viewArea.ivSelect.visibility = View.GONE
            } else {
                viewArea.ivSelect.visibility = View.VISIBLE
            }
        }

    }

    // Turns the stored score string into an Int for the compare bar: null or empty gives 0, and
    // "1520" gives 1520.
    private fun getEquipScore(score: String?): Int {
        return if (!TextUtils.isEmpty(score)) {
            score?.toInt() ?: 0
        } else 0
    }

    // This must be declared after leftEquipments and rightEquipments, because properties are
    // initialised in declaration order and the adapter keeps references to both arrays.
    private val adapter = EquipmentAdapter(leftEquipments, rightEquipments)

    companion object {

        private const val KEY_MY_ROLES = "key_roles"
        private const val KEY_CURRENT_MY_GBID = "key_current_my_gbid"
        private const val KEY_OTHER_GBID = "key_other_gbid"
        private const val KEY_ORIGIN_DATA = "key_origin_data"

        // Starts a comparison between currentGbid (left) and otherGbId (right). NEW_TASK allows a
        // non-activity context. The roles list is cast to Serializable, so at runtime it must be
        // one.
        @JvmStatic
        fun callMe(context: Context, roles: List<RoleInfo>, currentGbid: String?, otherGbId: String?) {
            val intent = Intent(context, EquipCompareActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(KEY_MY_ROLES, roles as Serializable)
            intent.putExtra(KEY_CURRENT_MY_GBID, currentGbid)
            intent.putExtra(KEY_OTHER_GBID, otherGbId)
            context.startActivity(intent)
        }

        // Same as the overload above, but it also passes originData. When that is non-empty,
        // initData loads the comparison from it instead of by gbids.
        @JvmStatic
        fun callMe(context: Context, roles: List<RoleInfo>, currentGbid: String, otherGbId: String, originData: String?) {
            val intent = Intent(context, EquipCompareActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(KEY_MY_ROLES, roles as Serializable)
            intent.putExtra(KEY_CURRENT_MY_GBID, currentGbid)
            intent.putExtra(KEY_OTHER_GBID, otherGbId)
            intent.putExtra(KEY_ORIGIN_DATA, originData)
            context.startActivity(intent)
        }


    }

    // Runs on the main looper of the thread that builds the activity. Message 1 resolves a slot's
    // details from cache or network, and message 2 opens the detail panel.
    val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {

            super.handleMessage(msg)
            // Drops late messages once the activity is finishing, so no views are touched after
            // that.
            if (ContextUtils.isFinishing(this@EquipCompareActivity)) return
            when (msg?.what) {
                MSG_WHAT_GET_EQUIPMENT_DETAIL -> {
                    val obj = msg?.obj as? EquipInfo
                    if (obj != null) {
                        // arg1 is set by showEquipDetails: 0 means the left role, and any other
                        // value means the right role. The request is skipped if either the slot's
                        // uuId or the role's gbId is empty.
                        val gbid = if (msg?.arg1 == 0) leftRoleInfo.gbId else rightRoleInfo.gbId
                        if (TextUtils.isEmpty(obj.uuId) || TextUtils.isEmpty(gbid)) {
                            return
                        }
                        //查询缓存
                        var isNeedQuery = true
                        // On a cache hit with the same uuId, the cached details are copied into
                        // the slot and shown at once, and a silent task then refreshes them. On a
                        // miss, a normal task fetches the details and shows them when they arrive.
                        equipsCache?.let {
                            for (item in it) {
                                if (TextUtils.equals(item.uuId, obj.uuId)) {
                                    obj.clone(item)
                                    popDetailWindow(obj)
                                    GetEquipmentDetailAsyncTask(gbid, obj, true).executeOnExecutor(executor)
                                    isNeedQuery = false
                                    break
                                }
                            }
                        }
                        if (isNeedQuery) {
                            GetEquipmentDetailAsyncTask(gbid, obj).executeOnExecutor(executor)
                        }
                    }
                }
                // Opens the detail panel for the equipment in msg.obj. The page first scrolls at
                // least past the rlInfo header so the panel starts below it.
                MSG_WHAT_POP_ATTR -> {
                    val obj = msg?.obj as? EquipInfo
                    if (obj != null) {
                        val scrollY = nestView.scrollY
                        if (scrollY < rlInfo.height) {
                            nestView.smoothScrollTo(0, rlInfo.height)
                        }
                        viewEquipDetail.visibility = View.VISIBLE

                        viewEquipDetail.viewDetails.shouldAllowInterceptTouchEvent(false)
                        viewEquipDetail.viewDetails.refreshView(obj)
                        // Tapping either the overlay or the details view hides the panel and
                        // clears the row highlight.
                        viewEquipDetail.setOnClickListener {
                            if (viewEquipDetail.visibility == View.VISIBLE) {
                                clearSelected()
                                viewEquipDetail.visibility = View.GONE
                            }
                        }
                        viewEquipDetail.viewDetails.setOnClickListener {
                            if (viewEquipDetail.visibility == View.VISIBLE) {
                                clearSelected()
                                viewEquipDetail.visibility = View.GONE
                            }
                        }
                    }

                }
            }
        }
    }

    // Loaded once at construction from configCache. A missing entry or one of another type gives
    // an empty list, so lookups and updateCache never meet a null list from this source.
    var equipsCache: MutableList<EquipInfo>? = SystemContext.getInstance().configCache.getAsObject(TAG_EQUIPMENT_EQUIP_ACTIVITY) as? MutableList<EquipInfo> ?: mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_equip)
        setSupportActionBar(toolbar)

        // Nested scrolling is turned off so the NestedScrollView alone scrolls the list. The
        // scroll listener fades the two titles in as the header scrolls away.
        rvEquipe.setNestedScrollingEnabled(false)
        rvEquipe.layoutManager = LinearLayoutManager(this)
        rvEquipe.adapter = adapter
        nestView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
            tvTitle.alpha = getHeaderRatio(scrollY)
            tvVsTitle.alpha = getHeaderRatio(scrollY)
        })

        vgBack.setOnClickListener { finish() }
        vgShare.setOnClickListener {
            viewShare.show(null)
            SystemContext.getInstance().trackEvent("roleequip_vs_share")
        }
        // The share sheet for this page offers neither the browser nor the copy-link buttons. A
        // chosen target goes to share(id).
        viewShare.removeShareItem(ViewShare.SHARE_BUTTON_BROWSER)
        viewShare.removeShareItem(ViewShare.SHARE_BUTTON_COPY_LINK)
        viewShare.setOnShareClickListener(object : ViewShare.OnShareClickListener {
            override fun onShareBtnClick(id: Int, any: Any?) {
                share(id)
            }
        })


        vgSwitch.setOnClickListener({
            // Finds the position of the current left role in roles, keeping the last match and -1
            // when none matches, so the popup can mark it.
            var index :Int = -1
            roles.forEachIndexed { itemIndex, roleInfo ->
                index = if(TextUtils.equals(roleInfo.gbId, leftRoleInfo.gbId) ) itemIndex else index
            }
            mPopupRoles?.show(vgSwitch,index)
        })
        initPopWindow()
        initData()
    }

    // Reads the roles extra, which must be present and must be a MutableList, or the cast throws.
    // It then builds one label per role from its server and player names.
    private fun initPopWindow() {
        roles.clear()
        roles.addAll(intent.getSerializableExtra(KEY_MY_ROLES) as MutableList<RoleInfo>)
        val items = Array(roles.size, {
            "    " + "【" + roles.get(it).serverName + "】" + roles.get(it).playerName
        })
        // At most 6 rows are visible, and each takes one item height plus one divider width. For
        // example, 9 roles give a height of 6 × (item + divider).
        val showSize = if (roles.size > 6) 6 else roles.size
        val popupListHeight = showSize *  (resources.getDimensionPixelSize(R.dimen.role_popup_roles_item_height)
                + resources.getDimensionPixelSize(R.dimen.main_sub_head_line_width))
        mPopupRoles = CommonPopupListView(this, items,
                SystemContext.getInstance().systemMetric.widthPixels,
                popupListHeight,
                resources.getDimensionPixelSize(R.dimen.role_popup_roles_item_height),
                Color.BLACK,
                resources.getColor(R.color.common_gold_color),
                Color.WHITE,
                resources.getColor(R.color.role_margin_color),
                resources.getDimensionPixelSize(R.dimen.role_popup_role_textsize),
                Gravity.CENTER_VERTICAL or Gravity.START, object : CommonPopupListView.OnPopItemSelectListener {
            // The chosen role replaces the left side, and the right side keeps its current gbId.
            // Choosing the role already on the left does nothing.
            override fun onPopItemSelect(index: Int) {
                val rightGbId = roles.get(index).gbId
                if(!TextUtils.equals(rightGbId, leftRoleInfo.gbId)){
                    SystemContext.getInstance().trackEvent("roleequip_vs")
                    fillData(rightGbId,rightRoleInfo.gbId)
                }
            }
        })
    }

    // Clears the highlight by using a part no slot has, then redraws every row.
    internal fun clearSelected() {
        selectItem.isLeft = false
        selectItem.part = PART_INVALID
        adapter.notifyDataSetChanged()
    }

    override fun needTranslucentStatusBar(): Boolean {
        return true
    }

    // Reads the gbids and the optional originData from the intent that callMe built.
    private fun initData() {
        val intentCurrentMyGbid = intent.getStringExtra(KEY_CURRENT_MY_GBID)
        val intentOtherGbid = intent.getStringExtra(KEY_OTHER_GBID)
        val originData = intent.getStringExtra(KEY_ORIGIN_DATA)
        // Without originData, fillData stores both gbids before loading. With originData, both
        // gbids are stored here before the task starts.
        if (TextUtils.isEmpty(originData))
            fillData(intentCurrentMyGbid, intentOtherGbid)
        else {
            leftRoleInfo.gbId = intentCurrentMyGbid
            rightRoleInfo.gbId = intentOtherGbid
            val getCompareEquipTask = GetCompareEquipmentsAsyncTask(intentCurrentMyGbid, intentOtherGbid, originData)
            getCompareEquipTask.executeOnExecutor(SystemContext.getInstance().executor)
        }
    }

    // Draws both role headers. Each avatar falls back to a default picked by the role's school.
    // The "A vs. B" title shows only when both player names are non-empty.
    private fun fillRoleInfo() {
        val leftAvatar = leftRoleInfo?.headSnapshot
        val rightAvatar = rightRoleInfo?.headSnapshot
        println("leftAvatar ${leftRoleInfo.playerName}${leftAvatar}, rightAvatar${rightRoleInfo.playerName}${rightAvatar}")
        GlideImageLoader.getInstance().displayCircle(this, leftAvatar, ivLeftAvatar, Constants.getSchoolDefaultAvatarId(leftRoleInfo.school), true)
        tvLeftNickname.setText(leftRoleInfo.playerName)
        tvLeftVocation.setText(leftRoleInfo.schoolName)
        tvLeftLevel.setText(leftRoleInfo.lv.toString())
        GlideImageLoader.getInstance().displayCircle(this, rightAvatar, ivRightAvatar, Constants.getSchoolDefaultAvatarId(rightRoleInfo.school), true)
        tvRightNickname.setText(rightRoleInfo.playerName)
        tvRightVocation.setText(rightRoleInfo.schoolName)
        tvRightLevel.setText(rightRoleInfo.lv.toString())

        if (!TextUtils.isEmpty(leftRoleInfo.playerName) && !TextUtils.isEmpty(rightRoleInfo.playerName)) {
            tvVsTitle.visibility = View.VISIBLE
            tvVsTitle.setText("${leftRoleInfo.playerName} vs. ${rightRoleInfo.playerName}")
        } else {
            tvVsTitle.visibility = View.GONE
        }
    }

    // Hides any open detail panel. Only when both gbids are non-empty does it store them and start
    // a new comparison; otherwise the current data stays on screen.
    private fun fillData(gbid1: String, gbid2: String) {
        if (viewEquipDetail.visibility == View.VISIBLE) {
            viewEquipDetail.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(gbid1) && !TextUtils.isEmpty(gbid2)) {
            leftRoleInfo.gbId = gbid1
            rightRoleInfo.gbId = gbid2
            val getCompareEquipTask = GetCompareEquipmentsAsyncTask(gbid1, gbid2, null)
            getCompareEquipTask.executeOnExecutor(SystemContext.getInstance().executor)
        }
    }

    override fun getStatusBarColor(): Int {
        return Color.parseColor("#32363c")
    }

    // Header alpha from the scroll offset: 0 before the toolbar is laid out or for negative
    // scroll, 1 past rlInfo's height, and linear in between. For example, a height of 400 and
    // scrollY 100 give 0.25.
    private fun getHeaderRatio(scrollY: Int): Float {
        var alpha = 0f
        alpha = if (toolbar.height == 0 || scrollY < 0) 0f else if (scrollY > rlInfo.height) {
            1f
        } else scrollY.toFloat() / rlInfo.height
        return alpha
    }

    // Removes pending handler messages so no detail request or panel runs after the activity has
    // been paused.
    override fun onPause() {
        super.onPause()
        handler.removeMessages(MSG_WHAT_GET_EQUIPMENT_DETAIL)
        handler.removeMessages(MSG_WHAT_POP_ATTR)
    }

    // Stops the detail executor. A compare task still running on SystemContext's executor returns
    // early in onPostExecute once the activity is finishing.
    override fun onDestroy() {
        super.onDestroy()
        executor.shutdownNow()
    }

    // Builds the share picture: rlInfo's snapshot over the role_bg image, with a 20dp margin. Any
    // exception is logged and gives null.
    private fun getInfoBitmap(): Bitmap? {

        try {
            rlInfo.isDrawingCacheEnabled = true
            rlInfo.destroyDrawingCache()
            val bitmapUserInfo = rlInfo.drawingCache
            // unit is 20dp in pixels. The bitmap is the snapshot's height plus two units, the
            // background fills the top height + unit, and the snapshot is drawn one unit down. At
            // density 2, a 720×400 snapshot gives a 720×480 bitmap, with the background over y
            // 0..440 and the snapshot over y 40..440.
            val unit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics).toInt()
            val combineBitmap = Bitmap.createBitmap(bitmapUserInfo.width, bitmapUserInfo.height + 2 * unit,  Bitmap.Config.ARGB_8888)
            val canvas = Canvas(combineBitmap)
            val paint = Paint()
            val headBackRect = RectF(0f, 0f, bitmapUserInfo.width.toFloat(), (bitmapUserInfo.height + unit).toFloat())
            val headBackBitmap = BitmapFactory.decodeResource(resources, R.drawable.role_bg)
            canvas.drawBitmap(headBackBitmap, null, headBackRect, paint)
            canvas.drawBitmap(bitmapUserInfo, 0f, unit.toFloat(), paint)
            return  combineBitmap
        } catch (e: Exception) {
            e.printStackTrace()
            Crashlytics.logException(e)
            return null
        }

    }

    // Posts the panel request instead of opening the panel directly, so it always runs through
    // handler and its finishing check.
    internal fun popDetailWindow(equipInfo: EquipInfo) {
        val msg = Message.obtain()
        msg.what = MSG_WHAT_POP_ATTR
        msg.obj = equipInfo
        handler.sendMessage(msg)
    }

    //share
    internal fun share(id: Int) {
        // The share link is built from both gbids. The text depends on the target: one target gets
        // an empty title and the full text as its subtitle, another gets the combined text as its
        // title, and all others get the title and subtitle. The bitmap may be null.
        val myGbId = leftRoleInfo.gbId
        val targetGbId = rightRoleInfo.gbId
        val url = "https://equip-share.example/app/equipCompare/index?myGbId=$myGbId&targetGbId=$targetGbId"
        val title = "我与【${rightRoleInfo.playerName}】的装备对比"
        val subtitle = "交流天谕出装心得，就来天谕网游助手~"
        val subtitle2 = "我与【${rightRoleInfo.playerName}】的装备对比，交流天谕出装心得，就来天谕网游助手~"
        val subtitle3 = "【天谕】  【${leftRoleInfo.playerName}】与【${rightRoleInfo.playerName}】的装备对比\n交流天谕出装心得，就来“天谕网游助手”~"
        val bitmap = getInfoBitmap()
        when (id) {
            ViewShare.SHARE_BUTTON_WEIBO -> viewShare.shareWebpage(this, id, "", subtitle3, url, myGbId, ShareTypeInfo.TYPE_EQUIPMENT_COMPARE, bitmap)
            ViewShare.SHARE_BUTTON_WEIXIN_CIRCLE -> viewShare.shareWebpage(this, id, subtitle2, "", url, myGbId, ShareTypeInfo.TYPE_EQUIPMENT_COMPARE, bitmap)
            else -> viewShare.shareWebpage(this, id, title, subtitle, url, myGbId, ShareTypeInfo.TYPE_EQUIPMENT_COMPARE, bitmap)
        }

    }

    // Maps a row index to a slot part code and display name. Rows don't follow part order: rows 8
    // and 9 give rings with parts 7 and 8, and rows 10 and 11 give earrings with parts 21 and 22.
    private fun getInitializationEquipment(index: Int): EquipInfo {
        val equipment = EquipInfo()
        when (index) {
            0 -> {
                equipment.part = 0
                equipment.partName = "头盔"
            }
            1 -> {
                equipment.part = 6
                equipment.partName = "项链"
            }

            2 -> {
                equipment.part = 1
                equipment.partName = "胸甲"
            }
            3 -> {
                equipment.part = 5
                equipment.partName = "徽章"
            }

            4 -> {
                equipment.part = 4
                equipment.partName = "腿甲"
            }
            5 -> {
                equipment.part = 3
                equipment.partName = "护手"
            }
            6 -> {
                equipment.part = 23
                equipment.partName = "护身符"
            }
            7 -> {
                equipment.part = 2
                equipment.partName = "靴子"
            }
            8, 9 -> {
                equipment.part = 7 + index - 8
                equipment.partName = "戒指"
            }
            10, 11 -> {
                equipment.part = 21 + index - 10
                equipment.partName = "耳环"
            }
            12 -> {
                equipment.part = 9
                equipment.partName = "主手武器"
            }
            13 -> {
                equipment.part = 10
                equipment.partName = "副手武器"
            }
        }
        return equipment
    }

    // Copies equipInfo into every cached entry with the same uuId, or appends a new copy when none
    // matches, with uuId set explicitly after clone. It then writes the whole list back to
    // configCache. A null argument does nothing.
    private fun updateCache(equipInfo: EquipInfo?) {
        if (equipInfo != null) {
            var isContains = false
            this.equipsCache?.forEach {
                if (TextUtils.equals(it.uuId, equipInfo.uuId)) {
                    isContains = true
                    it.clone(equipInfo)
                }
            }
            if (!isContains) {
                this.equipsCache?.add(EquipInfo().apply { clone(equipInfo); uuId = equipInfo.uuId })
            }
            SystemContext.getInstance().configCache.put(TAG_EQUIPMENT_EQUIP_ACTIVITY, this.equipsCache as Serializable)
        }
    }

    // Asks handler for the slot's details. arg1 carries the side (0 is left, 1 is right) and is
    // read back when the gbid is chosen.
    internal fun showEquipDetails(obj: EquipInfo, isLeft: Boolean) {
        val msg = Message.obtain()
        msg.what = MSG_WHAT_GET_EQUIPMENT_DETAIL
        msg.obj = obj
        msg.arg1 = if (isLeft) 0 else 1
        handler.sendMessage(msg)
    }

    // Fetches one equipment's details by gbid and uuId. When isSilent is true, it only refreshes
    // the slot and the cache, and it shows neither the panel nor any toasts.
    inner class GetEquipmentDetailAsyncTask : AsyncTask<Void, Void, Map<String, EquipInfo>?> {
        val gbid: String
        val equipInfo: EquipInfo
        val isSilent: Boolean

        constructor(gbid: String, equipInfo: EquipInfo, isSilent: Boolean = false) {
            this.gbid = gbid
            this.equipInfo = equipInfo
            this.isSilent = isSilent
        }

        /**
         * Asks the service for exactly one uuId. The result maps uuIds to details, or is null on
         * failure.
         */
        override fun doInBackground(vararg params: Void?): Map<String, EquipInfo>? {
            val equipUuids = mutableListOf(equipInfo.uuId)
            return RoleService.getInstance().getEquipDetails(gbid, equipUuids)
        }

        override fun onPostExecute(result: Map<String, EquipInfo>?) {
            super.onPostExecute(result)
            if (ContextUtils.isFinishing(this@EquipCompareActivity)) return
            // On a null result the highlight is cleared, even for a silent refresh. A non-silent
            // call also shows a network toast when offline, or a generic error toast otherwise.
            if (result == null) {
                clearSelected()
                if( !isSilent ){
                    if(!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().context)){
                        ToastUtil.showToast(SystemContext.getInstance().context.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT)
                    } else {
                        ToastUtil.showToast(SystemContext.getInstance().context.getString(R.string.role_getinfo_error), Gravity.CENTER, Toast.LENGTH_SHORT)
                    }
                }
                return
            }

            // A key that matches the requested uuId fills the slot, updates the cache and opens
            // the panel unless the call is silent. Any other key clears the highlight. An empty
            // map changes nothing.
            for (item in result.entries) {
                if (TextUtils.equals(equipInfo.uuId, item.key)) {
                    equipInfo.clone(item.value)
                    updateCache(equipInfo)
                    if( !isSilent ){
                        popDetailWindow(equipInfo)
                    }
                } else {
                    clearSelected()
                    if( !isSilent ){
                        ToastUtil.showToast(SystemContext.getInstance().context.getString(R.string.role_getinfo_error), Gravity.CENTER, Toast.LENGTH_SHORT)
                    }
                }
            }
        }

    }

    // Loads both roles and their slot previews. It returns a code and reason pair, and keeps the
    // role map for onPostExecute.
    inner class GetCompareEquipmentsAsyncTask : AsyncTask<Void, Void, TwoTuple<Int, String>> {

        /**
         * The success code is 0, and -2 marks an empty result while the device is offline. Any
         * other code comes from the server's resCode.
         */
        private var CODE_SUCCESS = 0
        private val CODE_NET_ERROR = -2

        val gbid1: String
        val gbid2: String
        val originData: String?
        private var roleData: Map<RoleInfo, List<RolePreviewItem>>? = null

        constructor(gbid1: String, gbid2: String, originData: String? = null) {
            this.gbid1 = gbid1
            this.gbid2 = gbid2
            this.originData = originData
        }

        /**
         * This runs on the executor thread. On success the data is kept, and onPostExecute writes
         * the role info and slot arrays through processRoleInfo before redrawing them.
         */
        override fun doInBackground(vararg params: Void?): TwoTuple<Int, String> {

            var result = if (TextUtils.isEmpty(originData)) RoleService.getCompareDetails(gbid1, gbid2) else RoleService.getCompareDetails(originData)
            val firstResult = result?.first as? Map<RoleInfo,List<RolePreviewItem>>
            val secondResult = result?.second
            // A null or empty role map counts as a failure. The error code is -2 when the network
            // is down, or the server's resCode otherwise, and the reason goes with it.
            if (firstResult == null || firstResult.isEmpty()) {
                if(!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().context)){
                    return Tuple.tuple(CODE_NET_ERROR, secondResult?.resReason)
                } else {
                    return Tuple.tuple(secondResult?.resCode, secondResult?.resReason)
                }
            } else {
                roleData = firstResult
                return Tuple.tuple(CODE_SUCCESS, secondResult?.resReason)
            }
        }

        /**
         * Matches each returned role to a side by gbId, so it must run after leftRoleInfo and
         * rightRoleInfo have received their gbIds. A role matching both sides fills both, and one
         * matching neither is ignored.
         */
        fun processRoleInfo(result: Map<RoleInfo, List<RolePreviewItem>>?) {
            if (result != null && !ContextUtils.isFinishing(this@EquipCompareActivity)) {
                for (item in result.entries) {
                    val key = item.key
                    val value = item.value

                    if (TextUtils.equals(key.gbId, leftRoleInfo.gbId)) {

                        leftRoleInfo.cloneFrom(key)
                        processEquips(value, leftEquipments)
                    }

                    if (TextUtils.equals(key.gbId, rightRoleInfo.gbId)) {
                        rightRoleInfo.cloneFrom(key)
                        processEquips(value, rightEquipments)
                    }
                }
            }
        }

        /**
         * Resets all slots to fresh empty ones first, so a slot missing from the new data doesn't
         * keep the previous role's equipment. Then it copies each preview into the slot with the
         * same part, and parts not in the table are ignored.
         */
        private fun processEquips(equips: List<RolePreviewItem>, localEquips: Array<EquipInfo>) {
            for (index in localEquips.indices) {
                localEquips[index] = getInitializationEquipment(index)
            }
            for (item in equips) {
                for (equI in localEquips) {
                    if (equI.part == item.part) {
                        equI.uuId = item.uuid
                        equI.equipImgUrl = item.url
                        equI.qualityColor = item.qualityColor
                        // The numeric score is stored as a string, and getEquipScore later parses
                        // it back for the compare bar.
                        equI.score = item.score.toString()
                    }
                }
            }
        }

        /**
         * Runs on the main thread and does nothing once the activity is finishing. On success it
         * fills the data, redraws the headers and rows, and scrolls to the top.
         */
        override fun onPostExecute(result: TwoTuple<Int, String>?) {
            super.onPostExecute(result)
            if (ContextUtils.isFinishing(this@EquipCompareActivity)) return
            when (result?.first) {
                CODE_SUCCESS -> {
                    processRoleInfo(roleData)
                    fillRoleInfo()
                    nestView.smoothScrollTo(0, 0)
                    adapter.notifyDataSetChanged()
                }

                // If the target role no longer exists, a dialog appears and confirming it closes
                // the activity.
                Constants.RES_CODE_GAME_ROLE_OWNER_DELETE -> {
                    DialogUtils.showSingleChoiceDialog(this@EquipCompareActivity ,"咦，目标角色不存在哦！","确定"
                            , { dialog , which ->
                        finish()
                    })
                }
                // Offline failures show the network string. Other codes show the server's reason
                // only when it is non-empty.
                CODE_NET_ERROR -> ToastUtil.showToast(SystemContext.getInstance().context.getString(R.string.error_network))
                else -> if (!TextUtils.isEmpty(result?.second)) ToastUtil.showToast(result?.second)
            }
        }
    }
}
