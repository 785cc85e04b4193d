/*
 * Callbacks a presenter uses for progress indication and user messages.
 */
package com.netease.pangu.tysite.mvp

interface BaseView {
    fun showProgress()
    fun hideProgress()
    fun showMessage(msg: String?)
}
