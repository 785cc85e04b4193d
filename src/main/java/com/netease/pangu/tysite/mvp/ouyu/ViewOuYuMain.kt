/*
 * Shows a location-based player list screen and forwards every user action to an OuYuPresenter
 * created with this view as its OuYuContract.View. Two filters, gender and server, are kept in
 * mCurrentSelectTypeSex and mCurrentSelectTypeServer. Header tabs open a sliding select panel, and
 * picking a label updates a filter and asks the presenter to refresh. The presenter then calls
 * back one show*View method, which switches which child containers are visible, or showcase, which
 * swaps in a new list for the RecyclerView adapter and takes the filters the presenter reports.
 * Most callbacks return early when ContextUtils reports the host context as finishing, so late
 * results leave the views alone.
 */
package com.netease.pangu.tysite.mvp.ouyu

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.global.GlideImageLoader
import com.netease.pangu.tysite.mvp.BaseViewHolder
import com.netease.pangu.tysite.mvp.ouyu.OuYuContract.Companion.SELECT_TYPE_SERVER_ALL
import com.netease.pangu.tysite.mvp.ouyu.OuYuContract.Companion.SELECT_TYPE_SERVER_SELF
import com.netease.pangu.tysite.mvp.ouyu.OuYuContract.Companion.SELECT_TYPE_SEX_ALL
import com.netease.pangu.tysite.mvp.ouyu.OuYuContract.Companion.SELECT_TYPE_SEX_FEMALE
import com.netease.pangu.tysite.mvp.ouyu.OuYuContract.Companion.SELECT_TYPE_SEX_MALE
import com.netease.pangu.tysite.po.OuyuDataItem
import com.netease.pangu.tysite.service.tasks.GetAndShowPersonPageAsyncTask
import com.netease.pangu.tysite.utils.ContextUtils
import com.netease.pangu.tysite.utils.DialogUtils
import com.netease.pangu.tysite.utils.LogUtil
import com.netease.pangu.tysite.utils.StringUtil
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.utils.UIUtil

import kotlinx.android.synthetic.main.view_ouyu_main.view.*

