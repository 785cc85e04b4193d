/*
 * Abstract holder that keeps one non-null item view and has a do-nothing fillView for subclasses
 * to override with a value of type T.
 */
package com.netease.pangu.tysite.base;

import android.support.annotation.NonNull;
import android.view.View;

public abstract class ViewHolder<T> {


    @NonNull
    protected View itemView;

    public ViewHolder(@NonNull View itemView) {
        this.itemView = itemView;
    }


    public void fillView(T t){

    }
}
