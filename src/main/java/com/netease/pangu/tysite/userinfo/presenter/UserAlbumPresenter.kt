/*
 * Drives the album screen by running the GetUserAlbum and AddPhoto use cases through the shared
 * UseCaseHandler and pushing their results to the view. start() reloads only when the last
 * successful load is more than two hours old, and loadData records that time. uploadPhoto shows a
 * progress dialog that stays up until the use case calls complete(). Every view call goes through
 * a safe call, so a null view just drops results.
 */
package com.netease.pangu.tysite.userinfo.presenter

import android.content.Context

import com.netease.pangu.tysite.lib.usecase.UseCase
import com.netease.pangu.tysite.lib.usecase.UseCaseHandler
import com.netease.pangu.tysite.userinfo.usecase.AddPhoto
import com.netease.pangu.tysite.userinfo.usecase.GetUserAlbum
import com.netease.pangu.tysite.utils.DialogUtils
import com.netease.pangu.tysite.utils.ToastUtil

class UserAlbumPresenter(val view: UserAlbumContract.View?, val playerId: String) : UserAlbumContract.Presenter {

    /**
     * Stays 0 until the first successful load, so the first start() always triggers a load.
     */
    private var lastRefreshTime: Long = 0

    override fun loadData(force: Boolean) {
        // Forced loads skip the cache. Otherwise All lets GetUserAlbum deliver cached photos first
        // and then the server copy, so showcase may run twice.
        val cacheMode = if (force) UseCase.CacheMode.Remote else UseCase.CacheMode.All
        UseCaseHandler.getInstance().execute(GetUserAlbum(), GetUserAlbum.Request(playerId, cacheMode), object : UseCase.UseCaseCallback<GetUserAlbum.Response> {

            override fun onSuccess(response: GetUserAlbum.Response?) {
                if (response != null) {
                    // Only a non-null response updates the timestamp, so after a failed load the
                    // next start() tries again.
                    lastRefreshTime = System.currentTimeMillis()
                    view?.showcase(response.data)
                }
            }

            override fun complete() {
            }

            override fun onError(code: Int, msg: String?) {
                view?.showMessage(msg)
            }
        })
    }

    override fun start() {
        val current = System.currentTimeMillis()
        // 60 * 1000 * 60 * 2 = 7,200,000 ms, which is two hours.
        if (current - lastRefreshTime > 60 * 1000 * 60 * 2) {
            loadData(false)
        }
    }

    override fun stop() {
    }

    override fun uploadPhoto(context: Context,fileName: String?) {
        val progressDialog = DialogUtils.showProgressDialog(context, null, "正在保存中...")
        UseCaseHandler.getInstance().execute(AddPhoto(), AddPhoto.Request(fileName), object : UseCase.UseCaseCallback<AddPhoto.Response> {
            override fun onSuccess(response: AddPhoto.Response?) {
                response?.let {
                   view?.appendPhoto(response.userPhoto)
                }
            }

            // complete() follows both success and error in AddPhoto, so the dialog closes either
            // way.
            override fun complete() {
                DialogUtils.dismissDialog(progressDialog)
            }

            override fun onError(code: Int, msg: String?) {
                ToastUtil.showToast(msg)
            }
        })
    }
}
