/*
 * Base view contract that also accepts a nullable presenter of type T.
 */
package com.netease.pangu.tysite.base

interface BaseInjectView<T : BasePresenter> : BaseView{

    fun setPresenter(presenter: T?)
}
