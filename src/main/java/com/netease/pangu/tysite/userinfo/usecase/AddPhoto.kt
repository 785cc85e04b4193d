/*
 * Turns a local image file into an album photo in two server steps. The file is decoded and
 * re-encoded as JPEG, scaled down if either side exceeds MAX_SIZE, and the bytes go to
 * MineInfoService.uploadFile. That call's data is then passed to UserInfoService.uploadUserPhoto,
 * and the reply's JSON is decoded into the UserPhoto given to onSuccess. Each path ends in
 * complete(); failures call onError first, except empty input and unparseable replies, which only
 * complete.
 */
package com.netease.pangu.tysite.userinfo.usecase

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils

import com.crashlytics.android.Crashlytics
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.common.model.HttpResult
import com.netease.pangu.tysite.constant.Constants
import com.netease.pangu.tysite.lib.network.NetworkClient
import com.netease.pangu.tysite.lib.usecase.UseCase
import com.netease.pangu.tysite.userinfo.model.UserPhoto
import com.netease.pangu.tysite.userinfo.service.MineInfoService
import com.netease.pangu.tysite.userinfo.service.UserInfoService
import com.netease.pangu.tysite.utils.HttpUpDownUtil
import com.netease.pangu.tysite.utils.JSONUtils
import com.netease.pangu.tysite.utils.LogUtil
import com.netease.pangu.tysite.utils.StringUtil

import java.io.ByteArrayOutputStream
import java.io.File

import org.json.JSONObject

class AddPhoto : UseCase<AddPhoto.Request, AddPhoto.Response>() {

    private val TAG = "AddPhoto"

    /**
     * Upper bound in pixels for the longer side of the uploaded image.
     */
    private val MAX_SIZE = 2000

    override fun executeUseCase(requestValues: Request?) {

        // A null or empty path ends quietly with complete() alone, so the caller gets no success
        // and no error message.
        if (TextUtils.isEmpty(requestValues?.fileName)) {
            useCaseCallback.complete()
            return
        }

        val file = File(requestValues!!.fileName!!)
        if (!file.exists()) {
            useCaseCallback.complete()
            return
        }
        try {
            val fileByte = compress(file)
            // compress returns null only when the decoded bitmap has a zero width or height.
            if (fileByte == null) {
                useCaseCallback.onError(-1, ADD_ERROR)
                useCaseCallback.complete()
                return
            }
            val uploadRsp = MineInfoService.getInstance().uploadFile(fileByte)
            val rsp: HttpResult?
            if (uploadRsp != null && uploadRsp.resCode == Constants.RES_CODE_SUCC) {
                // The first upload's data is passed unchanged to the second request.
                val service = NetworkClient.create(UserInfoService::class.java)
                rsp = service.uploadUserPhoto(uploadRsp.data)

                if (rsp != null && rsp.resCode == Constants.RES_CODE_SUCC) {
                    val userPhotoJson: JSONObject
                    try {
                        userPhotoJson = JSONObject(rsp.data)
                    } catch (e: Exception) {
                        // An unparseable reply counts as neither success nor error; the caller
                        // only sees complete().
                        useCaseCallback.complete()
                        return
                    }

                    val userPhoto = JSONUtils.decodeJsonToObject(UserPhoto::class.java, userPhotoJson) as UserPhoto? ?: run {
                        useCaseCallback.complete()
                        return
                    }

                    useCaseCallback.onSuccess(Response((userPhoto)))
                    useCaseCallback.complete()
                } else {
                    // A reply that arrived with a failing code gets ADD_ERROR. A missing reply
                    // gets the network-error text from HttpUpDownUtil, with ADD_ERROR passed along
                    // as well.
                    useCaseCallback.onError(-1, rsp?.let { ADD_ERROR } ?: HttpUpDownUtil.getNetworkError(SystemContext.getInstance().context, ADD_ERROR))
                    useCaseCallback.complete()
                }
            } else {
                useCaseCallback.onError(-1, uploadRsp?.let { ADD_ERROR } ?: HttpUpDownUtil.getNetworkError(SystemContext.getInstance().context, ADD_ERROR))
                useCaseCallback.complete()
            }
        } catch (e: Exception) {
            // Any exception from decoding, scaling or the network calls ends here with a fixed
            // message about failing to parse the image for lack of memory.
            e.printStackTrace()
            useCaseCallback.onError(-1, "解析图片失败，内存不够！")
            useCaseCallback.complete()
        }

    }

    private fun compress(file: File): ByteArray? {
        val bitmap = BitmapFactory.decodeFile(file.path)
        var upImage: ByteArray? = null
        // A zero dimension is logged to Crashlytics and treated as an unusable image.
        if (bitmap.width == 0 || bitmap.height == 0) {
            Crashlytics.log("AddPhoto，IllegalArgument bitmap width:" + bitmap.width + " height:" + bitmap.height)
            return null
        }


        LogUtil.d(TAG, "origin photo. size:" + StringUtil.friendlySize(file.length()) + " ,width:" + bitmap.width + " height:" + bitmap.height)

        val stream = ByteArrayOutputStream()
        // When both sides are within 2000, the image is only re-encoded as JPEG at quality 70 and
        // keeps its size.
        if (bitmap.width <= MAX_SIZE && bitmap.height <= MAX_SIZE) {
            LogUtil.d(TAG, "not necessary to compress")
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream)
            upImage = stream.toByteArray()
        } else {

            // For 4000x3000 the ratio is 1.333, giving 2000x1500. For 3000x4000 it is 0.75, giving
            // 1500x2000. A square 3000x3000 takes the else branch and becomes 2000x2000.
            val ratio = bitmap.width.toFloat() / bitmap.height
            //规定图片尺寸
            val width: Int
            val height: Int
            if (bitmap.width > bitmap.height) {
                height = (MAX_SIZE / ratio).toInt()
                width = MAX_SIZE
            } else {
                width = (MAX_SIZE * ratio).toInt()
                height = MAX_SIZE
            }

            // With filter set to false, scaling uses nearest-neighbour sampling.
            val compressedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false)
            // The full-size bitmap is recycled before encoding, and only compressedBitmap is used
            // after this point.
            bitmap.recycle()
            compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream)
            upImage = stream.toByteArray()
            LogUtil.d(TAG, "compress photo. size:" + StringUtil.friendlySize(upImage!!.size) + " ,width:" + compressedBitmap.width + " height:" + compressedBitmap.height)
        }
        return upImage
    }

    class Request(val fileName: String?) : UseCase.RequestValues

    class Response(val userPhoto: UserPhoto) : UseCase.ResponseValue

    /**
     * A single message covers both failing server replies.
     */
    private val ADD_ERROR = "相片保存失败，请再试试"
}
