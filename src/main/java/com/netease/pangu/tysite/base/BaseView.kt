/*
 * Contract for views that show and hide progress and display messages.
 */
package com.netease.pangu.tysite.base

interface BaseView {
    fun showProgress()
    fun hideProgress()
    fun showMessage(msg: String?)
}