class ViewOuYuMain : RelativeLayout, OuYuContract.View {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    val TAG = "ViewOuYuMain"
    private var mCurrentSelectTypeSex = SELECT_TYPE_SEX_ALL
    private var mCurrentSelectTypeServer = SELECT_TYPE_SERVER_ALL
    private var ouyuItems: List<OuyuDataItem>? = mutableListOf()
    private val adapter: OuYuAdapter = OuYuAdapter()
    // The presenter is built while this view is still being constructed and gets this instance as
    // its view.
    private var presenter: OuYuContract.Presenter = OuYuPresenter(context, this)
    // Pull-to-refresh keeps both current filters, so only the data reloads; refreshComplete later
    // turns the spinner off.
    val onRefreshListener = object : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            swipe_layout.isRefreshing = true
            presenter.refresh(mCurrentSelectTypeSex, mCurrentSelectTypeServer)
        }
    }
    // Shared by all five filter labels, which init tags with the SELECT_TYPE constants. The tag
    // decides which filter changes; a tag matching none still redraws the tabs and refreshes with
    // the filters unchanged. The panel is closed first in every branch.
    val onSelectedListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            hideSelectArea()
            when (view.tag) {
                SELECT_TYPE_SEX_ALL,SELECT_TYPE_SEX_MALE,SELECT_TYPE_SEX_FEMALE -> {
                    // The cast is safe here because this branch is only reached when the tag
                    // equals one of the Int constants.
                    mCurrentSelectTypeSex = view.tag as Int
                    refreshCoverAndHeadTab()
                    swipe_layout.isRefreshing = true
                    presenter.refresh(mCurrentSelectTypeSex, mCurrentSelectTypeServer)
                }
                SELECT_TYPE_SERVER_ALL,SELECT_TYPE_SERVER_SELF -> {
                    mCurrentSelectTypeServer = view.tag as Int
                    refreshCoverAndHeadTab()
                    swipe_layout.isRefreshing = true
                    presenter.refresh(mCurrentSelectTypeSex, mCurrentSelectTypeServer)
                }
                else -> {
                    refreshCoverAndHeadTab()
                    swipe_layout.isRefreshing = true
                    presenter.refresh(mCurrentSelectTypeSex, mCurrentSelectTypeServer)
                }
            }
        }
    }
    // Asks for confirmation first; only the OK button calls presenter.clearLocation, and cancel
    // has no listener.
    val onClearLocationClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            DialogUtils.showChoiceDialog(
                    context,
                    false,
                    "",
                    context.getString(R.string.ouyu_clear_location),
                    context.getString(R.string.btn_cancel),
                    context.getString(R.string.btn_ok),
                    null,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface?, i: Int) {
                            presenter.clearLocation(context)
                        }
                    }
            )
        }
    }
    // The covers are drawn over the header tabs while a panel is open, so tapping them closes the
    // panel.
    val onHeadCoverClick = object : View.OnClickListener {
        override fun onClick(view: View) {
            hideSelectArea()
        }
    }
    val onHeadTabClick = object : View.OnClickListener {
        override fun onClick(view: View) {
            // vg_type_1 opens the gender panel; any other tab opens the server panel.
            showSelectArea(view.id == R.id.vg_type_1)
        }
    }
    val onYeChaClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            presenter.onYeChaAction()
        }
    }
    val onRefreshClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // This restarts the whole presenter flow rather than refreshing with the current
            // filters.
            presenter.start()
        }
    }
    // Starting always resets both filters to "all" and closes a panel that is still open, so the
    // first load is never filtered.
    val onStartClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            if (iv_shadow.visibility == View.VISIBLE) {
                hideSelectArea()
            }
            mCurrentSelectTypeSex = SELECT_TYPE_SEX_ALL
            mCurrentSelectTypeServer = SELECT_TYPE_SERVER_ALL
            refreshCoverAndHeadTab()
            presenter.startOuYu(mCurrentSelectTypeSex, mCurrentSelectTypeServer)
        }
    }
    val onSetLocationClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            try {
                // Opens the system location settings screen by its intent action string.
                val i = Intent("android.settings.LOCATION_SOURCE_SETTINGS")
                context.startActivity(i)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    init {
        LogUtil.d(TAG, "view ouyu initialized context:" + this.context)
        // Inflation must come first, because every synthetic view property below reads the views
        // this adds under this layout.
        LayoutInflater.from(context).inflate(R.layout.view_ouyu_main, this, true)
        val yechaVg = vg_yecha
        val params = yechaVg?.layoutParams
        // For example, a screen 1080 pixels wide gives a banner height of 240 pixels. The banner
        // keeps its layout height when it has no layout params.
        val width = SystemContext.getInstance().systemMetric.widthPixels
        // banner height is 2/9 of the screen width
        params?.height = (width * (2.0 / 9.0)).toInt()
        view_ouyu_before_start.init()
        // These tags are what onSelectedListener and its when branches read, so each label must
        // carry its own constant.
        tv_label_sex_all.tag = SELECT_TYPE_SEX_ALL
        tv_label_sex_male.tag = SELECT_TYPE_SEX_MALE
        tv_label_sex_female.tag = SELECT_TYPE_SEX_FEMALE
        tv_label_server_all.tag = SELECT_TYPE_SERVER_ALL
        tv_label_server_self.tag = SELECT_TYPE_SERVER_SELF
        tv_label_sex_all.setOnClickListener(onSelectedListener)
        tv_label_sex_male.setOnClickListener(onSelectedListener)
        tv_label_sex_female.setOnClickListener(onSelectedListener)
        tv_label_server_all.setOnClickListener(onSelectedListener)
        tv_label_server_self.setOnClickListener(onSelectedListener)
        iv_clear_location.setOnClickListener(onClearLocationClickListener)
        vg_type_1.setOnClickListener(onHeadTabClick)
        vg_type_2.setOnClickListener(onHeadTabClick)
        vg_type_cover_1.setOnClickListener(onHeadCoverClick)
        vg_type_cover_2.setOnClickListener(onHeadCoverClick)
        btn_refresh.setOnClickListener(onRefreshClickListener)
        btn_setting.setOnClickListener(onSetLocationClickListener)
        vg_yecha.setOnClickListener(onYeChaClickListener)
        rcv_list.layoutManager = LinearLayoutManager(context)
        rcv_list.adapter = adapter
        swipe_layout.setOnRefreshListener(onRefreshListener)
        // Tapping the dimmed shadow outside the panel closes it.
        iv_shadow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                hideSelectArea()
            }

        })
        // The underline tag makes the retry text look like a link.
        tv_click_retry.text = Html.fromHtml("<u>" + context.getString(R.string.ouyu_click_retry) + "</u>")
        tv_click_retry.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                presenter.start()
            }
        })
        // The covers start hidden and appear only while a select panel is open.
        vg_type_cover_1.visibility = View.INVISIBLE
        vg_type_cover_2.visibility = View.INVISIBLE
        view_ouyu_before_start.findViewById<ImageView>(R.id.iv_start_ouyu).setOnClickListener(onStartClickListener)
        // Sets the initial tab labels for the default "all" filters.
        refreshCoverAndHeadTab()
    }

    // Reads the outer ouyuItems field directly, so showcase must call notifyDataSetChanged after
    // replacing it.
    private inner class OuYuAdapter : RecyclerView.Adapter<OuYuViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OuYuViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_ouyu_list_item, parent, false)
            return OuYuViewHolder(view)
        }

        override fun getItemCount(): Int {
            // A null list shows as an empty list.
            return ouyuItems?.size ?: 0
        }

        override fun onBindViewHolder(holder: OuYuViewHolder?, position: Int) {
            // Positions outside the current list are skipped, leaving a holder as it was instead
            // of throwing.
            if (ouyuItems != null && ouyuItems?.size ?: 0 > position) {
                if (ouyuItems?.isNotEmpty() ?: false) {
                    holder?.fillView(ouyuItems?.get(position), position)
                }
            }
        }
    }

    internal inner class OuYuViewHolder constructor(itemView: View) : BaseViewHolder<OuyuDataItem>(itemView) {
        init {
            // Forces full-width rows, whatever layout params the inflated item had.
            itemView.layoutParams = RecyclerView.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        }

        override fun fillView(t: OuyuDataItem?, position: Int) {
            // A null item leaves the row as it was.
            t?.let {
                itemView?.setOnClickListener({
                    // Tapping a row opens that player's page by its gbId on the shared executor.
                    GetAndShowPersonPageAsyncTask(itemView.context, "", 0, "", t.gbId).executeOnExecutor(SystemContext.getInstance().executor)
                })
                // The avatar URL is run through StringUtil.getNosUrlWidthQuality with 50 and shown
                // with rounded corners, falling back to the default round avatar.
                GlideImageLoader.getInstance().displayRoundCorner(
                        itemView.context,
                        StringUtil.getNosUrlWidthQuality(t.appAvatarUrl, 50),
                        itemView.findViewById(R.id.iv_avatar),
                        R.drawable.avatar_default_round_corner, true)
                itemView.findViewById<TextView>(R.id.tv_name_app).text = t.appNickName
                UIUtil.setGenderImageView(itemView.findViewById(R.id.iv_sex), t.appSex)
                // The same-server badge shows only when the item is on the same server and the
                // server filter is "all"; under any other filter it is hidden. Every branch sets
                // visibility, because recycled rows keep what the last item set.
                if (t.isSameGameServer) {
                    if (mCurrentSelectTypeServer == SELECT_TYPE_SERVER_ALL) {
                        itemView.findViewById<ImageView>(R.id.iv_same_server).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<ImageView>(R.id.iv_same_server).visibility = View.GONE
                    }
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_same_server).visibility = View.GONE
                }
                if (t.hasCardStudent()) {
                    itemView.findViewById<ImageView>(R.id.iv_card_student).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_card_student).visibility = View.GONE
                }
                itemView.findViewById<TextView>(R.id.tv_name_game).text = t.gameNickName
                itemView.findViewById<TextView>(R.id.tv_server).text = t.serverName
                itemView.findViewById<TextView>(R.id.tv_school).text = t.schoolName
                // The distance text is prefixed with two spaces.
                itemView.findViewById<TextView>(R.id.tv_distance).text = "  " + t.distance
            }
        }

    }

    // sexOrServer true opens the gender panel, false the server panel. All labels are deselected
    // first, then only the ones matching the current filters are marked, so the panel always
    // reflects state. An unknown filter value leaves that group with no selection.
    private fun showSelectArea(sexOrServer: Boolean) {
        tv_label_sex_all.isSelected = false
        tv_label_sex_male.isSelected = false
        tv_label_sex_female.isSelected = false
        tv_label_server_all.isSelected = false
        tv_label_server_self.isSelected = false
        when (mCurrentSelectTypeSex) {
            SELECT_TYPE_SEX_ALL -> tv_label_sex_all.isSelected = true
            SELECT_TYPE_SEX_MALE -> tv_label_sex_male.isSelected = true
            SELECT_TYPE_SEX_FEMALE -> tv_label_sex_female.isSelected = true
        }
        when (mCurrentSelectTypeServer) {
            SELECT_TYPE_SERVER_ALL -> tv_label_server_all.isSelected = true
            SELECT_TYPE_SERVER_SELF -> tv_label_server_self.isSelected = true
        }
        val vg: ViewGroup
        if (sexOrServer) {
            vg_sex_select_area.visibility = View.VISIBLE
            vg_server_select_area.visibility = View.INVISIBLE
            // The cover over the tab that opened the panel is shown, and the other one hidden.
            vg_type_cover_1.visibility = View.VISIBLE
            vg_type_cover_2.visibility = View.INVISIBLE
            vg = vg_sex_select_area
        } else {
            vg_sex_select_area.visibility = View.INVISIBLE
            vg_server_select_area.visibility = View.VISIBLE
            vg_type_cover_1.visibility = View.INVISIBLE
            vg_type_cover_2.visibility = View.VISIBLE
            vg = vg_server_select_area
        }
        iv_shadow.visibility = View.VISIBLE
        // Slides the panel down from one panel height above its place to its place in 150 ms.
        val tfAnim = TranslateAnimation(0f, 0f, -vg.height.toFloat(), 0f)
        tfAnim.duration = 150
        tfAnim.fillAfter = false
        // fillAfter keeps the shadow at 0.35 alpha after the fade, so the background stays dimmed
        // while the panel is open.
        val alphaAnim = AlphaAnimation(0f, 0.35f)
        alphaAnim.duration = 150
        alphaAnim.fillAfter = true
        vg.startAnimation(tfAnim)
        iv_shadow.startAnimation(alphaAnim)
    }

    // Both covers hide at once, but the panel and shadow stay visible until the slide-up animation
    // ends. When neither panel is visible it returns without animating, so extra calls are
    // harmless.
    private fun hideSelectArea() {
        vg_type_cover_1.visibility = View.INVISIBLE
        vg_type_cover_2.visibility = View.INVISIBLE
        val vg: ViewGroup
        if (vg_sex_select_area.visibility == View.VISIBLE) {
            vg = vg_sex_select_area
        } else if (vg_server_select_area.visibility == View.VISIBLE) {
            vg = vg_server_select_area
        } else {
            return
        }
        // The reverse of the opening slide: from its place up by one panel height.
        val tfAnim = TranslateAnimation(0f, 0f, 0f, -vg.height.toFloat())
        tfAnim.duration = 150
        tfAnim.fillAfter = false
        tfAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            // Visibility only changes here, after the slide, so the panel does not vanish before
            // it moves. The tabs are redrawn once it is gone.
            override fun onAnimationEnd(animation: Animation?) {
                vg_sex_select_area.visibility = View.INVISIBLE
                vg_server_select_area.visibility = View.INVISIBLE
                iv_shadow.visibility = View.INVISIBLE
                refreshCoverAndHeadTab()
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
        // No fillAfter here, so the shadow returns to full alpha when it is next shown.
        val alphaAnim = AlphaAnimation(0.35f, 0f)
        alphaAnim.duration = 150
        alphaAnim.fillAfter = false
        vg.startAnimation(tfAnim)
        iv_shadow.startAnimation(alphaAnim)
    }

    // Copies the current filters into both the header tabs and the covers so they always show the
    // same text. The gender tab is marked selected only for a male or female filter; the server
    // tab is marked selected for both of its values. A value matching no branch leaves text and
    // selection as they were.
    private fun refreshCoverAndHeadTab() {
        when (mCurrentSelectTypeSex) {
            SELECT_TYPE_SEX_ALL -> {
                tv_type_1.text = "性别"
                tv_type_cover_1.text = "性别"
                vg_type_1.isSelected = false
            }
            SELECT_TYPE_SEX_MALE -> {
                tv_type_1.text = "男生"
                tv_type_cover_1.text = "男生"
                vg_type_1.isSelected = true
            }
            SELECT_TYPE_SEX_FEMALE -> {
                tv_type_1.text = "女生"
                tv_type_cover_1.text = "女生"
                vg_type_1.isSelected = true
            }
        }
        when (mCurrentSelectTypeServer) {
            SELECT_TYPE_SERVER_ALL -> {
                tv_type_2.text = "全服"
                tv_type_cover_2.text = "全服"
                vg_type_2.isSelected = true
            }
            SELECT_TYPE_SERVER_SELF -> {
                tv_type_2.text = "只看本服"
                tv_type_cover_2.text = "只看本服"
                vg_type_2.isSelected = true
            }
        }
    }

    // When needLoad is true, loading starts with the current filters. A select panel still open is
    // closed either way.
    override fun checkComplete(needLoad: Boolean) {
        if (ContextUtils.isFinishing(context)) {
            return
        }
        if (needLoad) {
            presenter.startOuYu(mCurrentSelectTypeSex, mCurrentSelectTypeServer)
        }
        if (iv_shadow.visibility == View.VISIBLE) {
            hideSelectArea()
        }
    }

    override fun showUnLoginView() {
        if (ContextUtils.isFinishing(context)) {
            return
        }
        // Status code 1 goes to the before-start view. This method does not change that view's own
        // visibility.
        view_ouyu_before_start.refreshOuyuStatus(1)
        vg_ouyu_detail.visibility = View.GONE
        vg_no_location.visibility = View.GONE
    }

    override fun showNoRolesView() {
        if (ContextUtils.isFinishing(context)) {
            return
        }
        // Status code 2 goes to the before-start view, with the same hiding as showUnLoginView.
        view_ouyu_before_start.refreshOuyuStatus(2)
        vg_ouyu_detail.visibility = View.GONE
        vg_no_location.visibility = View.GONE
    }

    override fun showNoBindRolesView() {
        if (ContextUtils.isFinishing(context)) {
            return
        }
        // Status code 3 goes to the before-start view, with the same hiding as the two methods
        // above.
        view_ouyu_before_start.refreshOuyuStatus(3)
        vg_ouyu_detail.visibility = View.GONE
        vg_no_location.visibility = View.GONE
    }

    // Shows the "nothing found" area in place of the list and hides swipe_layout; showcase makes
    // swipe_layout visible again. With needRetry the message offers the retry link; without it,
    // only the other message string is shown and the link is hidden.
    override fun showEmptyView(needRetry: Boolean) {
        if (ContextUtils.isFinishing(context)) {
            return
        }
        view_ouyu_before_start.visibility = View.GONE
        vg_ouyu_detail.visibility = View.VISIBLE
        vg_ouyu_list.visibility = View.VISIBLE
        view_loading.visibility = View.GONE
        view_load_fail.visibility = View.GONE
        vg_no_location.visibility = View.GONE
        vg_yecha.visibility = View.GONE
        vg_nothing.visibility = View.VISIBLE
        swipe_layout.visibility = View.GONE
        if (needRetry) {
            tv_find_nothing.text = context.getString(R.string.ouyu_find_nothing)
            tv_click_retry.visibility = View.VISIBLE
        } else {
            tv_find_nothing.text = context.getString(R.string.ouyu_find_nothing_switch_label)
            tv_click_retry.visibility = View.GONE
        }


    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    // Shows only the loading view inside the detail area. swipe_layout and the refresh spinner are
    // left as they are.
    override fun showLoadingView() {
        if (ContextUtils.isFinishing(context)) {
            return
        }
        view_ouyu_before_start.visibility = View.GONE
        vg_ouyu_detail.visibility = View.VISIBLE
        vg_ouyu_list.visibility = View.GONE
        view_loading.visibility = View.VISIBLE
        view_load_fail.visibility = View.GONE
        vg_no_location.visibility = View.GONE
        vg_yecha.visibility = View.GONE
        vg_nothing.visibility = View.GONE
    }

    override fun showErrorView() {
        if (ContextUtils.isFinishing(context)) {
            return
        }
        view_ouyu_before_start.visibility = View.GONE
        vg_ouyu_detail.visibility = View.VISIBLE
        vg_ouyu_list.visibility = View.GONE
        view_loading.visibility = View.GONE
        view_load_fail.visibility = View.VISIBLE
        // Raises the failure view above its siblings so it draws on top within its parent.
        view_load_fail.bringToFront()
        vg_no_location.visibility = View.GONE
        vg_yecha.visibility = View.GONE
        vg_nothing.visibility = View.GONE
    }

    override fun showStartView() {
        if (ContextUtils.isFinishing(context)) {
            return
        }
        view_ouyu_before_start.visibility = View.VISIBLE
        vg_ouyu_detail.visibility = View.GONE
        vg_ouyu_list.visibility = View.GONE
        view_loading.visibility = View.GONE
        view_load_fail.visibility = View.GONE
        vg_no_location.visibility = View.GONE
        vg_yecha.visibility = View.GONE
        vg_nothing.visibility = View.GONE
        // Status code 4 goes to the before-start view after it is made visible, unlike the three
        // status methods above.
        view_ouyu_before_start.refreshOuyuStatus(4)
    }

    override fun showNoLocationView() {
        if (ContextUtils.isFinishing(context)) {
            return
        }
        view_ouyu_before_start.visibility = View.GONE
        // INVISIBLE rather than GONE, so the detail area keeps its place in the layout while the
        // no-location view shows.
        vg_ouyu_detail.visibility = View.INVISIBLE
        vg_ouyu_list.visibility = View.GONE
        view_loading.visibility = View.GONE
        view_load_fail.visibility = View.GONE
        vg_no_location.visibility = View.VISIBLE
        vg_yecha.visibility = View.GONE
        vg_nothing.visibility = View.GONE
    }

    // vg_yecha is not touched here; only showYeChaView changes it.
    override fun showcase(ouyuItems: List<OuyuDataItem>?, genderSelectType: Int, serverSelectType: Int, needReset: Boolean) {
        if (ContextUtils.isFinishing(context)) {
            return
        }
        view_ouyu_before_start.visibility = View.GONE
        vg_ouyu_detail.visibility = View.VISIBLE
        vg_ouyu_list.visibility = View.VISIBLE
        view_loading.visibility = View.GONE
        view_load_fail.visibility = View.GONE
        vg_no_location.visibility = View.GONE
        vg_nothing.visibility = View.GONE
        swipe_layout.visibility = View.VISIBLE
        // The list reference itself is kept, not copied; a null list shows as empty.
        this.ouyuItems = ouyuItems
        adapter.notifyDataSetChanged()
        if (needReset) {
            // needReset jumps back to the first row, for example after a filter change. Otherwise
            // the scroll position is kept.
            rcv_list.scrollToPosition(0)
        }
        // The filters are taken from the presenter's reply, so the tabs show the filters the data
        // was loaded with.
        mCurrentSelectTypeServer = serverSelectType
        mCurrentSelectTypeSex = genderSelectType
        refreshCoverAndHeadTab()
    }

    override fun showMessage(msg: String?) {
        if (ContextUtils.isFinishing(context)) {
            return
        }
        ToastUtil.showToast(msg)
    }

    override fun showYuPiaoToast(msg: String) {
        if (ContextUtils.isFinishing(context)) {
            return
        }
        // Shows the message centered, with 0 as the last argument to ToastUtil.showAddYupiaoToast.
        ToastUtil.showAddYupiaoToast(msg, Gravity.CENTER, 0);
    }

    override fun showYeChaView(show: Boolean) {
        if (ContextUtils.isFinishing(context)) {
            return
        }
        vg_yecha.visibility = if (show) View.VISIBLE else View.GONE
    }

    // No finishing check here. The list always scrolls back to the top when a refresh ends.
    override fun refreshComplete() {
        swipe_layout.isRefreshing = false
        rcv_list.scrollToPosition(0)
    }

    override fun destroy() {
        // Stops the presenter; the host calls this when it tears down the view.
        presenter.stop()
    }


    // With force the presenter always restarts; without it, it restarts only when
    // presenter.isNeedRefresh reports true.
    override fun selected(force: Boolean) {
        if (force) {
            presenter.start()
        } else {
            if (presenter.isNeedRefresh()) {
                presenter.start()
            }
        }
    }


}
