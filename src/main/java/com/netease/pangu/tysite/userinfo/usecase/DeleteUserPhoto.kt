/*
 * Deletes one album photo by its picId through UserInfoService.deletePhoto. A failing or missing
 * reply becomes onError. On success the reply data is parsed as JSON into a UserPhoto, which may
 * be null, and passed to onSuccess. Every path ends with complete().
 */
package com.netease.pangu.tysite.userinfo.usecase

import android.text.TextUtils

import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.constant.Constants
import com.netease.pangu.tysite.lib.network.NetworkClient
import com.netease.pangu.tysite.lib.usecase.UseCase
import com.netease.pangu.tysite.userinfo.model.UserPhoto
import com.netease.pangu.tysite.userinfo.service.UserInfoService
import com.netease.pangu.tysite.utils.HttpUpDownUtil
import com.netease.pangu.tysite.utils.JSONUtils

import org.json.JSONObject

class DeleteUserPhoto : UseCase<DeleteUserPhoto.Request, DeleteUserPhoto.Response>() {

    override fun executeUseCase(requestValues: Request?) {
        // A null request or empty picId completes with no success and no error.
        if (TextUtils.isEmpty(requestValues?.picId)) {
            useCaseCallback.complete()
            return
        }

        val service = NetworkClient.create(UserInfoService::class.java)
        val rsp = service.deletePhoto(requestValues!!.picId)

        if (rsp == null || rsp.resCode != Constants.RES_CODE_SUCC) {
            // A reply with a failing code gets DELETE_ERROR. No reply at all gets HttpUpDownUtil's
            // network-error text, with DELETE_ERROR passed along.
            useCaseCallback.onError(-1, rsp?.let { DELETE_ERROR } ?: HttpUpDownUtil.getNetworkError(SystemContext.getInstance().context, DELETE_ERROR))
            useCaseCallback.complete()
            return
        }
        var avatar: UserPhoto? = null
        // Parse failures are only printed, so the deletion is still reported as a success, with a
        // null photo.
        try {
            val jsonObject = JSONObject(rsp.data)
            avatar = JSONUtils.decodeJsonToObject(UserPhoto::class.java, jsonObject) as UserPhoto?
        } catch (e: Exception) {
            e.printStackTrace()
        }

        useCaseCallback.onSuccess(Response(avatar))
        useCaseCallback.complete()
    }

    class Request(val picId: String) : UseCase.RequestValues

    /**
     * Nullable because a reply that does not parse still yields a success.
     */
    class Response(val userPhoto: UserPhoto?) : UseCase.ResponseValue

    private val DELETE_ERROR = "相片删除失败，请再试试"
}
