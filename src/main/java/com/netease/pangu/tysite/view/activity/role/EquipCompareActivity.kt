/*
 * Shows a side-by-side equipment comparison between two roles, with one list row per equipment
 * slot and a left and right item in each row. The launch intent supplies the roles and the two
 * gbIds. GetCompareEquipmentsAsyncTask loads both roles, fills the left and right role infos and
 * the two slot arrays on the main thread, and then redraws the list. Tapping a filled slot records
 * it in selectItem and posts a handler message. The handler answers from the persisted equipment
 * cache or starts a detail request, and then shows the detail overlay. Detail responses update
 * that cache, and sharing renders the header area into a bitmap.
 */
package com.netease.pangu.tysite.view.activity.role

import android.content.Context
import android.content.DialogInterface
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.crashlytics.android.Crashlytics
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.constant.Constants
import com.netease.pangu.tysite.global.GlideImageLoader
import com.netease.pangu.tysite.po.HttpResult
import com.netease.pangu.tysite.po.roles.EquipInfo
import com.netease.pangu.tysite.po.roles.RoleInfo
import com.netease.pangu.tysite.po.roles.RolePreviewItem
import com.netease.pangu.tysite.po.tuple.Tuple
import com.netease.pangu.tysite.po.tuple.TwoTuple
import com.netease.pangu.tysite.service.http.RoleService
import com.netease.pangu.tysite.utils.ContextUtils
import com.netease.pangu.tysite.utils.DialogUtils
import com.netease.pangu.tysite.utils.HttpUpDownUtil
import com.netease.pangu.tysite.utils.StringUtil
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.view.activity.base.BaseActivity
import com.netease.pangu.tysite.view.views.common.ViewShare
import com.netease.pangu.tysite.view.views.role.ViewEquipDetail
import com.netease.pangu.tysite.view.widget.CommonPopupListView
import com.netease.pangu.tysite.view.widget.CompareBar

import kotlinx.android.synthetic.main.activity_equip.*

import java.io.Serializable
import java.util.ArrayList
import java.util.concurrent.Executors

class EquipCompareActivity : BaseActivity() {
    private val TAG_EQUIPMENT_EQUIP_ACTIVITY = "tag_equipment_equip_activity"
    /**
     * Number of rows in the list and size of both slot arrays. It must match the indices that
     * getInitializationEquipment handles (0..13).
     */
    private val EQUIPMENT_COUNT = 14
    /**
     * Message carries an EquipInfo in obj and the side in arg1 (0 = left, 1 = right).
     */
    internal val MSG_WHAT_GET_EQUIPMENT_DETAIL = 0x01
    internal val MSG_WHAT_POP_ATTR = 0x02
    private val PART_INVALID = -1
    /**
     * Detail requests run one at a time on this executor. Compare requests use the shared executor
     * from SystemContext instead.
     */
    internal val executor = Executors.newSingleThreadExecutor()
    internal val leftRoleInfo = RoleInfo()
    internal val rightRoleInfo = RoleInfo()
    private var mPopupRoles: CommonPopupListView? = null
    private val roles = ArrayList<RoleInfo>()
    /**
     * Starts with PART_INVALID, which no slot uses, so no row is drawn as selected until a tap
     * sets a real part.
     */
    internal val selectItem = SelectEquip(PART_INVALID, true)//选中的是： true 左边装备  false 右边装备

    /**
     * Both arrays keep the same slot order, so index i on the left and right always describes the
     * same part and forms one row.
     */
    private val leftEquipments = Array(EQUIPMENT_COUNT) {
        getInitializationEquipment(it)
    }

