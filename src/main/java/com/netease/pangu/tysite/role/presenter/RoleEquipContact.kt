/*
 * Pairs a view, which is handed its presenter through setPresenter, with a presenter whose three
 * fetch methods each take a Runnable callback.
 */
package com.netease.pangu.tysite.role.presenter

import com.netease.pangu.tysite.po.roles.EquipInfo

interface RoleEquipContact {
    interface View<P : Presenter> {
        fun setPresenter(presenter: P)
    }

    interface Presenter {
        /**
         * Only this method accepts a null id list.
         */
        fun getPreview(gbIds: List<String>?, callBack: Runnable)
        fun getAttrs(gbIds: List<String>, isSelf: Boolean, callBack: Runnable)
        fun getEquipDetails(gbid: String, selectpart: Int, mListLeftEquips: List<EquipInfo>, mListRightEquips: List<EquipInfo>, callBack: Runnable)
    }
}
