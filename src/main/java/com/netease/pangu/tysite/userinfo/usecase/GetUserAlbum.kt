/*
 * Loads a user's album as a list of UserPhoto, using the config cache, the server or both,
 * depending on cacheMode. Remote skips the cache and Local skips the network. Any other mode does
 * both, so onSuccess can fire twice: first with cached data, then with fresh data. A successful
 * server reply is stored raw under the user's cache key before decoding, which is what later cache
 * reads parse.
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
import com.netease.pangu.tysite.utils.LogUtil

import org.json.JSONArray

class GetUserAlbum : UseCase<GetUserAlbum.Request, GetUserAlbum.Response>() {

    private val TAG = "GetUserAlbum"

    /**
     * Prefix of the cache key; the requested userId is appended so each user's album is cached apart.
     */
    private val KEY_ALBUM_RAW = "key_album_raw"

    override fun executeUseCase(requestValues: Request?) {

        // A null request completes without any result.
        if (requestValues == null) {
            useCaseCallback.complete()
            return
        }

        if (requestValues.cacheMode != UseCase.CacheMode.Remote) {
            val cache = SystemContext.getInstance().configCache
            // For userId "42" the key is "key_album_raw_42".
            val cacheData = cache.getAsString(KEY_ALBUM_RAW + "_" + requestValues.userId)
            if (TextUtils.isEmpty(cacheData)) {
                LogUtil.d(TAG, "no cache")
            } else {
                var pictures: List<UserPhoto>
                try {
                    val albumJsonArray = JSONArray(cacheData)
                    pictures = JSONUtils.decodeJsonToList<UserPhoto>(UserPhoto::class.java, albumJsonArray) as List<UserPhoto>
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A corrupt cache entry still yields a success, with an empty list.
                    pictures = ArrayList<UserPhoto>()
                }

                useCaseCallback.onSuccess(Response(pictures))
            }
        }
        // This runs for every mode except Local.
        if (requestValues.cacheMode != UseCase.CacheMode.Local) {
            val service = NetworkClient.create(UserInfoService::class.java)
            val rsp = service.getPhotos(requestValues.userId)

            if (rsp == null || rsp.resCode != Constants.RES_CODE_SUCC) {
                // This returns early, so the trailing complete() is skipped here. Any cached
                // result already delivered stays on screen.
                useCaseCallback.onError(-1, rsp?.resReason ?: HttpUpDownUtil.getNetworkError(SystemContext.getInstance().context))
                useCaseCallback.complete()
                return
            }

            var pictures: List<UserPhoto> = ArrayList()
            try {
                // Caching happens before decoding, so a reply that fails to decode is still
                // stored. If either step throws, the empty list is delivered.
                SystemContext.getInstance().configCache.put(KEY_ALBUM_RAW + "_" + requestValues.userId, rsp.data)
                pictures = JSONUtils.decodeJsonToList<UserPhoto>(UserPhoto::class.java, JSONArray(rsp.data)) as List<UserPhoto>
            } catch (e: Exception) {
                e.printStackTrace()
            }

            useCaseCallback.onSuccess(Response(pictures))

        }
        // Reached by every path that did not return early, including a cache-only Local load.
        useCaseCallback.complete()
    }

    class Request(val userId: String?, val cacheMode: UseCase.CacheMode) : UseCase.RequestValues

    class Response(val data: List<UserPhoto>) : UseCase.ResponseValue
}