    private val rightEquipments = Array(EQUIPMENT_COUNT) {
        getInitializationEquipment(it)
    }

    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // Messages that arrive while the activity is finishing are dropped, so no view is
            // touched after teardown starts.
            if (!ContextUtils.isFinishing(this@EquipCompareActivity)) {
                when (msg?.what) {
                    MSG_WHAT_GET_EQUIPMENT_DETAIL -> {
                        if (msg.obj is EquipInfo) {
                            val equip = msg.obj as EquipInfo
                            // arg1 was set by showEquipDetails. 0 picks the left role's gbId and
                            // any other value picks the right one.
                            val gbid = if (msg.arg1 == 0) leftRoleInfo.gbId else rightRoleInfo.gbId
                            if (!TextUtils.isEmpty(equip.uuId) && !TextUtils.isEmpty(gbid)) {
                                // The cache is matched by uuId only, so an item seen before under
                                // either role is reused.
                                val equipCached = equipsCache?.firstOrNull { TextUtils.equals(it.uuId, equip.uuId) }
                                if (equipCached != null) {
                                    // A cache hit shows the stored details at once. A silent
                                    // refresh then updates the object and the cache without toasts
                                    // and without popping the panel again.
                                    equip.clone(equipCached)
                                    popDetailWindow(equip)
                                    GetEquipmentDetailAsyncTask(gbid, equip, true)//静默刷新，不弹出toast
                                            .executeOnExecutor(executor)
                                } else {
                                    GetEquipmentDetailAsyncTask(gbid, equip)
                                            .executeOnExecutor(executor)
                                }
                            }
                        }
                    }

                    MSG_WHAT_POP_ATTR -> {
                        if (msg.obj is EquipInfo) {
                            // Scrolls until the header block rlInfo is just off screen (scrollY =
                            // rlInfo.height) so that the overlay sits over the list, unless it is
                            // already scrolled that far.
                            if (nestView.scrollY < rlInfo.height) {
                                nestView.smoothScrollTo(0, rlInfo.height)
                            }
                            viewEquipDetail.visibility = View.VISIBLE
                            val equipInfo = msg.obj as EquipInfo
                            // Turns off touch interception on the detail view before it is filled
                            // with the chosen item.
                            viewEquipDetail.findViewById<ViewEquipDetail>(R.id.viewDetails).shouldAllowInterceptTouchEvent(false)
                            viewEquipDetail.findViewById<ViewEquipDetail>(R.id.viewDetails).refreshView(equipInfo)
                            // A tap on the overlay or on the detail view inside it both clear the
                            // row selection and hide the overlay.
                            viewEquipDetail.setOnClickListener {
                                if (viewEquipDetail.visibility == View.VISIBLE) {
                                    clearSelected()
                                    viewEquipDetail.visibility = View.GONE
                                }
                            }
                            viewEquipDetail.findViewById<ViewEquipDetail>(R.id.viewDetails).setOnClickListener {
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
    }

    internal val adapter = EquipmentAdapter(leftEquipments, rightEquipments)

    /**
     * Loads the persisted detail cache under the tag. If nothing is stored, or the stored object
     * is not a MutableList, it starts as an empty list.
     */
    private var equipsCache: MutableList<EquipInfo>? = (SystemContext.getInstance().configCache.getAsObject(TAG_EQUIPMENT_EQUIP_ACTIVITY)?.let {
        return@let (it as? MutableList<EquipInfo>)
    }
            ?: ArrayList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_equip)

        // Nested scrolling is off, so the outer NestedScrollView alone scrolls the list together
        // with the header.
        rvEquipe.isNestedScrollingEnabled = false
        rvEquipe.layoutManager = LinearLayoutManager(this)
        rvEquipe.adapter = adapter

        nestView.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                // Both titles fade in as the header scrolls away, using the same 0..1 ratio.
                tvTitle.alpha = getHeaderRatio(scrollY)
                tvVsTitle.alpha = getHeaderRatio(scrollY)
            }
        })

        vgBack.setOnClickListener {
            finish()
        }

        vgShare.setOnClickListener {
            viewShare.show(null)
            SystemContext.getInstance().trackEvent("roleequip_vs_share")
        }
        // Items 4 and 5 are removed from the share panel before it is first shown.
        viewShare.removeShareItem(4)
        viewShare.removeShareItem(5)
        viewShare.setOnShareClickListener(object : ViewShare.OnShareClickListener {
            override fun onShareBtnClick(shareId: Int, data: Any?) {
                share(shareId)
            }
        })

        vgSwitch.setOnClickListener {

            //当前选中项序号
            var index = -1
            // Finds the popup row of the current left role. If several match, the last one wins.
            // If none match, index stays -1.
            roles.forEachIndexed { i, roleInfo ->
                if (TextUtils.equals(roleInfo.gbId, leftRoleInfo.gbId)) {
                    index = i
                }
            }
            mPopupRoles?.show(vgSwitch, index)
        }

        // Must run before initData, because the roles list and the popup are built from the intent
        // here.
        initPopWindow()
        initData()
    }

