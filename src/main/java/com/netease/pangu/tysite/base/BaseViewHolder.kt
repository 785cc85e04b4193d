/*
 * RecyclerView holder base; subclasses bind nullable data by position through fillView.
 */
package com.netease.pangu.tysite.base

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView){

    // 获取数据完成，填充到自己View上
    abstract fun fillView(data : T?,position : Int)
}
