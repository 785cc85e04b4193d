/*
 * Declares the view/presenter contract for the OuYu screen. The presenter takes refresh, start,
 * location-clearing and YeCha actions. The view has one display method per screen state, plus
 * showcase, which renders a list of OuyuDataItem with the current gender and server filter codes
 * from the companion.
 */
package com.netease.pangu.tysite.mvp.ouyu

import android.content.Context

import com.netease.pangu.tysite.base.BasePresenter
import com.netease.pangu.tysite.base.BaseView
import com.netease.pangu.tysite.ouyu.model.OuyuDataItem

interface OuYuContract {
    interface View: BaseView {
        fun checkComplete(needLoad: Boolean)
        fun selected(force: Boolean)
        fun refreshComplete()
        fun showStartView()
        fun showUnLoginView()
        fun showNoLocationView()
        fun showYuPiaoToast(msg: String)
        fun showNoBindRolesView()
        fun showNoRolesView()
        fun showEmptyView(needRetry: Boolean)
        fun showLoadingView()
        fun showYeChaView(show: Boolean)
        fun showErrorView()
        fun showcase(ouyuItems: List<OuyuDataItem>?, genderSelectType: Int, serverSelectType: Int, needReset: Boolean)
        fun destroy()
    }

    interface Presenter: BasePresenter {
        fun refresh(gender: Int, serverId: Int)
        fun isNeedRefresh(): Boolean
        fun startOuYu(gender: Int, serverId: Int)
        fun clearLocation(context: Context)
        fun onYeChaAction()
    }

    companion object {
        /**
         * Gender codes 1–3 and server codes 4–5 do not overlap, so a single Int always identifies
         * which filter it belongs to.
         */
        val SELECT_TYPE_SEX_ALL = 1
        val SELECT_TYPE_SEX_MALE = 2
        val SELECT_TYPE_SEX_FEMALE = 3
        val SELECT_TYPE_SERVER_ALL = 4
        val SELECT_TYPE_SERVER_SELF = 5
        /**
         * Key under which OuYuInfoCache.clearCache removes the saved OuYu state from the config
         * cache.
         */
        val OUYU_CACHE_FILE = "ouyu_cache_file"
    }
}
