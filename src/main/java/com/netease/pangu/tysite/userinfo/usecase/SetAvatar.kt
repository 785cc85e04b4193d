/*
 * Asks the server, through UserInfoService.setAvatar, to make the given photo the user's avatar,
 * identified by its pictureId. The reply body is not read. On success the same UserPhoto from the
 * request is echoed back, and every path ends with complete().
 */
package com.netease.pangu.tysite.userinfo.usecase

import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.constant.Constants
import com.netease.pangu.tysite.lib.network.NetworkClient
import com.netease.pangu.tysite.lib.usecase.UseCase
import com.netease.pangu.tysite.userinfo.model.UserPhoto
import com.netease.pangu.tysite.userinfo.service.UserInfoService
import com.netease.pangu.tysite.utils.HttpUpDownUtil

class SetAvatar : UseCase<SetAvatar.Request, SetAvatar.Response>() {

    override fun executeUseCase(requestValues: Request?) {
        // A null request completes with neither success nor error.
        if (requestValues == null) {
            useCaseCallback.complete()
            return
        }
        val service = NetworkClient.create(UserInfoService::class.java)
        val rsp = service.setAvatar(requestValues.userPhoto.pictureId)

        if (rsp == null || rsp.resCode != Constants.RES_CODE_SUCC) {
            // The server's own reason is preferred when a reply exists; with no reply,
            // HttpUpDownUtil's network-error text is used.
            useCaseCallback.onError(-1, rsp?.resReason ?: HttpUpDownUtil.getNetworkError(SystemContext.getInstance().context))
            useCaseCallback.complete()
            return
        }

        // The request's photo is returned as is, since nothing is parsed from the reply.
        useCaseCallback.onSuccess(Response(requestValues.userPhoto))
        useCaseCallback.complete()
    }

    class Request(val userPhoto: UserPhoto) : UseCase.RequestValues

    class Response(val userPhoto: UserPhoto) : UseCase.ResponseValue
}