    private fun initPopWindow() {
        roles.clear()
        // Reads back the list that callMe put in as a Serializable.
        roles.addAll(intent.getSerializableExtra(KEY_MY_ROLES) as MutableList<RoleInfo>)
        val roleTitles = Array<String>(roles.size, { i -> "    【" + roles[i].serverName + "】" + roles[i].playerName })
        // Caps the popup at 6 visible rows. For example, 8 roles give a height of 6 × (item height
        // + line width), and the remaining rows scroll.
        val rolesComboHeight = if (roles.size > 6) 6 else roles.size
        val h = (resources.getDimensionPixelSize(R.dimen.role_popup_roles_item_height)
                + resources.getDimensionPixelSize(R.dimen.main_sub_head_line_width)) * rolesComboHeight
        mPopupRoles = CommonPopupListView(this, roleTitles, SystemContext.getInstance().systemMetric.widthPixels, h,
                resources.getDimensionPixelSize(R.dimen.role_popup_roles_item_height), Color.BLACK, resources.getColor(R.color.common_gold_color), Color.WHITE, resources.getColor(R.color.role_margin_color),
                resources.getDimensionPixelSize(R.dimen.role_popup_role_textsize), Gravity.START or Gravity.CENTER_VERTICAL,
                object : CommonPopupListView.OnPopItemSelectListener {
                    override fun onPopItemSelect(position: Int) {
                        // The chosen role becomes the new left side and the right role is kept.
                        // Picking the role that is already on the left does nothing.
                        val newSelectedGbid = roles[position].gbId
                        if (!TextUtils.equals(newSelectedGbid, leftRoleInfo.gbId)) {
                            SystemContext.getInstance().trackEvent("roleequip_vs")
                            fillData(newSelectedGbid, rightRoleInfo.gbId)
                        }
                    }
                }
        )
    }

    /**
     * Resets the selection so no slot shows a border, and redraws every row.
     */
    internal fun clearSelected() {
        selectItem.isLeft = false
        selectItem.part = PART_INVALID
        adapter.notifyDataSetChanged()
    }


    private fun initData() {
        val gbid1 = intent.getStringExtra(KEY_CURRENT_MY_GBID)
        val gbid2 = intent.getStringExtra(KEY_OTHER_GBID)
        val originData = intent.getStringExtra(KEY_ORIGIN_DATA)
        // Without shared data, both gbIds go through fillData and its non-empty check. With shared
        // data, the gbIds are set directly and the comparison is loaded from that data.
        if (TextUtils.isEmpty(originData)) {
            fillData(gbid1, gbid2)
        } else {
            leftRoleInfo.gbId = gbid1
            rightRoleInfo.gbId = gbid2
            GetCompareEquipmentsAsyncTask(gbid1, gbid2, originData)
                    .executeOnExecutor(SystemContext.getInstance().executor)
        }
    }

    private fun fillRoleInfo() {
        val leftAvatar = leftRoleInfo.headSnapshot
        val rightAvatar = rightRoleInfo.headSnapshot
        println("leftAvatar ${leftRoleInfo.playerName}$leftAvatar, rightAvatar${rightRoleInfo.playerName}$rightAvatar")
        // Loads the avatar as a circle and falls back to the default avatar of the role's school.
        GlideImageLoader.getInstance().displayCircle(this, leftAvatar, ivLeftAvatar,
                Constants.getSchoolDefaultAvatarId(leftRoleInfo.school), true)
        tvLeftNickname.text = leftRoleInfo.playerName
        tvLeftVocation.text = leftRoleInfo.schoolName
        tvLeftLevel.text = leftRoleInfo.lv.toString()
        GlideImageLoader.getInstance().displayCircle(this, rightAvatar, ivRightAvatar,
                Constants.getSchoolDefaultAvatarId(rightRoleInfo.school), true)
        tvRightNickname.text = rightRoleInfo.playerName
        tvRightVocation.text = rightRoleInfo.schoolName
        tvRightLevel.text = rightRoleInfo.lv.toString()
        // The "vs." title is shown only when both player names are present.
        if (!TextUtils.isEmpty(leftRoleInfo.playerName) && !TextUtils.isEmpty(rightRoleInfo.playerName)) {
            tvVsTitle.visibility = View.VISIBLE
            tvVsTitle.text = leftRoleInfo.playerName + " vs. " + rightRoleInfo.playerName
        } else {
            tvVsTitle.visibility = View.GONE
        }
    }


