/*
 * Holds the OuYu screen's serializable state: last refresh time, gender and server filters, loaded
 * items, main role and YeCha flags. reset puts every field back to its initial value and also
 * removes the persisted copy stored under OUYU_CACHE_FILE.
 */
package com.netease.pangu.tysite.mvp.ouyu

import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.ouyu.model.OuyuDataItem
import com.netease.pangu.tysite.po.roles.RoleInfo

import java.io.Serializable

class OuYuInfoCache: Serializable {
    /**
     * Zero both after construction and after reset.
     */
    var mLastRefreshTime: Long = 0
    var genderSelectType: Int = OuYuContract.SELECT_TYPE_SEX_ALL
    var serverSelectType: Int = OuYuContract.SELECT_TYPE_SERVER_ALL
    var ouyuDataItems: List<OuyuDataItem>? = null
    var currentMainRole: RoleInfo? = null
    var yeChaShow: Boolean = false
    var yeChaStep: Int = 0

    fun reset() {
        mLastRefreshTime = 0
        genderSelectType = OuYuContract.SELECT_TYPE_SEX_ALL
        serverSelectType = OuYuContract.SELECT_TYPE_SERVER_ALL
        ouyuDataItems = null

        yeChaShow = false
        yeChaStep = 0

        currentMainRole = null

        clearCache()
    }

    companion object {
        @JvmStatic
        fun clearCache() {
            val cache = SystemContext.getInstance().configCache
            cache.remove(OuYuContract.OUYU_CACHE_FILE)
        }
    }

    /**
     * Prints null for data and roleInfo when the list or role is absent.
     */
    override fun toString(): String {
        return "[ last refresh time:${mLastRefreshTime}  data:${ouyuDataItems?.size} " +
                "roleInfo:${currentMainRole?.gbId}]"
    }
}
