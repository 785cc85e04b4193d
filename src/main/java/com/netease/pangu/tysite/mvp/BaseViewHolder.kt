package com.netease.pangu.tysite.mvp

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * 抽象类，使用ViewHolder设计模型，去除适配器内部setView过于繁琐的问题
 */
abstract class BaseViewHolder<T> : RecyclerView.ViewHolder {

    /**
     * Subclasses bind each item in fillView, which must cope with a null item.
     */
    constructor(itemView: View) : super(itemView)

    /**
     * item控件的填充，适用于列表子项
     * @param t 实例对象
     * @param position 列表位置
     */
    abstract fun fillView(t: T?
                          , position: Int)
}