    private fun fillData(gbid1: String, gbid2: String) {
        // Hides any open detail overlay, since it belongs to the old pair of roles.
        if (viewEquipDetail.visibility == View.VISIBLE) {
            viewEquipDetail.visibility = View.GONE
        }
        // If either gbId is empty, nothing is loaded and the current data stays.
        if (!TextUtils.isEmpty(gbid1) && !TextUtils.isEmpty(gbid2)) {
            leftRoleInfo.gbId = gbid1
            rightRoleInfo.gbId = gbid2
            GetCompareEquipmentsAsyncTask(gbid1, gbid2)
                    .executeOnExecutor(SystemContext.getInstance().executor)
        }
    }

    override fun getStatusBarColor(): Int {
        return Color.parseColor("#32363c")
    }

    private fun getHeaderRatio(value: Int): Float {
        // Returns 0 until rlTitle has been laid out or when scrollY is negative. For example, with
        // rlInfo 400 px tall, scrollY 100 gives 0.25 and scrollY 500 gives 1.
        if (rlTitle.height != 0 && value >= 0) {
            if (value > rlInfo.height) {
                return 1f
            }
            return value.toFloat() / rlInfo.getHeight()
        }
        return 0F
    }

    override fun onPause() {
        super.onPause()
        // Drops pending detail and popup messages, so none of them is handled after the pause.
        handler.removeMessages(MSG_WHAT_GET_EQUIPMENT_DETAIL)
        handler.removeMessages(MSG_WHAT_POP_ATTR)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun getInfoBitmap(): Bitmap? {
        var resultBitmap: Bitmap? = null
        try {
            rlInfo.isDrawingCacheEnabled = true
            // Destroys the old drawing cache first, so the bitmap read next shows the current
            // header.
            rlInfo.destroyDrawingCache()//销毁后再拿到的缓存才是新的
            val bitmap = rlInfo.drawingCache

            //顶 底边
            val topBottomPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20F, resources.displayMetrics).toInt()
            // The output is the header height plus 20 dp above and below. For example, a 600 px
            // header with 60 px padding gives 720 px.
            var backgroundBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height + topBottomPadding * 2, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(backgroundBitmap)
            var backgroundPaint = Paint()
            var bitmapBackground = BitmapFactory.decodeResource(resources, R.drawable.role_bg)
            // The background is scaled into the rect from the top edge down to height + padding.
            // That is also where the header content ends, since it is drawn starting at y =
            // padding.
            val backgroundRect = RectF(0F, 0F, bitmap.getWidth().toFloat(), (bitmap.getHeight() + topBottomPadding).toFloat())
            canvas.drawBitmap(bitmapBackground, null, backgroundRect, backgroundPaint)
            //中间
            canvas.drawBitmap(bitmap, 0F, topBottomPadding.toFloat(), backgroundPaint)

            resultBitmap = backgroundBitmap
        } catch (e: Exception) {
            e.printStackTrace()
            Crashlytics.logException(e)
        }
        return resultBitmap
    }


    internal fun popDetailWindow(equipInfo: EquipInfo?) {
        // Showing the panel is posted to the handler rather than done directly, so it also runs on
        // the main thread when the call comes from a task callback.
        val msg = Message.obtain()
        msg.what = MSG_WHAT_POP_ATTR
        msg.obj = equipInfo
        handler.sendMessage(msg)
    }

