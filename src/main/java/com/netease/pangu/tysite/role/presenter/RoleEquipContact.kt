package com.netease.pangu.tysite.role.presenter

interface RoleEquipContact {
    /**
     * Views are typed by their presenter, bounded to this contract's Presenter.
     */
    interface View<P : Presenter> {
        fun setPresenter(presenter: P)
    }

    interface Presenter {
    }
}
