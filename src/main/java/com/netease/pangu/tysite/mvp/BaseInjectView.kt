/*
 * Contract for a view that receives its presenter through setPresenter.
 */
package com.netease.pangu.tysite.mvp

interface BaseInjectView<T : BasePresenter> : BaseView {
    fun setPresenter(presenter: T)
}