    internal fun share(shareId: Int) {
        val currentGbid = leftRoleInfo.gbId
        val otherGbid = rightRoleInfo.gbId
        // The link carries both gbIds, with the left role as myGbId and the right role as
        // targetGbId.
        val callRoleUrl = "?myGbId=${currentGbid}&targetGbId=${otherGbid}"
        val url = "https://share.example/app/equipCompare/index" + callRoleUrl
        val title = "我与【${rightRoleInfo.playerName}】的装备对比"
        val desc = "交流天谕出装心得，就来天谕官方APP~"
        val bm = getInfoBitmap()
        // Share ids 1 and 3 get their own text layout. Every other id uses the shared title and
        // description.
        when (shareId) {
            1 -> {
                val s = "#天谕#  【${leftRoleInfo.playerName}】与【${rightRoleInfo.playerName}】的装备对比" +
                        "\n交流天谕出装心得，就来#天谕官方APP#~"
                viewShare.shareWebpage(this, shareId, "", s, url, currentGbid, Gravity.CENTER, bm)
            }
            3 -> {
                val s = "我与【${rightRoleInfo.playerName}】的装备对比，交流天谕出装心得，就来天谕官方APP~"
                viewShare.shareWebpage(this, shareId, s, "", url, currentGbid, Gravity.CENTER, bm)
            }
            else -> {
                viewShare.shareWebpage(this, shareId, title, desc, url, currentGbid, Gravity.CENTER, bm)
            }
        }
    }

    internal fun showEquipDetails(equipInfo: EquipInfo, isLeft: Boolean) {
        val msg = Message.obtain()
        msg.what = MSG_WHAT_GET_EQUIPMENT_DETAIL
        msg.obj = equipInfo
        // Encodes the side as 0 for left or 1 for right. The handler reads it back to choose the
        // gbId.
        msg.arg1 = if (isLeft) 0 else 1
        handler.sendMessage(msg)
    }

