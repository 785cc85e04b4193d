/*
 * Defines the album screen's contract: the view shows, appends and refreshes user photos and
 * toggles an add-photo control, while the presenter loads the album and uploads a chosen image
 * file.
 */
package com.netease.pangu.tysite.userinfo.presenter

import android.content.Context

import com.netease.pangu.tysite.base.BasePresenter
import com.netease.pangu.tysite.base.BaseView
import com.netease.pangu.tysite.userinfo.model.UserPhoto

interface UserAlbumContract {

    interface View : BaseView {

        fun showAddPhotoView()

        fun hideAddPhotoView(): Boolean

        fun showcase(photos: List<UserPhoto>)

        fun appendPhoto(photo: UserPhoto)

        fun refresh()
    }

    interface Presenter : BasePresenter{

        fun loadData(force: Boolean)

        fun uploadPhoto(context: Context,fileName: String?)
    }


    companion object {

        //上传图片数量限制
        val PHOTO_LIMIT = 20

        val IMAGE_THUMB_SIZE = 180
    }
}