    inner class GetEquipmentDetailAsyncTask(val gbid: String, val equipInfo: EquipInfo, val isSilent: Boolean = false) : AsyncTask<Void, Void, Map<String, EquipInfo>?>() {
        override fun doInBackground(vararg params: Void?): Map<String, EquipInfo>? {
            // Requests details for a single uuId. The result maps uuId to EquipInfo, and null
            // means the request failed.
            return RoleService.getInstance().getEquipDetails(gbid, mutableListOf<String>(equipInfo.uuId))
        }

        override fun onPostExecute(result: Map<String, EquipInfo>?) {
            super.onPostExecute(result)
            if (!ContextUtils.isFinishing(this@EquipCompareActivity)) {
                // On failure the selection is cleared. A toast follows only when the request is
                // not silent, and it tells an offline state apart from a server error.
                if (result == null) {
                    clearSelected()
                    if (!isSilent) {
                        if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                            ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network), Gravity.CENTER, 0)
                        } else {
                            ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.role_getinfo_error), Gravity.CENTER, 0)
                        }
                    }
                } else {
                    // An entry whose key matches the requested uuId is copied into the object and
                    // written to the cache, and the panel pops unless silent. Any other entry
                    // clears the selection.
                    result?.entries?.forEach {
                        if (TextUtils.equals(equipInfo.uuId, it.key)) {
                            equipInfo.clone(it.value)
                            updateCache(equipInfo)
                            if (!isSilent) {
                                popDetailWindow(equipInfo)
                            }
                        } else {
                            clearSelected()
                            if (!isSilent) {
                                ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.role_getinfo_error), Gravity.CENTER, 0)
                            }
                        }
                    }
                }
            }
        }

    }

    inner class GetCompareEquipmentsAsyncTask(val gbid1: String, val gbid2: String, val originData: String? = null)
        : AsyncTask<Void, Void, TwoTuple<Int?, String?>>() {
        /**
         * Local status codes. A server code is passed through unchanged when it differs from
         * these.
         */
        private val CODE_SUCCESS = 0
        private val CODE_NET_ERROR = -2
        private var compareResult: Map<RoleInfo, List<RolePreviewItem>>? = null

        override fun doInBackground(vararg params: Void?): TwoTuple<Int?, String?> {
            //获取人物数据
            val compareDetails =
                    if (TextUtils.isEmpty(originData)) {
                        RoleService.getCompareDetails(gbid1, gbid2)
                    } else {
                        RoleService.getCompareDetails(originData)
                    }
            val squares = compareDetails?.first as Map<RoleInfo, List<RolePreviewItem>>?
            val roleResult = compareDetails?.second as HttpResult?
            return if (squares == null || squares.isEmpty()) {
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                    Tuple.tuple(CODE_NET_ERROR, roleResult?.resReason)
                } else {
                    Tuple.tuple(roleResult?.resCode, roleResult?.resReason)
                }
            } else {
                // The result is kept here, and onPostExecute fills the shared arrays and role infos
                // on the main thread before it redraws the list.
                compareResult = squares
                Tuple.tuple(CODE_SUCCESS, roleResult?.resReason)
            }
        }

        /**
         * Called on the main thread from onPostExecute. Each map entry is matched to a side by
         * gbId, so an entry with the same gbId as both sides fills both sides.
         */
        fun processRoleInfo(result: Map<RoleInfo, List<RolePreviewItem>>?) {
            if (result != null) {
                if (!ContextUtils.isFinishing(this@EquipCompareActivity)) {
                    result.entries.forEach {

                        val equipList = it.value
                        if (TextUtils.equals(it.key.gbId, leftRoleInfo.gbId)) {
                            leftRoleInfo.cloneFrom(it.key)
                            processEquips(equipList, leftEquipments)
                        }
                        if (TextUtils.equals(it.key.gbId, rightRoleInfo.gbId)) {
                            rightRoleInfo.cloneFrom(it.key)
                            processEquips(equipList, rightEquipments)
                        }
                    }
                }

            }
        }

        /**
         * 处理概览数据
         */
        private fun processEquips(equips: List<RolePreviewItem>, localEquips: Array<EquipInfo>) {
            // Server items are matched to slots by part code. An item whose part is not one of the
            // 14 codes is dropped, and a slot with no matching item is left empty.
            localEquips.indices.forEach { localEquips[it] = getInitializationEquipment(it) }
            // Nested loop over items and slots. If two items share a part, the later one
            // overwrites the earlier. For example, an item with part 23 lands in slot index 6.
            equips.forEach { item ->
                localEquips.forEach { info ->
                    if (info.part == item.part) {
                        info.uuId = item.uuid
                        info.equipImgUrl = item.url
                        info.qualityColor = item.qualityColor
                        // Score is stored as text and parsed back by getEquipScore when the row is
                        // drawn.
                        info.score = item.score.toString()
                    }
                }
            }
        }

        override fun onPostExecute(result: TwoTuple<Int?, String?>?) {
            super.onPostExecute(result)
            if (!ContextUtils.isFinishing(this@EquipCompareActivity)) {
                // Code 40020 shows a one-button dialog that closes the activity when pressed.
                if (result?.first ?: -1 == 40020) {
                    DialogUtils.showSingleChoiceDialog(this@EquipCompareActivity, "咦，目标角色不存在哦！", "确定", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            finish()
                        }
                    })
                } else if (result?.first ?: -1 == CODE_SUCCESS) {
                    // The order matters: the arrays and role infos are filled first, then the
                    // header, then the scroll back to the top and the list redraw.
                    processRoleInfo(compareResult)
                    fillRoleInfo()

                    nestView.smoothScrollTo(0, 0)
                    adapter.notifyDataSetChanged()
                } else if (result?.first ?: -1 == CODE_NET_ERROR) {
                    ToastUtil.showToast(SystemContext.getInstance().context.getString(R.string.error_network))
                } else if (!TextUtils.isEmpty(result?.second)) {
                    ToastUtil.showToast(result?.second)
                }
            }
        }
    }

    /**
     * Identifies the selected slot by part code and side. A row shows a border only when both
     * match.
     */
    data class SelectEquip(var part: Int, var isLeft: Boolean)

    inner class EquipmentAdapter(val left: Array<EquipInfo>, val right: Array<EquipInfo>) : RecyclerView.Adapter<EquipmentHolder>() {

        override fun onBindViewHolder(holder: EquipmentHolder?, position: Int) {
            // Row i pairs left[i] with right[i], and the row count comes from the left array.
            holder?.fillView(left[position], right[position])
        }

        override fun getItemCount(): Int {
            return left.size
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): EquipmentHolder {
            return EquipmentHolder(LayoutInflater.from(parent!!.context).inflate(R.layout.list_item_equipment, parent, false))
        }
    }

    inner class EquipmentHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun fillView(left: EquipInfo, right: EquipInfo) {
            // The top divider is shown only on the first row. The bottom divider and its
            // placeholder are shown only on the last row.
            if (adapterPosition != 0) {
                itemView.findViewById<View>(R.id.divideTop).visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.divideTop).visibility = View.VISIBLE
            }
            if (adapter.itemCount - 1 == adapterPosition) {
                itemView.findViewById<View>(R.id.divideBottom).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.divideBottomPlaceHolder).visibility = View.VISIBLE
            } else {
                itemView.findViewById<View>(R.id.divideBottom).visibility = View.GONE
                itemView.findViewById<View>(R.id.divideBottomPlaceHolder).visibility = View.GONE
            }
            // The bar uses the left slot's part name, because both arrays name row i the same way.
            itemView.findViewById<CompareBar>(R.id.comparBar).setDescription(left.partName, getEquipScore(left.score), getEquipScore(right.score))

            val vgLeft = itemView.findViewById<View>(R.id.rlLeft)
            displayEquipment(left, vgLeft, true)

            val vgRight = itemView.findViewById<View>(R.id.rlRight)
            displayEquipment(right, vgRight, false)

            itemView.findViewById<View>(R.id.rlLeft).setOnClickListener {
                // The tap is ignored if this left slot is already selected or holds no item (empty
                // uuId).
                if (!selectItem.isLeft || selectItem.part != left.part) {
                    if (!TextUtils.isEmpty(left.uuId)) {
                        selectItem.isLeft = true
                        selectItem.part = left.part
                        showEquipDetails(left, true)
                        this@EquipCompareActivity.adapter.notifyDataSetChanged()
                    }
                }
            }

            itemView.findViewById<View>(R.id.rlRight).setOnClickListener {
                // Mirrors the left handler: ignored if this right slot is already selected or
                // empty.
                if (selectItem.isLeft || selectItem.part != right.part) {
                    if (!TextUtils.isEmpty(right.uuId)) {
                        selectItem.isLeft = false
                        selectItem.part = right.part
                        showEquipDetails(right, false)
                        this@EquipCompareActivity.adapter.notifyDataSetChanged()
                    }
                }
            }

        }

        private fun displayEquipment(equipInfo: EquipInfo?, viewArea: View, isLeft: Boolean) {
            // The part name is always set. It is visible only while the slot is empty.
            viewArea.findViewById<TextView>(R.id.tvName).text = equipInfo?.partName
            //若装备id不为空 显示装备图片及背景
            if (!TextUtils.isEmpty(equipInfo?.uuId)) {
                //显示装备图片
                if (!StringUtil.isBlank(equipInfo?.equipImgUrl)) {
                    // The image is shown only when the URL is not blank. Otherwise the quality
                    // background is shown alone.
                    GlideImageLoader.getInstance().display(itemView.context, equipInfo?.equipImgUrl, viewArea.findViewById(R.id.ivEquip), R.drawable.equip_default, true)
                    viewArea.findViewById<ImageView>(R.id.ivEquip).visibility = View.VISIBLE
                } else {
                    viewArea.findViewById<ImageView>(R.id.ivEquip).visibility = View.GONE
                }
                //显示装备背景
                viewArea.findViewById<ImageView>(R.id.ivNormal).setBackgroundColor(Constants.getQualityColorBack(equipInfo?.qualityColor))
                //有装备时隐藏名称区域
                viewArea.findViewById<LinearLayout>(R.id.vgNameArea).visibility = View.INVISIBLE
            } else {
                // Empty slot: default background, name area shown and image hidden.
                viewArea.findViewById<ImageView>(R.id.ivNormal).setBackgroundColor(resources.getColor(R.color.role_equip_default_back_color))
                //无装备时显示名称区域，隐藏装备图片
                viewArea.findViewById<LinearLayout>(R.id.vgNameArea).visibility = View.VISIBLE
                viewArea.findViewById<ImageView>(R.id.ivEquip).visibility = View.INVISIBLE
            }


            //是否选择装备  选中边框
            if (selectItem.isLeft == isLeft && selectItem.part == equipInfo?.part) {
                viewArea.findViewById<ImageView>(R.id.ivSelect).visibility = View.VISIBLE
            } else {
                viewArea.findViewById<ImageView>(R.id.ivSelect).visibility = View.GONE
            }
        }

        /**
         * 得到装备的分值
         */
        private fun getEquipScore(score: String?): Int {
            // Null or empty gives 0. Otherwise the text is parsed as a base-10 Int.
            return if (score == null || TextUtils.isEmpty(score)) 0 else Integer.parseInt(score)
        }
    }

    companion object {

        private val KEY_MY_ROLES = "key_roles"
        private val KEY_CURRENT_MY_GBID = "key_current_my_gbid"
        private val KEY_OTHER_GBID = "key_other_gbid"
        private val KEY_ORIGIN_DATA = "key_origin_data"

        @JvmStatic
        fun callMe(context: Context, roles: MutableList<RoleInfo>, currentGbid: String?, otherGbId: String?) {
            val intent = Intent(context, EquipCompareActivity::class.java)
            // NEW_TASK lets the activity start from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The roles list travels as a Serializable extra and is cast back in initPopWindow.
            intent.putExtra(KEY_MY_ROLES, roles as Serializable)
            intent.putExtra(KEY_CURRENT_MY_GBID, currentGbid)
            intent.putExtra(KEY_OTHER_GBID, otherGbId)
            context.startActivity(intent)
        }

        /**
         * 用途：额外传递分享过来的参数
         */
        @JvmStatic
        fun callMe(context: Context, roles: MutableList<RoleInfo>, currentGbid: String, otherGbId: String, originData: String?) {
            // Same as the other overload, plus shared data. When that data is non-empty, initData
            // loads the comparison from it instead of from the two gbIds.
            val intent = Intent(context, EquipCompareActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(KEY_MY_ROLES, roles as Serializable)
            intent.putExtra(KEY_CURRENT_MY_GBID, currentGbid)
            intent.putExtra(KEY_OTHER_GBID, otherGbId)
            intent.putExtra(KEY_ORIGIN_DATA, originData)
            context.startActivity(intent)
        }
    }



    /**
     * 得到一个初始化的装备
     */
    private fun getInitializationEquipment(index: Int): EquipInfo {
        val temp = EquipInfo()
        // Maps a row index to a part code and name. Row order is not part order: index 1 holds
        // part 6, and index 6 holds part 23. The pairs 7/8 and 21/22 share a name but are separate
        // slots. An index outside 0..13 leaves the EquipInfo as constructed.
        when (index) {
            0 -> {
                temp.part = 0
                temp.partName = "头盔"
            }
            1 -> {
                temp.part = 6
                temp.partName = "项链"
            }
            2 -> {
                temp.part = 1
                temp.partName = "胸甲"
            }
            3 -> {
                temp.part = 5
                temp.partName = "徽章"
            }
            4 -> {
                temp.part = 4
                temp.partName = "腿甲"
            }
            5 -> {
                temp.part = 3
                temp.partName = "护手"
            }
            6 -> {
                temp.part = 23
                temp.partName = "护身符"
            }
            7 -> {
                temp.part = 2
                temp.partName = "靴子"
            }
            8 -> {
                temp.part = 7
                temp.partName = "戒指"
            }
            9 -> {
                temp.part = 8
                temp.partName = "戒指"
            }
            10 -> {
                temp.part = 21
                temp.partName = "耳环"
            }
            11 -> {
                temp.part = 22
                temp.partName = "耳环"
            }
            12 -> {
                temp.part = 9
                temp.partName = "主手武器"
            }
            13 -> {
                temp.part = 10
                temp.partName = "副手武器"
            }
        }
        return temp
    }

    private fun updateCache(equipInfo: EquipInfo?) {
        //是否存在缓存中
        var isExist = false
        equipInfo?.let {
            // Every cached entry with the same uuId is overwritten. The item is added only when no
            // entry matches.
            equipsCache?.forEach {
                if (TextUtils.equals(it.uuId, equipInfo.uuId)) {
                    it.clone(equipInfo)
                    isExist = true
                }
            }
            if (!isExist) {
                equipsCache?.add(equipInfo)
            }
            // Writes the whole list back under the same tag, so the next launch starts with these
            // details.
            SystemContext.getInstance().configCache.put(TAG_EQUIPMENT_EQUIP_ACTIVITY, equipsCache as Serializable)
        }
    }

}
